/*
 * Stores the settings of the games app in the shared preferences inherited from Prefs, with one
 * key string per setting. Each getter converts the stored primitive back into the type callers
 * use: enums and settings go through their lookup methods, lists through list helpers, the price
 * through BigDecimal helpers, and the toys-to-life cache through a JSON string. Every getter
 * passes a fixed fallback, so a key that was never written gives that fallback instead of failing.
 * The four sort overrides send the HARDWARE and TOYS_TO_LIFE collections to keys of their own and
 * hand GAME and every other id back to Prefs. No setting is held in a field of this class, so each
 * read goes to mSharedPreferences again.
 */
package com.renvinia.android

import android.app.Application
import com.renvinia.android.add.CachedOwned
import com.renvinia.android.add.RegionFilter
import com.renvinia.android.database.CoreUpdateSetting
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.CollectionType
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.sorting.SortOptionProviderGames
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.getIntListForKey
import com.renvinia.android.util.setIntListForKey
import java.math.BigDecimal

/**
 * Adds game, hardware and toys-to-life keys on top of the general Prefs keys. The strings in the
 * companion object are what is stored on the device, so changing one leaves the values saved under
 * the old string unreachable, and those settings read back as their fallbacks.
 */
class GamePrefs(mApplication: Application) : Prefs(mApplication) {

    /**
     * Supplies GREEDO as this app's value for the thumbnail layout style that the base class
     * declares as overridable.
     */
    override val defaultThumbViewLayoutStyle: CollectibleListFragment.ThumbViewLayoutStyle
        get() = CollectibleListFragment.ThumbViewLayoutStyle.GREEDO

    /**
     * The property says Move and its key string says MIGRATE, but both name the same flag. It
     * reads false until something stores true.
     */
    var didMoveToPlatformFolder: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_DID_MIGRATE_TO_PLATFORM_FOLDER, false)
        set(didMigrateToPlatformFolder) = setBoolForKey(PREF_KEY_DID_MIGRATE_TO_PLATFORM_FOLDER, didMigrateToPlatformFolder)

    /**
     * Has no setter here; setChosenAddAutoPlatform writes it. An unset key reads as 0, so callers
     * see 0 both when nothing was chosen and when 0 was stored.
     */
    val chosenAddAutoPlatformID: Int
        get() = mSharedPreferences.getInt(ADDAUTO_PLATFORM_KEY, 0)

    /**
     * Writes through mEditor and commit() rather than the setIntForKey helper that the
     * neighbouring properties use.
     */
    fun setChosenAddAutoPlatform(chosenPlatformID: Int) {
        mEditor.putInt(ADDAUTO_PLATFORM_KEY, chosenPlatformID)
        // commit() writes synchronously on the calling thread and returns a Boolean, which is not
        // checked here.
        mEditor.commit()
    }

    /**
     * Holds the last platform id used on the add-by-platform screen and reads 0 when none was
     * stored.
     */
    var addByPlatformLastPlatformId: Int
        get() = mSharedPreferences.getInt(PREF_KEY_ADD_BY_PLATFORM_LAST_PLATFORM, 0)
        set(id) {
            setIntForKey(PREF_KEY_ADD_BY_PLATFORM_LAST_PLATFORM, id)
        }

    /**
     * Stored as the region's id string. When nothing was stored, the getter passes null to
     * CoreRegion.getRegionForId, so that lookup decides which region an unset key yields.
     */
    var addByPlatformLastRegion: CoreRegion
        get() = CoreRegion.getRegionForId(mSharedPreferences.getString(PREF_KEY_ADD_BY_PLATFORM_LAST_REGION, null))
        set(region) = setStrForKey(PREF_KEY_ADD_BY_PLATFORM_LAST_REGION, region.id)

    /**
     * The three hardware search toggles each default to true, so until a caller stores false,
     * consoles, controllers and accessories are all searched.
     */
    var addHardwareSearchConsoles: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_ADD_HARDWARE_SEARCH_CONSOLES, true)
        set(enabled) = setBoolForKey(PREF_KEY_ADD_HARDWARE_SEARCH_CONSOLES, enabled)

    var addHardwareSearchControllers: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_ADD_HARDWARE_SEARCH_CONTROLLERS, true)
        set(enabled) = setBoolForKey(PREF_KEY_ADD_HARDWARE_SEARCH_CONTROLLERS, enabled)

    /**
     * The property name is spelled as shown, and callers must use that spelling. It is backed by
     * the ACCESSORIES key.
     */
    var addHardwareSearchAccessoiries: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_ADD_HARDWARE_SEARCH_ACCESSORIES, true)
        set(enabled) = setBoolForKey(PREF_KEY_ADD_HARDWARE_SEARCH_ACCESSORIES, enabled)

    /**
     * Exposed as a pair of functions instead of a property, but it works like the others. It
     * defaults to true and goes through setBoolForKey.
     */
    fun forceShowValueInListView(): Boolean = mSharedPreferences.getBoolean(PREF_KEY_FORCE_SHOW_VALUE, true)

    fun setForceShowValueInListView(forceShow: Boolean) = setBoolForKey(PREF_KEY_FORCE_SHOW_VALUE, forceShow)

    /**
     * Defaults to true while unset.
     */
    var showYoutubeTrailersInTemplate: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_YOUTUBE_TRAILERS_IN_TEMPLATE, true)
        set(show) = setBoolForKey(PREF_KEY_SHOW_YOUTUBE_TRAILERS_IN_TEMPLATE, show)

    /**
     * The string prefill values return null when never stored, so callers can tell an unset field
     * from one that was saved with text.
     */
    var prefillSeries: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_SERIES, null)
        set(series) = setStrForKey(PREF_KEY_PREFILL_SERIES, series)

    var prefillEdition: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_EDITION, null)
        set(edition) = setStrForKey(PREF_KEY_PREFILL_EDITION, edition)

    var prefillAudienceRating: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_AUDIENCERATING, null)
        set(audienceRating) = setStrForKey(PREF_KEY_PREFILL_AUDIENCERATING, audienceRating)

    var prefillFormat: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_FORMAT, null)
        set(format) = setStrForKey(PREF_KEY_PREFILL_FORMAT, format)

    /**
     * List prefills use getStringListForKey and setStringListForKey from Prefs. How the list is
     * encoded on disk is decided there, not in this class.
     */
    var prefillGenre: List<String>
        get() = getStringListForKey(PREF_KEY_PREFILL_GENRE)
        set(genres) = setStringListForKey(PREF_KEY_PREFILL_GENRE, genres)

    var prefillLocation: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_LOCATION, null)
        set(location) = setStrForKey(PREF_KEY_PREFILL_LOCATION, location)

    /**
     * Int prefills fall back to 0, so an unset value and a stored 0 read back the same.
     */
    var prefillQuantity: Int
        get() = mSharedPreferences.getInt(PREF_KEY_PREFILL_QUANTITY, 0)
        set(quantity) = setIntForKey(PREF_KEY_PREFILL_QUANTITY, quantity)

    var prefillMyRating: Int
        get() = mSharedPreferences.getInt(PREF_KEY_PREFILL_MY_RATING, 0)
        set(rating) = setIntForKey(PREF_KEY_PREFILL_MY_RATING, rating)

    /**
     * Its key string is PREF_KEY_PREFILL_CORE_REGION, which differs from the constant's name. Keep
     * that string as it is, or previously saved regions stop being found.
     */
    var prefillRegion: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_REGION, null)
        set(region) = setStrForKey(PREF_KEY_PREFILL_REGION, region)

    var prefillDevices: List<String>
        get() = getStringListForKey(PREF_KEY_PREFILL_DEVICE)
        set(devices) = setStringListForKey(PREF_KEY_PREFILL_DEVICE, devices)

    var prefillMultiplayer: List<String>
        get() = getStringListForKey(PREF_KEY_PREFILL_MULTIPLAYER)
        set(multiplayerModes) = setStringListForKey(PREF_KEY_PREFILL_MULTIPLAYER, multiplayerModes)

    var prefillOwner: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_OWNER, null)
        set(owner) = setStrForKey(PREF_KEY_PREFILL_OWNER, owner)

    /**
     * Boolean prefills default to false.
     */
    var prefillCompleted: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_PREFILL_COMPLETED, false)
        set(completed) = setBoolForKey(PREF_KEY_PREFILL_COMPLETED, completed)

    /**
     * The completion date is kept as three separate ints. Each falls back to 0 on its own, so a
     * date saved with only a year reads back as year, 0, 0.
     */
    var prefillCompletionDateYear: Int
        get() = mSharedPreferences.getInt(PREF_KEY_PREFILL_COMPLETION_DATE_YEAR, 0)
        set(year) = setIntForKey(PREF_KEY_PREFILL_COMPLETION_DATE_YEAR, year)

    var prefillCompletionDateMonth: Int
        get() = mSharedPreferences.getInt(PREF_KEY_PREFILL_COMPLETION_DATE_MONTH, 0)
        set(month) = setIntForKey(PREF_KEY_PREFILL_COMPLETION_DATE_MONTH, month)

    var prefillCompletionDateDay: Int
        get() = mSharedPreferences.getInt(PREF_KEY_PREFILL_COMPLETION_DATE_DAY, 0)
        set(day) = setIntForKey(PREF_KEY_PREFILL_COMPLETION_DATE_DAY, day)

    /**
     * Kept apart from the year, month and day ints. Storing true here does not clear them, so both
     * can be set at once, and the caller decides which one wins.
     */
    var prefillFillCompletionDateWithToday: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_PREFILL_FILL_COMPLETION_DATE_WITH_TODAY, false)
        set(prefill) = setBoolForKey(PREF_KEY_PREFILL_FILL_COMPLETION_DATE_WITH_TODAY, prefill)

    var prefillStorageDevice: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_STORAGE_DEVICE, null)
        set(device) = setStrForKey(PREF_KEY_PREFILL_STORAGE_DEVICE, device)

    var prefillStorageSlot: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_STORAGE_SLOT, null)
        set(slot) = setStrForKey(PREF_KEY_PREFILL_STORAGE_SLOT, slot)

    var prefillTags: List<String>
        get() = getStringListForKey(PREF_KEY_PREFILL_TAGS)
        set(tags) = setStringListForKey(PREF_KEY_PREFILL_TAGS, tags)

    /**
     * Notes are stored whole as one string under their own key.
     */
    var prefillNotes: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_NOTES, null)
        set(notes) = setStrForKey(PREF_KEY_PREFILL_NOTES, notes)

    /**
     * Stored by enum name, and read back by passing that name to
     * GameCompleteness.getCompletenessForName.
     */
    var prefillGameCompleteness: GameCompleteness
        get() {
            // When nothing was stored, the string "CIB" is passed instead of null. An unset key
            // therefore resolves exactly as a stored "CIB" would.
            val name = mSharedPreferences.getString(PREF_KEY_PREFILL_COMPLETENESS, "CIB")

            return GameCompleteness.getCompletenessForName(name)
        }
        set(completeness) = setStrForKey(PREF_KEY_PREFILL_COMPLETENESS, completeness.name)

    var prefillCondition: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_CONDITION, null)
        set(condition) = setStrForKey(PREF_KEY_PREFILL_CONDITION, condition)

    /**
     * The purchase date uses the same three-int layout as the completion date, each part falling
     * back to 0.
     */
    var prefillPurchaseDateYear: Int
        get() = mSharedPreferences.getInt(PREF_KEY_PREFILL_PURCHASE_DATE_YEAR, 0)
        set(year) = setIntForKey(PREF_KEY_PREFILL_PURCHASE_DATE_YEAR, year)

    var prefillPurchaseDateMonth: Int
        get() = mSharedPreferences.getInt(PREF_KEY_PREFILL_PURCHASE_DATE_MONTH, 0)
        set(month) = setIntForKey(PREF_KEY_PREFILL_PURCHASE_DATE_MONTH, month)

    var prefillPurchaseDateDay: Int
        get() = mSharedPreferences.getInt(PREF_KEY_PREFILL_PURCHASE_DATE_DAY, 0)
        set(day) = setIntForKey(PREF_KEY_PREFILL_PURCHASE_DATE_DAY, day)

    /**
     * Works like prefillFillCompletionDateWithToday, but for the purchase date.
     */
    var prefillFillPurchaseDateWithToday: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_PREFILL_FILL_PURCHASE_DATE_WITH_TODAY, false)
        set(prefill) = setBoolForKey(PREF_KEY_PREFILL_FILL_PURCHASE_DATE_WITH_TODAY, prefill)

    /**
     * Goes through the BigDecimal helpers of Prefs, so callers get a BigDecimal, or null when no
     * price is set.
     */
    var prefillPurchasePrice: BigDecimal?
        get() = getBigDecimalForPrefKey(PREF_KEY_PREFILL_PURCHASE_PRICE)
        set(price) = setBigDecimalForPrefKey(PREF_KEY_PREFILL_PURCHASE_PRICE, price)

    var prefillPurchaseStore: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_PURCHASE_STORE, null)
        set(store) = setStrForKey(PREF_KEY_PREFILL_PURCHASE_STORE, store)

    /**
     * The box and manual prefills default to false, while the field defaults further down default
     * to true.
     */
    var prefillHasBox: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_PREFILL_HAS_BOX, false)
        set(hasBox) = setBoolForKey(PREF_KEY_PREFILL_HAS_BOX, hasBox)

    var prefillHasManual: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_PREFILL_HAS_MANUAL, false)
        set(hasManual) = setBoolForKey(PREF_KEY_PREFILL_HAS_MANUAL, hasManual)

    /**
     * Platform prefill as a plain string, null until stored.
     */
    var prefillPlatform: String?
        get() = mSharedPreferences.getString(PREF_KEY_PREFILL_PLATFORM, null)
        set(platform) = setStrForKey(PREF_KEY_PREFILL_PLATFORM, platform)


    /**
     * The toys-to-life variant of prefillGameCompleteness. It has a separate key and passes
     * "LOOSE" as the unset name, so the two completeness prefills can differ and start from
     * different values.
     */
    var prefillTtlCompleteness: GameCompleteness
        get() {
            val name = mSharedPreferences.getString(PREF_KEY_PREFILL_TTL_COMPLETENESS, "LOOSE")

            return GameCompleteness.getCompletenessForName(name)
        }
        set(completeness) = setStrForKey(PREF_KEY_PREFILL_TTL_COMPLETENESS, completeness.name)

    /**
     * Toys-to-life box prefill with its own key, so it is independent of prefillHasBox.
     */
    var prefillTtlHasBox: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_PREFILL_TTL_HAS_BOX, false)
        set(hasBox) = setBoolForKey(PREF_KEY_PREFILL_TTL_HAS_BOX, hasBox)

    /**
     * Each onboarding tab flag starts true, so its onboarding shows until a caller stores false.
     * Nothing here sets it back to true.
     */
    var shouldShowAddAutoOnboardingGameTitleTab: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_TITLE, true)
        set(show) = setBoolForKey(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_TITLE, show)

    var shouldShowAddAutoOnboardingGameBarcodeTab: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_BARCODE, true)
        set(show) = setBoolForKey(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_BARCODE, show)

    var shouldShowAddAutoOnboardingGamePlatformTab: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_PLATFORM, true)
        set(show) = setBoolForKey(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_PLATFORM, show)

    var shouldShowAddAutoOnboardingHardwareTitleTab: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_HARDWARE_TITLE, true)
        set(show) = setBoolForKey(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_HARDWARE_TITLE, show)

    var shouldShowAddAutoOnboardingHardwareBarcodeTab: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_HARDWARE_BARCODE, true)
        set(show) = setBoolForKey(PREF_KEY_SHOW_ADDAUTO_ONBOARDING_HARDWARE_BARCODE, show)

    /**
     * Stored as the filter's int id and read back through RegionFilter.getRegionFilterForId.
     */
    var addAutoTitleRegionFilter: RegionFilter
        get() {
            // 0 is passed when nothing was stored, so the unset case is whatever filter that
            // lookup returns for 0.
            val int = mSharedPreferences.getInt(PREF_KEY_ADDAUTO_TITLE_REGION_FILTER, 0)
            return RegionFilter.getRegionFilterForId(int)
        }
        set(value) = setIntForKey(
            PREF_KEY_ADDAUTO_TITLE_REGION_FILTER, value.id
        )

    /**
     * An int list stored through the getIntListForKey and setIntListForKey extension functions
     * imported from util. The whole list is rewritten on each set.
     */
    var addAutoPlatformFavoriteIds: List<Int>
        get() = getIntListForKey(PREF_KEY_ADDAUTO_PLATFORM_FAVORITE_IDS)
        set(value) = setIntListForKey(PREF_KEY_ADDAUTO_PLATFORM_FAVORITE_IDS, value)

    /**
     * The splitter values are stored as Float fractions rather than 0 to 100, judging by the 0.5
     * and 0.3 defaults. Nothing here clamps them, so a stored value comes back unchanged.
     */
    var findValueSplitterPercentageTabletIssueVerticalLandscape: Float
        get() = mSharedPreferences.getFloat(PREF_KEY_FIND_VALUE_SPLIT_TABLET_ISSUE_VERTICAL_LANDSCAPE, 0.5f)
        set(value) = setFloatForKey(PREF_KEY_FIND_VALUE_SPLIT_TABLET_ISSUE_VERTICAL_LANDSCAPE, value)


    var findValueSplitterPercentageTabletIssueVerticalPortrait: Float
        get() = mSharedPreferences.getFloat(PREF_KEY_FIND_VALUE_SPLIT_TABLET_ISSUE_VERTICAL_PORTRAIT, 0.5f)
        set(value) = setFloatForKey(PREF_KEY_FIND_VALUE_SPLIT_TABLET_ISSUE_VERTICAL_PORTRAIT, value)


    /**
     * The horizontal barcode layouts default to 0.3 and the vertical ones to 0.5, so an unset
     * phone or tablet horizontal split starts at 0.3.
     */
    var findValueSplitterPercentagePhoneBarcodeHorizontal: Float
        get() = mSharedPreferences.getFloat(PREF_KEY_FIND_VALUE_SPLIT_PHONE_BARCODE_HORIZONTAL, 0.3f)
        set(value) = setFloatForKey(PREF_KEY_FIND_VALUE_SPLIT_PHONE_BARCODE_HORIZONTAL, value)


    var findValueSplitterPercentageTabletBarcodeHorizontalPortrait: Float
        get() = mSharedPreferences.getFloat(PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_HORIZONTAL_PORTRAIT, 0.3f)
        set(value) = setFloatForKey(PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_HORIZONTAL_PORTRAIT, value)


    var findValueSplitterPercentageTabletBarcodeHorizontalLandscape: Float
        get() = mSharedPreferences.getFloat(PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_HORIZONTAL_LANDSCAPE, 0.3f)
        set(value) = setFloatForKey(PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_HORIZONTAL_LANDSCAPE, value)


    /**
     * Each orientation and device combination has its own key, so portrait and landscape positions
     * are remembered separately.
     */
    var findValueSplitterPercentageTabletBarcodeVerticalPortrait: Float
        get() = mSharedPreferences.getFloat(PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_VERTICAL_PORTRAIT, 0.5f)
        set(value) = setFloatForKey(PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_VERTICAL_PORTRAIT, value)


    var findValueSplitterPercentageTabletBarcodeVerticalLandscape: Float
        get() = mSharedPreferences.getFloat(PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_VERTICAL_LANDSCAPE, 0.5f)
        set(value) = setFloatForKey(PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_VERTICAL_LANDSCAPE, value)

    /**
     * Stored as the setting's id. The fallback int is CoreUpdateSetting.default.id, so an unset
     * key goes through settingForId and resolves just as the stored default would.
     */
    var coreUpdateSettingFrontCover: CoreUpdateSetting
        get() = CoreUpdateSetting.settingForId(
            mSharedPreferences.getInt(
                PREF_KEY_CORE_UPDATE_SETTINGS_FRONT_COVER,
                CoreUpdateSetting.default.id
            )
        )
        set(value) = setIntForKey(
            PREF_KEY_CORE_UPDATE_SETTINGS_FRONT_COVER,
            value.id
        )

    /**
     * Same id round trip as the front cover setting, but with its own key, so genre updates are
     * configured separately.
     */
    var coreUpdateSettingGenres: CoreUpdateSetting
        get() = CoreUpdateSetting.settingForId(
            mSharedPreferences.getInt(
                PREF_KEY_CORE_UPDATE_SETTINGS_GENRE,
                CoreUpdateSetting.default.id
            )
        )
        set(value) = setIntForKey(
            PREF_KEY_CORE_UPDATE_SETTINGS_GENRE,
            value.id
        )

    /**
     * Same pattern again for region; the three update settings never share a stored value.
     */
    var coreUpdateSettingRegion: CoreUpdateSetting
        get() = CoreUpdateSetting.settingForId(
            mSharedPreferences.getInt(
                PREF_KEY_CORE_UPDATE_SETTINGS_REGION,
                CoreUpdateSetting.default.id
            )
        )
        set(value) = setIntForKey(
            PREF_KEY_CORE_UPDATE_SETTINGS_REGION,
            value.id
        )

    /**
     * Defaults to true while unset.
     */
    var showCompletedInUi: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_SHOW_COMPLETED_IN_UI, true)
        set(show) = setBoolForKey(PREF_KEY_SHOW_COMPLETED_IN_UI, show)

    /**
     * The whole cached list is kept as a single JSON string. A change to one entry means reading
     * the list, changing it and setting the full list back.
     */
    var ttlCachedOwned: List<CachedOwned>
        get() {
            // null when no cache was ever stored. deserializeFromJsonString receives that null and
            // decides what an empty cache returns.
            val jsonStr = mSharedPreferences.getString(PREF_KEY_TTL_CACHED_OWNED_JSON, null)
            return CachedOwned.deserializeFromJsonString(jsonStr)
        }
        set(value) {
            // Serializes the complete list on every assignment, replacing any earlier JSON under
            // the same key.
            val jsonString = CachedOwned.serializeToJsonString(value)
            setStrForKey(PREF_KEY_TTL_CACHED_OWNED_JSON, jsonString)
        }

    /**
     * Defaults to false until a caller records that the question was asked.
     */
    var didAskToSplitCollections: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_DID_ASK_TO_SPLIT_COLLECTIONS, false)
        set(value) = setBoolForKey(PREF_KEY_DID_ASK_TO_SPLIT_COLLECTIONS, value)

    /**
     * Picks where the sort option comes from by collection id. GAME and unmatched ids use Prefs,
     * and HARDWARE and TOYS_TO_LIFE use their own keys and fallbacks.
     */
    override fun getSavedSortOptionConfig(collectionId: Int): SortOption<*> {

        // GAME is compared first, so if its connectCollectionId ever equalled another type's id,
        // the GAME branch would take that id.
        if (collectionId == CollectionType.GAME.connectCollectionId) {
            return super.getSavedSortOptionConfig(collectionId)
        } else if (collectionId == CollectionType.HARDWARE.connectCollectionId) {
            // The cast requires sortOptionProvider to be a SortOptionProviderGames; any other type
            // throws ClassCastException here.
            val sortOptionProviderGames = mCLZApplication.sortOptionProvider as SortOptionProviderGames
            val s = mSharedPreferences.getString(PREF_KEY_SORT_OPTION_HARDWARE, null)
            // Looks the stored identifier up in the provider, which may return null. For example,
            // an identifier saved for an option the provider no longer offers falls through to
            // defaultSortOption.
            val sortConfig = sortOptionProviderGames.getSortOptionWithIdentifierNullable(s)
            if (sortConfig != null) {
                return sortConfig
            } else {
                return sortOptionProviderGames.defaultSortOption
            }

        } else if (collectionId == CollectionType.TOYS_TO_LIFE.connectCollectionId) {
            val sortOptionProviderGames = mCLZApplication.sortOptionProvider as SortOptionProviderGames
            val s = mSharedPreferences.getString(PREF_KEY_SORT_OPTION_TTL, null)
            // var only because the fallback below is assigned to it before returning.
            var sortConfig = sortOptionProviderGames.getSortOptionWithIdentifierNullable(s)
            if (sortConfig != null) {
                return sortConfig
            } else {
                // The toys-to-life fallback is this fixed constant, not the provider's
                // defaultSortOption, so hardware and toys-to-life can start with different
                // sorting.
                sortConfig = SortOptionProviderGames.SORT_OPTION_TOY_TYPE_SERIES
                return sortConfig
            }

        } else {
            // Ids that are neither HARDWARE nor TOYS_TO_LIFE fall back to Prefs, just as GAME
            // does.
            return super.getSavedSortOptionConfig(collectionId)
        }
    }

    /**
     * Follows the same branch order as the getter, so a value written for an id is read back from
     * the same key.
     */
    override fun setSavedSortOptionConfig(option: SortOption<*>?, collectionId: Int) {
        if (collectionId == CollectionType.GAME.connectCollectionId) {
            super.setSavedSortOptionConfig(option, collectionId)
        } else if (collectionId == CollectionType.HARDWARE.connectCollectionId) {
            // A null option stores a null identifier. The getter then gets whatever the provider
            // lookup returns for that null, and uses its fallback when the result is null.
            setStrForKey(PREF_KEY_SORT_OPTION_HARDWARE, option?.sortOptionIdentifier)
        } else if (collectionId == CollectionType.TOYS_TO_LIFE.connectCollectionId) {
            setStrForKey(PREF_KEY_SORT_OPTION_TTL, option?.sortOptionIdentifier)
        } else {
            super.setSavedSortOptionConfig(option, collectionId)
        }
    }

    /**
     * Ascending order for hardware and toys-to-life defaults to true. GAME and other ids take
     * their default from Prefs.
     */
    override fun getSavedSortOrderIsAscending(collectionId: Int): Boolean {
        if (collectionId == CollectionType.GAME.connectCollectionId) {
            return super.getSavedSortOrderIsAscending(collectionId)
        } else {
            if (collectionId == CollectionType.HARDWARE.connectCollectionId) {
                return mSharedPreferences.getBoolean(PREF_KEY_SORT_ASC_HARDWARE, true)
            } else if (collectionId == CollectionType.TOYS_TO_LIFE.connectCollectionId) {
                return mSharedPreferences.getBoolean(PREF_KEY_SORT_ASC_TTL, true)
            } else {
                return super.getSavedSortOrderIsAscending(collectionId)
            }
        }
    }

    /**
     * Mirrors getSavedSortOrderIsAscending branch for branch, so each collection's direction stays
     * under the key its getter reads.
     */
    override fun setSavedSortOrderIsAscending(value: Boolean, collectionId: Int) {
        if (collectionId == CollectionType.GAME.connectCollectionId) {
            super.setSavedSortOrderIsAscending(value, collectionId)
        } else if (collectionId == CollectionType.HARDWARE.connectCollectionId) {
            setBoolForKey(PREF_KEY_SORT_ASC_HARDWARE, value)
        } else if (collectionId == CollectionType.TOYS_TO_LIFE.connectCollectionId) {
            setBoolForKey(PREF_KEY_SORT_ASC_TTL, value)
        } else {
            super.setSavedSortOrderIsAscending(value, collectionId)
        }
    }

    /**
     * The field defaults of a manually added item, set on the field defaults screen. Text fields
     * default to none, the collection status to In Collection and the completeness to complete in
     * box with box and manual.
     */
    var fieldDefaultGenre: String?
        get() = mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_GENRE, null)
        set(value) = setStrForKey(PREF_KEY_FIELD_DEFAULT_GENRE, value)

    var fieldDefaultFormat: String?
        get() = mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_FORMAT, null)
        set(value) = setStrForKey(PREF_KEY_FIELD_DEFAULT_FORMAT, value)

    var fieldDefaultPlatform: String?
        get() = mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_PLATFORM, null)
        set(value) = setStrForKey(PREF_KEY_FIELD_DEFAULT_PLATFORM, value)

    var fieldDefaultStorageDevice: String?
        get() = mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_STORAGE_DEVICE, null)
        set(value) = setStrForKey(PREF_KEY_FIELD_DEFAULT_STORAGE_DEVICE, value)

    var fieldDefaultStore: String?
        get() = mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_STORE, null)
        set(value) = setStrForKey(PREF_KEY_FIELD_DEFAULT_STORE, value)

    var fieldDefaultOwner: String?
        get() = mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_OWNER, null)
        set(value) = setStrForKey(PREF_KEY_FIELD_DEFAULT_OWNER, value)

    var fieldDefaultLocation: String?
        get() = mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_LOCATION, null)
        set(value) = setStrForKey(PREF_KEY_FIELD_DEFAULT_LOCATION, value)

    /**
     * getEnum receives the stored name, or null when unset. Whenever it returns null,
     * IN_COLLECTION is returned instead.
     */
    var fieldDefaultCollectionStatus: CollectionStatus
        get() = CollectionStatus.getEnum(mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_COLLECTION_STATUS, null)) ?: CollectionStatus.IN_COLLECTION
        set(value) = setStrForKey(PREF_KEY_FIELD_DEFAULT_COLLECTION_STATUS, value.name)

    var fieldDefaultMyRating: Int
        get() = mSharedPreferences.getInt(PREF_KEY_FIELD_DEFAULT_MY_RATING, 0)
        set(value) = setIntForKey(PREF_KEY_FIELD_DEFAULT_MY_RATING, value)

    var fieldDefaultCompleted: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_FIELD_DEFAULT_COMPLETED, false)
        set(value) = setBoolForKey(PREF_KEY_FIELD_DEFAULT_COMPLETED, value)

    /**
     * Whether a manually added item gets today as its completion date.
     */
    var fieldDefaultTodayCompleted: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_FIELD_DEFAULT_TODAY_COMPLETED, false)
        set(value) = setBoolForKey(PREF_KEY_FIELD_DEFAULT_TODAY_COMPLETED, value)

    /**
     * Whether a manually added item gets today as its purchase date.
     */
    var fieldDefaultTodayPurchase: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_FIELD_DEFAULT_TODAY_PURCHASE, false)
        set(value) = setBoolForKey(PREF_KEY_FIELD_DEFAULT_TODAY_PURCHASE, value)

    /**
     * Unlike the prefill completeness getters, this one passes null when nothing was stored, so
     * getCompletenessForName alone decides the unset value.
     */
    var fieldDefaultCompleteness: GameCompleteness
        get() = GameCompleteness.getCompletenessForName(mSharedPreferences.getString(PREF_KEY_FIELD_DEFAULT_COMPLETENESS, null))
        set(value) = setStrForKey(PREF_KEY_FIELD_DEFAULT_COMPLETENESS, value.name)

    /**
     * The box and manual field defaults start true, unlike prefillHasBox and prefillHasManual,
     * which start false.
     */
    var fieldDefaultHasBox: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_FIELD_DEFAULT_HAS_BOX, true)
        set(value) = setBoolForKey(PREF_KEY_FIELD_DEFAULT_HAS_BOX, value)

    var fieldDefaultHasManual: Boolean
        get() = mSharedPreferences.getBoolean(PREF_KEY_FIELD_DEFAULT_HAS_MANUAL, true)
        set(value) = setBoolForKey(PREF_KEY_FIELD_DEFAULT_HAS_MANUAL, value)

    /**
     * Each key string must be unique within these preferences. Two properties sharing a string
     * would overwrite each other's values, even if the stored types differ.
     */
    companion object {

        private val LOG = GamePrefs::class.java.simpleName

        // The string matches the constant's name. It backs didMoveToPlatformFolder.
        private const val PREF_KEY_DID_MIGRATE_TO_PLATFORM_FOLDER = "PREF_KEY_DID_MIGRATE_TO_PLATFORM_FOLDER"


        // The only key here without the PREF_KEY_ prefix. The string is stored as written, so it
        // must stay unchanged.
        private const val ADDAUTO_PLATFORM_KEY = "ADDAUTO_PLATFORM_KEY"

        private const val PREF_KEY_ADD_HARDWARE_SEARCH_CONSOLES = "PREF_KEY_ADD_HARDWARE_SEARCH_CONSOLES"
        private const val PREF_KEY_ADD_HARDWARE_SEARCH_CONTROLLERS = "PREF_KEY_ADD_HARDWARE_SEARCH_CONTROLLERS"
        private const val PREF_KEY_ADD_HARDWARE_SEARCH_ACCESSORIES = "PREF_KEY_ADD_HARDWARE_SEARCH_ACCESSORIES"
        private const val PREF_KEY_FORCE_SHOW_VALUE = "PREF_KEY_FORCE_SHOW_VALUE"

        private const val PREF_KEY_ADD_BY_PLATFORM_LAST_PLATFORM = "PREF_KEY_ADD_BY_PLATFORM_LAST_PLATFORM"
        private const val PREF_KEY_ADD_BY_PLATFORM_LAST_REGION = "PREF_KEY_ADD_BY_PLATFORM_LAST_REGION"

        private const val PREF_KEY_SHOW_YOUTUBE_TRAILERS_IN_TEMPLATE = "PREF_KEY_SHOW_YOUTUBE_TRAILERS_IN_TEMPLATE"

        // The prefill keys, read and written only by the prefill properties above.
        private const val PREF_KEY_PREFILL_SERIES = "PREF_KEY_PREFILL_SERIES"
        private const val PREF_KEY_PREFILL_EDITION = "PREF_KEY_PREFILL_EDITION"
        private const val PREF_KEY_PREFILL_AUDIENCERATING = "PREF_KEY_PREFILL_AUDIENCERATING"
        private const val PREF_KEY_PREFILL_FORMAT = "PREF_KEY_PREFILL_FORMAT"
        private const val PREF_KEY_PREFILL_GENRE = "PREF_KEY_PREFILL_GENRE"
        private const val PREF_KEY_PREFILL_LOCATION = "PREF_KEY_PREFILL_LOCATION"
        private const val PREF_KEY_PREFILL_QUANTITY = "PREF_KEY_PREFILL_QUANTITY"
        private const val PREF_KEY_PREFILL_MY_RATING = "PREF_KEY_PREFILL_MY_RATING"
        // The value ends in CORE_REGION while the constant does not, so searching by the stored
        // string will not find the constant's name.
        private const val PREF_KEY_PREFILL_REGION = "PREF_KEY_PREFILL_CORE_REGION"
        private const val PREF_KEY_PREFILL_DEVICE = "PREF_KEY_PREFILL_DEVICE"
        private const val PREF_KEY_PREFILL_MULTIPLAYER = "PREF_KEY_PREFILL_MULTIPLAYER"

        private const val PREF_KEY_PREFILL_OWNER = "PREF_KEY_PREFILL_OWNER"
        private const val PREF_KEY_PREFILL_COMPLETED = "PREF_KEY_PREFILL_COMPLETED"
        private const val PREF_KEY_PREFILL_COMPLETION_DATE_YEAR = "PREF_KEY_PREFILL_COMPLETION_DATE_YEAR"
        private const val PREF_KEY_PREFILL_COMPLETION_DATE_MONTH = "PREF_KEY_PREFILL_COMPLETION_DATE_MONTH"
        private const val PREF_KEY_PREFILL_COMPLETION_DATE_DAY = "PREF_KEY_PREFILL_COMPLETION_DATE_DAY"
        private const val PREF_KEY_PREFILL_FILL_COMPLETION_DATE_WITH_TODAY = "PREF_KEY_PREFILL_FILL_COMPLETION_DATE_WITH_TODAY"
        private const val PREF_KEY_PREFILL_STORAGE_DEVICE = "PREF_KEY_PREFILL_STORAGE_DEVICE"
        private const val PREF_KEY_PREFILL_STORAGE_SLOT = "PREF_KEY_PREFILL_STORAGE_SLOT"
        private const val PREF_KEY_PREFILL_TAGS = "PREF_KEY_PREFILL_TAGS"
        private const val PREF_KEY_PREFILL_NOTES = "PREF_KEY_PREFILL_NOTES"
        private const val PREF_KEY_PREFILL_COMPLETENESS = "PREF_KEY_PREFILL_COMPLETENESS"

        private const val PREF_KEY_PREFILL_CONDITION = "PREF_KEY_PREFILL_CONDITION"
        private const val PREF_KEY_PREFILL_PURCHASE_DATE_YEAR = "PREF_KEY_PREFILL_PURCHASE_DATE_YEAR"
        private const val PREF_KEY_PREFILL_PURCHASE_DATE_MONTH = "PREF_KEY_PREFILL_PURCHASE_DATE_MONTH"
        private const val PREF_KEY_PREFILL_PURCHASE_DATE_DAY = "PREF_KEY_PREFILL_PURCHASE_DATE_DAY"
        private const val PREF_KEY_PREFILL_FILL_PURCHASE_DATE_WITH_TODAY = "PREF_KEY_PREFILL_FILL_PURCHASE_DATE_WITH_TODAY"
        private const val PREF_KEY_PREFILL_PURCHASE_PRICE = "PREF_KEY_PREFILL_PURCHASE_PRICE"
        private const val PREF_KEY_PREFILL_PURCHASE_STORE = "PREF_KEY_PREFILL_PURCHASE_STORE"
        private const val PREF_KEY_PREFILL_HAS_BOX = "PREF_KEY_PREFILL_HAS_BOX"
        private const val PREF_KEY_PREFILL_HAS_MANUAL = "PREF_KEY_PREFILL_HAS_MANUAL"
        private const val PREF_KEY_PREFILL_PLATFORM = "PREF_KEY_PREFILL_PLATFORM"

        // Toys-to-life prefill keys, kept apart from the game ones so the two add flows keep
        // separate defaults.
        private const val PREF_KEY_PREFILL_TTL_HAS_BOX = "PREF_KEY_PREFILL_TTL_HAS_BOX"
        private const val PREF_KEY_PREFILL_TTL_COMPLETENESS = "PREF_KEY_PREFILL_TTL_COMPLETENESS"

        private const val PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_TITLE = "PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_TITLE"
        private const val PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_BARCODE = "PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_BARCODE"
        private const val PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_PLATFORM = "PREF_KEY_SHOW_ADDAUTO_ONBOARDING_GAME_PLATFORM"
        private const val PREF_KEY_SHOW_ADDAUTO_ONBOARDING_HARDWARE_TITLE = "PREF_KEY_SHOW_ADDAUTO_ONBOARDING_HARDWARE_TITLE"
        private const val PREF_KEY_SHOW_ADDAUTO_ONBOARDING_HARDWARE_BARCODE = "PREF_KEY_SHOW_ADDAUTO_ONBOARDING_HARDWARE_BARCODE"

        private const val PREF_KEY_ADDAUTO_TITLE_REGION_FILTER = "PREF_KEY_ADDAUTO_TITLE_REGION_FILTER"

        private const val PREF_KEY_ADDAUTO_PLATFORM_FAVORITE_IDS = "PREF_KEY_ADDAUTO_PLATFORM_FAVORITE_IDS"

        // One key per splitter layout, each holding a Float fraction read by the matching
        // property.
        private const val PREF_KEY_FIND_VALUE_SPLIT_TABLET_ISSUE_VERTICAL_LANDSCAPE = "PREF_KEY_FIND_VALUE_SPLIT_TABLET_ISSUE_VERTICAL_LANDSCAPE"
        private const val PREF_KEY_FIND_VALUE_SPLIT_TABLET_ISSUE_VERTICAL_PORTRAIT = "PREF_KEY_FIND_VALUE_SPLIT_TABLET_ISSUE_VERTICAL_PORTRAIT"

        private const val PREF_KEY_FIND_VALUE_SPLIT_PHONE_BARCODE_HORIZONTAL = "PREF_KEY_FIND_VALUE_SPLIT_PHONE_BARCODE_HORIZONTAL"
        private const val PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_HORIZONTAL_PORTRAIT = "PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_HORIZONTAL_PORTRAIT"
        private const val PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_HORIZONTAL_LANDSCAPE = "PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_HORIZONTAL_LANDSCAPE"
        private const val PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_VERTICAL_PORTRAIT = "PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_VERTICAL_PORTRAIT"
        private const val PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_VERTICAL_LANDSCAPE = "PREF_KEY_FIND_VALUE_SPLIT_TABLET_BARCODE_VERTICAL_LANDSCAPE"

        // The update setting keys hold CoreUpdateSetting ids, not names.
        private const val PREF_KEY_CORE_UPDATE_SETTINGS_FRONT_COVER = "PREF_KEY_CORE_UPDATE_SETTINGS_FRONT_COVER"
        private const val PREF_KEY_CORE_UPDATE_SETTINGS_GENRE = "PREF_KEY_CORE_UPDATE_SETTINGS_GENRE"
        private const val PREF_KEY_CORE_UPDATE_SETTINGS_REGION = "PREF_KEY_CORE_UPDATE_SETTINGS_REGION"

        private const val PREF_KEY_SHOW_COMPLETED_IN_UI = "PREF_KEY_SHOW_COMPLETED_IN_UI"

        // Holds the JSON text written by CachedOwned.serializeToJsonString.
        private const val PREF_KEY_TTL_CACHED_OWNED_JSON = "PREF_KEY_TTL_CACHED_OWNED_JSON"

        private const val PREF_KEY_DID_ASK_TO_SPLIT_COLLECTIONS = "PREF_KEY_DID_ASK_TO_SPLIT_COLLECTIONS"

        // Used only for the HARDWARE and TOYS_TO_LIFE collections; GAME sorting is stored under
        // keys that Prefs manages.
        private const val PREF_KEY_SORT_OPTION_HARDWARE = "PREF_KEY_SORT_OPTION_HARDWARE"
        private const val PREF_KEY_SORT_OPTION_TTL = "PREF_KEY_SORT_OPTION_TTL"
        private const val PREF_KEY_SORT_ASC_HARDWARE = "PREF_KEY_SORT_ASC_HARDWARE"
        private const val PREF_KEY_SORT_ASC_TTL = "PREF_KEY_SORT_ASC_TTL"

        // The field default keys, separate from the prefill keys, so the field defaults and the
        // prefills are stored independently.
        private const val PREF_KEY_FIELD_DEFAULT_GENRE = "PREF_KEY_FIELD_DEFAULT_GENRE"
        private const val PREF_KEY_FIELD_DEFAULT_FORMAT = "PREF_KEY_FIELD_DEFAULT_FORMAT"
        private const val PREF_KEY_FIELD_DEFAULT_PLATFORM = "PREF_KEY_FIELD_DEFAULT_PLATFORM"
        private const val PREF_KEY_FIELD_DEFAULT_STORAGE_DEVICE = "PREF_KEY_FIELD_DEFAULT_STORAGE_DEVICE"
        private const val PREF_KEY_FIELD_DEFAULT_STORE = "PREF_KEY_FIELD_DEFAULT_STORE"
        private const val PREF_KEY_FIELD_DEFAULT_OWNER = "PREF_KEY_FIELD_DEFAULT_OWNER"
        private const val PREF_KEY_FIELD_DEFAULT_LOCATION = "PREF_KEY_FIELD_DEFAULT_LOCATION"
        // Holds the CollectionStatus name written by the setter, which getEnum parses back.
        private const val PREF_KEY_FIELD_DEFAULT_COLLECTION_STATUS = "PREF_KEY_FIELD_DEFAULT_COLLECTION_STATUS"
        private const val PREF_KEY_FIELD_DEFAULT_MY_RATING = "PREF_KEY_FIELD_DEFAULT_MY_RATING"
        private const val PREF_KEY_FIELD_DEFAULT_COMPLETED = "PREF_KEY_FIELD_DEFAULT_COMPLETED"
        private const val PREF_KEY_FIELD_DEFAULT_TODAY_COMPLETED = "PREF_KEY_FIELD_DEFAULT_TODAY_COMPLETED"
        private const val PREF_KEY_FIELD_DEFAULT_TODAY_PURCHASE = "PREF_KEY_FIELD_DEFAULT_TODAY_PURCHASE"
        // Holds a GameCompleteness name, like the prefill completeness keys.
        private const val PREF_KEY_FIELD_DEFAULT_COMPLETENESS = "PREF_KEY_FIELD_DEFAULT_COMPLETENESS"
        private const val PREF_KEY_FIELD_DEFAULT_HAS_BOX = "PREF_KEY_FIELD_DEFAULT_HAS_BOX"
        private const val PREF_KEY_FIELD_DEFAULT_HAS_MANUAL = "PREF_KEY_FIELD_DEFAULT_HAS_MANUAL"
    }
}
