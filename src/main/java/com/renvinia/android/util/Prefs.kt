package com.renvinia.android.util

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.renvinia.android.CLZApplication
import com.renvinia.android.Template
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.folder.Folder
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.sorting.SortOption
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal

/**
 * The app's settings and remembered state, kept in the default shared preferences so that the
 * settings screen and this class read the same values. Each getter returns its default while its
 * key is absent.
 */
abstract class Prefs(application: Application) {

    val mCLZApplication: CLZApplication = application as CLZApplication
    val mSharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
    val mEditor: SharedPreferences.Editor = mSharedPreferences.edit()

    abstract val defaultThumbViewLayoutStyle: CollectibleListFragment.ThumbViewLayoutStyle

    fun setBoolForKey(key: String, value: Boolean) {
        mEditor.putBoolean(key, value).apply()
    }

    fun setIntForKey(key: String, value: Int) {
        mEditor.putInt(key, value).apply()
    }

    fun setFloatForKey(key: String, value: Float) {
        mEditor.putFloat(key, value).apply()
    }

    /**
     * A null value removes the key.
     */
    fun setStrForKey(key: String, value: String?) {
        mEditor.putString(key, value).apply()
    }

    /**
     * Stored as a JSON array; a missing or unreadable value gives an empty list.
     */
    fun getStringListForKey(key: String): List<String> {
        val result = ArrayList<String>()
        val jsonString = mSharedPreferences.getString(key, null)
        if (jsonString.isNullOrEmpty()) {
            return result
        }
        try {
            val jsonArray = JSONArray(jsonString)
            for (i in 0 until jsonArray.length()) {
                result.add(jsonArray.getString(i))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return result
    }

    fun setStringListForKey(key: String, values: List<String>) {
        setStrForKey(key, JSONArray(values).toString())
    }

    /**
     * Stored as its plain decimal text, so the exact value comes back; null when unset.
     */
    fun getBigDecimalForPrefKey(key: String): BigDecimal? {
        val text = mSharedPreferences.getString(key, null) ?: return null
        return text.toBigDecimalOrNull()
    }

    fun setBigDecimalForPrefKey(key: String, value: BigDecimal?) {
        setStrForKey(key, value?.toPlainString())
    }

    // ============
    // = Currency =
    // ============

    /**
     * The chosen currency from the currency manager's list; its default currency while none is
     * chosen or the chosen code is not in the list.
     */
    val currentClzCurrency: CLZCurrency
        get() {
            val currencyManager = mCLZApplication.currencyManager
            val code = mSharedPreferences.getString(PREF_KEY_CURRENCY_CODE, null)
            return currencyManager.currencyList.firstOrNull { it.currencyCode == code } ?: currencyManager.defaultCurrency
        }

    fun isCurrentCurrencySet(): Boolean = mSharedPreferences.contains(PREF_KEY_CURRENCY_CODE)

    fun setCurrentCurrencyCode(currencyCode: String) = setStrForKey(PREF_KEY_CURRENCY_CODE, currencyCode)

    // ===============
    // = Collections =
    // ===============

    /**
     * The hash of the collection the main list shows.
     */
    var currentCollectionHash: String?
        get() = mSharedPreferences.getString(PREF_KEY_CURRENT_COLLECTION_HASH, null)
        set(hash) = setStrForKey(PREF_KEY_CURRENT_COLLECTION_HASH, hash)

    var showCollectionsBar: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_COLLECTIONS_BAR, false)
        set(show) = setBoolForKey(PREF_KEY_SHOW_COLLECTIONS_BAR, show)

    // ==============
    // = Appearance =
    // ==============

    /**
     * Stored by theme identifier; unknown or unset identifiers give the default theme.
     */
    val currentTheme: AppThemeProvider.Theme
        get() = AppThemeProvider().getThemeForIdentifier(mSharedPreferences.getString(PREF_KEY_THEME, null))

    /**
     * 0 while no template has been chosen.
     */
    val templateId: Int
        get() = mSharedPreferences.getInt(PREF_KEY_TEMPLATE_ID, 0)

    /**
     * The chosen template, or the provider's default when the stored id is not offered.
     */
    val template: Template
        get() {
            val templateProvider = mCLZApplication.templateProvider
            return templateProvider.sortedTemplates.firstOrNull { it.id == templateId } ?: templateProvider.defaultTemplate
        }

    fun setTemplate(template: Template) = setIntForKey(PREF_KEY_TEMPLATE_ID, template.id)

    var showIndexInUi: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_INDEX, false)
        set(show) = setBoolForKey(PREF_KEY_SHOW_INDEX, show)

    var showMyRatingInUi: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_MY_RATING, true)
        set(show) = setBoolForKey(PREF_KEY_SHOW_MY_RATING, show)

    var displayShowSortTitles: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_DISPLAY_SHOW_SORT_TITLES, false)
        set(show) = setBoolForKey(PREF_KEY_DISPLAY_SHOW_SORT_TITLES, show)

    // ==========
    // = Adding =
    // ==========

    /**
     * The status new items get when added from Core; IN_COLLECTION until another is chosen.
     */
    var addAutoCollectionStatus: CollectionStatus
        get() = CollectionStatus.statusForCode(mSharedPreferences.getInt(PREF_KEY_ADD_AUTO_COLLECTION_STATUS, CollectionStatus.IN_COLLECTION.code))
        set(status) = setIntForKey(PREF_KEY_ADD_AUTO_COLLECTION_STATUS, status.code)

    val backdropDownloadEnabled: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_DOWNLOAD_BACKDROPS, true)

    fun setBackdropDownloadEnabled(enabled: Boolean) = setBoolForKey(PREF_KEY_DOWNLOAD_BACKDROPS, enabled)

    fun downloadBackCoversEnabled(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_DOWNLOAD_BACK_COVERS, true)

    fun getScanSoundEnabled(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_SCAN_SOUND, true)

    var alwaysShowPreFill: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_ALWAYS_SHOW_PREFILL, false)
        set(show) = setBoolForKey(PREF_KEY_ALWAYS_SHOW_PREFILL, show)

    /**
     * Split positions of the add screens, per splitter id; null while none is saved.
     */
    fun getAddAutoSplitterSettingsForID(splitterId: String): AddAutoSplitterSettings? {
        val jsonObject = getJsonObjectForPrefString(PREF_KEY_ADD_AUTO_SPLITTER_PREFIX + splitterId) ?: return null
        val settings = AddAutoSplitterSettings()
        settings.spl1Portrait = jsonObject.optDouble("spl1Portrait", -1.0).toFloat()
        settings.spl1Landscape = jsonObject.optDouble("spl1Landscape", -1.0).toFloat()
        return settings
    }

    fun setAddAutoSplitterSettingsForID(settings: AddAutoSplitterSettings, splitterId: String) {
        val jsonObject = JSONObject()
        jsonObject.put("spl1Portrait", settings.spl1Portrait.toDouble())
        jsonObject.put("spl1Landscape", settings.spl1Landscape.toDouble())
        setStrForKey(PREF_KEY_ADD_AUTO_SPLITTER_PREFIX + splitterId, jsonObject.toString())
    }

    /**
     * -1 marks a position that was never saved.
     */
    class AddAutoSplitterSettings {
        var spl1Portrait: Float = -1f
        var spl1Landscape: Float = -1f
    }

    // ===========================
    // = Edit multiple favorites =
    // ===========================

    /**
     * The field identifiers picked as favorites; the given defaults until a choice is saved.
     */
    fun getEditMultipleFavorites(defaults: Set<String>): Set<String> {
        if (!mSharedPreferences.contains(PREF_KEY_EDIT_MULTIPLE_FAVORITES)) {
            return defaults
        }
        return getStringListForKey(PREF_KEY_EDIT_MULTIPLE_FAVORITES).toSet()
    }

    fun setEditMultipleFavorites(favorites: Set<String>) = setStringListForKey(PREF_KEY_EDIT_MULTIPLE_FAVORITES, favorites.toList())

    // =============
    // = Main list =
    // =============

    /**
     * The statuses the main list shows; all of them until a filter is saved.
     */
    fun getSavedCollectionStatuses(): Set<CollectionStatus> {
        if (!mSharedPreferences.contains(PREF_KEY_SAVED_COLLECTION_STATUSES)) {
            return CollectionStatus.allStatuses()
        }
        return getStringListForKey(PREF_KEY_SAVED_COLLECTION_STATUSES).mapNotNull { CollectionStatus.getEnum(it) }.toMutableSet()
    }

    fun setSavedCollectionStatuses(statuses: Set<CollectionStatus>) = setStringListForKey(PREF_KEY_SAVED_COLLECTION_STATUSES, statuses.map { it.name })

    fun getSavedSearchString(): String? = mSharedPreferences.getString(PREF_KEY_SAVED_SEARCH_STRING, null)

    fun setSavedSearchString(searchString: String?) = setStrForKey(PREF_KEY_SAVED_SEARCH_STRING, searchString)

    /**
     * Only GAME-style collections use these keys; subclasses route other collection ids to keys of
     * their own. An unknown or unset identifier gives the provider's default option.
     */
    open fun getSavedSortOptionConfig(collectionId: Int): SortOption<*> {
        val sortOptionProvider = mCLZApplication.sortOptionProvider
        val identifier = mSharedPreferences.getString(PREF_KEY_SORT_OPTION, null)
        return sortOptionProvider.getSortOptionWithIdentifierNullable(identifier) ?: sortOptionProvider.defaultSortOption
    }

    open fun setSavedSortOptionConfig(option: SortOption<*>?, collectionId: Int) {
        setStrForKey(PREF_KEY_SORT_OPTION, option?.sortOptionIdentifier)
    }

    open fun getSavedSortOrderIsAscending(collectionId: Int): Boolean = mSharedPreferences.getBoolean(PREF_KEY_SORT_ASCENDING, true)

    open fun setSavedSortOrderIsAscending(value: Boolean, collectionId: Int) = setBoolForKey(PREF_KEY_SORT_ASCENDING, value)

    // ===========
    // = Folders =
    // ===========

    /**
     * The folders the main list is grouped by, in order; identifiers no folder has are skipped.
     */
    fun getSelectedFolders(): List<Folder> {
        val allFolders = mCLZApplication.folderProvider.allFolders
        return getStringListForKey(PREF_KEY_SELECTED_FOLDERS).mapNotNull { identifier ->
            allFolders.firstOrNull { it.folderIdentifier == identifier }
        }
    }

    fun setSelectedFolders(folders: List<Folder>) = setStringListForKey(PREF_KEY_SELECTED_FOLDERS, folders.map { it.folderIdentifier })

    /**
     * The single folder that versions before multi-level folders saved; null when none was saved
     * or no folder has its identifier.
     */
    val oldSavedFolder: Folder?
        get() {
            val identifier = mSharedPreferences.getString(PREF_KEY_OLD_SAVED_FOLDER, null) ?: return null
            return mCLZApplication.folderProvider.allFolders.firstOrNull { it.folderIdentifier == identifier }
        }

    fun removeFromFolderFavorites(folderIdentifier: String) {
        val favorites = getStringListForKey(PREF_KEY_FOLDER_FAVORITES).filter { it != folderIdentifier }
        setStringListForKey(PREF_KEY_FOLDER_FAVORITES, favorites)
    }

    // ===========
    // = Account =
    // ===========

    var clzUserName: String?
        get() = mSharedPreferences.getString(PREF_KEY_CLZ_USER_NAME, null)
        set(userName) = setStrForKey(PREF_KEY_CLZ_USER_NAME, userName)

    /**
     * The account's password, kept beside the user name; the legacy missing-barcode requests send
     * both.
     */
    val clzPassword: String?
        get() = mSharedPreferences.getString(PREF_KEY_CLZ_PASSWORD, null)

    // ========
    // = Sync =
    // ========

    var autoSyncEnabled: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_AUTO_SYNC_ENABLED, false)
        set(enabled) = setBoolForKey(PREF_KEY_AUTO_SYNC_ENABLED, enabled)

    /**
     * The account the local data was last synced with; null before the first sync.
     */
    var lastSyncedUserID: String?
        get() = mSharedPreferences.getString(PREF_KEY_LAST_SYNCED_USER_ID, null)
        set(userId) = setStrForKey(PREF_KEY_LAST_SYNCED_USER_ID, userId)

    var lastUpdateCount: Int
        get() = mSharedPreferences.getInt(PREF_KEY_LAST_UPDATE_COUNT, 0)
        set(count) = setIntForKey(PREF_KEY_LAST_UPDATE_COUNT, count)

    var lastClearCount: Int
        get() = mSharedPreferences.getInt(PREF_KEY_LAST_CLEAR_COUNT, 0)
        set(count) = setIntForKey(PREF_KEY_LAST_CLEAR_COUNT, count)

    // ===============
    // = Maintenance =
    // ===============

    /**
     * The version code of the last run; 0 on a fresh install.
     */
    var lastRunVersionCode: Int
        get() = mSharedPreferences.getInt(PREF_KEY_LAST_RUN_VERSION_CODE, 0)
        set(versionCode) = setIntForKey(PREF_KEY_LAST_RUN_VERSION_CODE, versionCode)

    fun didSearchV2Conversion(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_DID_SEARCH_V2_CONVERSION, false)

    fun setDidSearchV2Conversion(done: Boolean) = setBoolForKey(PREF_KEY_DID_SEARCH_V2_CONVERSION, done)

    fun didMovePlotNoteToSearchFields(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_DID_MOVE_PLOT_NOTE_TO_SEARCH_FIELDS, false)

    fun setDidMovePlotNoteToSearchFields(done: Boolean) = setBoolForKey(PREF_KEY_DID_MOVE_PLOT_NOTE_TO_SEARCH_FIELDS, done)

    fun didRemoveOldTemplates(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_DID_REMOVE_OLD_TEMPLATES, false)

    fun setDidRemoveOldTemplates(done: Boolean) = setBoolForKey(PREF_KEY_DID_REMOVE_OLD_TEMPLATES, done)

    /**
     * The manual pages of the main screen, the add screen and the backup are each shown until their
     * button has closed them once.
     */
    fun shouldShowManualAddAuto(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_SHOULD_SHOW_MANUAL_ADD_AUTO, true)

    fun setShouldShowManualAddAuto(show: Boolean) = setBoolForKey(PREF_KEY_SHOULD_SHOW_MANUAL_ADD_AUTO, show)

    fun setShouldShowManualMain(show: Boolean) = setBoolForKey(PREF_KEY_SHOULD_SHOW_MANUAL_MAIN, show)

    fun setShouldShowManualBackup(show: Boolean) = setBoolForKey(PREF_KEY_SHOULD_SHOW_MANUAL_BACKUP, show)

    companion object {
        private const val PREF_KEY_CURRENCY_CODE = "PREF_KEY_CURRENCY_CODE"
        private const val PREF_KEY_CURRENT_COLLECTION_HASH = "PREF_KEY_CURRENT_COLLECTION_HASH"
        private const val PREF_KEY_SHOW_COLLECTIONS_BAR = "PREF_KEY_SHOW_COLLECTIONS_BAR"
        private const val PREF_KEY_THEME = "themePreference"
        private const val PREF_KEY_TEMPLATE_ID = "PREF_KEY_TEMPLATE_ID"
        private const val PREF_KEY_SHOW_INDEX = "PREF_KEY_SHOW_INDEX"
        private const val PREF_KEY_SHOW_MY_RATING = "PREF_KEY_SHOW_MY_RATING"
        private const val PREF_KEY_DISPLAY_SHOW_SORT_TITLES = "PREF_KEY_DISPLAY_SHOW_SORT_TITLES"
        private const val PREF_KEY_ADD_AUTO_COLLECTION_STATUS = "PREF_KEY_ADD_AUTO_COLLECTION_STATUS"
        private const val PREF_KEY_DOWNLOAD_BACKDROPS = "PREF_KEY_DOWNLOAD_BACKDROPS"
        private const val PREF_KEY_DOWNLOAD_BACK_COVERS = "PREF_KEY_DOWNLOAD_BACK_COVERS"
        private const val PREF_KEY_SCAN_SOUND = "PREF_KEY_SCAN_SOUND"
        private const val PREF_KEY_ALWAYS_SHOW_PREFILL = "PREF_KEY_ALWAYS_SHOW_PREFILL"
        private const val PREF_KEY_ADD_AUTO_SPLITTER_PREFIX = "PREF_KEY_ADD_AUTO_SPLITTER_"
        private const val PREF_KEY_EDIT_MULTIPLE_FAVORITES = "PREF_KEY_EDIT_MULTIPLE_FAVORITES"
        private const val PREF_KEY_SAVED_COLLECTION_STATUSES = "PREF_KEY_SAVED_COLLECTION_STATUSES"
        private const val PREF_KEY_SAVED_SEARCH_STRING = "PREF_KEY_SAVED_SEARCH_STRING"
        private const val PREF_KEY_SORT_OPTION = "PREF_KEY_SORT_OPTION"
        private const val PREF_KEY_SORT_ASCENDING = "PREF_KEY_SORT_ASCENDING"
        private const val PREF_KEY_SELECTED_FOLDERS = "PREF_KEY_SELECTED_FOLDERS"
        private const val PREF_KEY_OLD_SAVED_FOLDER = "PREF_KEY_SAVED_FOLDER"
        private const val PREF_KEY_FOLDER_FAVORITES = "PREF_KEY_FOLDER_FAVORITES"
        private const val PREF_KEY_CLZ_USER_NAME = "PREF_KEY_CLZ_USER_NAME"
        private const val PREF_KEY_CLZ_PASSWORD = "PREF_KEY_CLZ_PASSWORD"
        private const val PREF_KEY_AUTO_SYNC_ENABLED = "PREF_KEY_AUTO_SYNC_ENABLED"
        private const val PREF_KEY_LAST_SYNCED_USER_ID = "PREF_KEY_LAST_SYNCED_USER_ID"
        private const val PREF_KEY_LAST_UPDATE_COUNT = "PREF_KEY_LAST_UPDATE_COUNT"
        private const val PREF_KEY_LAST_CLEAR_COUNT = "PREF_KEY_LAST_CLEAR_COUNT"
        private const val PREF_KEY_LAST_RUN_VERSION_CODE = "PREF_KEY_LAST_RUN_VERSION_CODE"
        private const val PREF_KEY_DID_SEARCH_V2_CONVERSION = "PREF_KEY_DID_SEARCH_V2_CONVERSION"
        private const val PREF_KEY_DID_MOVE_PLOT_NOTE_TO_SEARCH_FIELDS = "PREF_KEY_DID_MOVE_PLOT_NOTE_TO_SEARCH_FIELDS"
        private const val PREF_KEY_DID_REMOVE_OLD_TEMPLATES = "PREF_KEY_DID_REMOVE_OLD_TEMPLATES"
        private const val PREF_KEY_SHOULD_SHOW_MANUAL_ADD_AUTO = "PREF_KEY_SHOULD_SHOW_MANUAL_ADD_AUTO"
        private const val PREF_KEY_SHOULD_SHOW_MANUAL_MAIN = "PREF_KEY_SHOULD_SHOW_MANUAL_MAIN"
        private const val PREF_KEY_SHOULD_SHOW_MANUAL_BACKUP = "PREF_KEY_SHOULD_SHOW_MANUAL_BACKUP"
    }
}
