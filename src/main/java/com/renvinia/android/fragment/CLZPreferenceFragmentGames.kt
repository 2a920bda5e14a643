/*
 * Builds the games settings screen: it binds checkbox and list preferences to values in GamePrefs
 * and can re-price the whole collection after a currency change. The collaborators are pulled from
 * the application singleton in onCreate, and onViewCreated then wires each preference to them.
 * Every change listener returns false and writes the value itself, so the preference framework
 * never stores the new value on its own. Picking a different currency offers a dialog. Accepting
 * it runs a chain of steps: load the ids, sort them, filter to games with a CLZ id, then run a
 * GameValuesUpdater that reports its progress to a progress dialog.
 */
package com.renvinia.android.fragment

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.Result
import com.renvinia.android.activity.CLZPreferenceActivity
import com.renvinia.android.coreupdatesettings.CoreUpdateSettingsActivity
import com.renvinia.android.coreupdatesettings.CoreUpdateSettingsActivityGames
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.edit.isNotNullOrBlank
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.sorting.SortOptionProviderGames
import com.renvinia.android.sorting.SortSettings
import com.renvinia.android.util.FilePathHelperGames
import com.renvinia.android.util.GameValueUpdateResult
import com.renvinia.android.util.GameValuesUpdater
import com.renvinia.android.util.GameValuesUpdaterListener
import com.renvinia.javamobile.android.games.R
import kotlinx.coroutines.launch

class CLZPreferenceFragmentGames : CLZPreferenceFragment() {

    companion object {
        private val LOG = CLZPreferenceFragmentGames::class.java.simpleName
    }

    /**
     * Assigned in onCreate before super.onCreate, so it is ready by the time onViewCreated reads
     * it.
     */
    lateinit var mPrefs: GamePrefs
    private lateinit var mFilePathHelper: FilePathHelperGames
    lateinit var mDatabase: GameDatabase
    lateinit var iapHelper: IapHelperGames
    lateinit var mAppConstants: AppConstantsGames
    /**
     * Set in onCreate and again when the currency list is built, both times from
     * mPrefs.currentClzCurrency.
     */
    private var initialCurrencyCode = ""
    private var didShowCurrencyPopUp = false
    /**
     * Holds the running value updater; it stays non-null only between creation in
     * didSortCollectibles and gameValuesUpdaterDidEnd.
     */
    var gameValuesUpdater: GameValuesUpdater? = null
    private lateinit var updateFromCoreSettingsActivityLauncher: ActivityResultLauncher<CoreUpdateSettingsActivity.CoreUpdateSettingsActivityInput>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findPreference(getString(R.string.pref_key_download_backdrops)) as? CheckBoxPreference)?.apply {
            // Shows the stored value rather than whatever the preference framework persisted,
            // because the listeners below keep the framework from persisting anything.
            isChecked = mPrefs.backdropDownloadEnabled

            setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    isChecked = newValue
                    mPrefs.setBackdropDownloadEnabled(newValue)
                }

                // Returning false rejects the framework's own update; isChecked and mPrefs were
                // already set above.
                false
            }
        }

        val app = activity?.application as? CLZApplicationGames
        val currencyManager = app?.currencyManager
        (findPreference("currencyPreference") as? ListPreference)?.apply {
            // Without a CLZApplicationGames currency manager, the list is left unconfigured.
            if (currencyManager != null) {
                val currentCurrency = mPrefs.currentClzCurrency
                initialCurrencyCode = currentCurrency.currencyCode
                // Labels and stored values are both the plain currency codes, so the selected
                // value is a currency code.
                entries = currencyManager.currencyList.map { it.currencyCode }.toTypedArray()
                entryValues = currencyManager.currencyList.map { it.currencyCode }.toTypedArray()
                // Selects the entry whose position in currencyList matches the current currency
                // object.
                setValueIndex(currencyManager.currencyList.indexOf(currentCurrency))

                setOnPreferenceChangeListener { preference, newValue ->
                    if (newValue is String) {
                        // Stays null if no currency in the list has this code; the summary then
                        // becomes null as well.
                        val updatedCurrency = currencyManager.currencyList.firstOrNull { it.currencyCode == newValue }
                        mPrefs.setCurrentCurrencyCode(newValue)

                        setValueIndex(currencyManager.currencyList.indexOf(updatedCurrency))
                        summary = updatedCurrency?.currencyCode

                        // Raised on any selection, even if the same currency is picked again.
                        CLZPreferenceActivity.RESULT_DID_CHANGE_CURRENCY = true

                        // The comparison uses the currency captured when the list was set up, not
                        // the previous pick. For example, going from the starting USD to EUR
                        // prompts, and then going back to USD does not.
                        if (currentCurrency.currencyCode != updatedCurrency?.currencyCode) {
                            val dialog = ThreeButtonDialogFragment.newInstance(
                                "Currency changed",
                                "Do you want to update all PriceCharting values based on your new currency?",
                                "Yes",
                                null,
                                "No", object : ThreeButtonDialogFragment.OnButtonClickListener {
                                override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
                                    // Bails out if the fragment is no longer attached to a
                                    // context, before any dialog or database work starts.
                                    val ctx = this@CLZPreferenceFragmentGames.context ?: return
                                    val filter = DatabaseFilter.noFilter
                                    val collectibleIds = mDatabase.getCollectibleIdsForFilter(filter)
                                    // The first maximum is the count of all ids; it is reduced
                                    // later, once the list has been filtered.
                                    val progressDialog = DeterminateProgressDialogFragment.newInstance("Update PriceCharting Values", "Updating values from PriceCharting", "", collectibleIds.size(), false)
                                    progressDialog.show(childFragmentManager, "tag")
                                    // Keeps the screen awake for the whole update; the flag is
                                    // cleared only in gameValuesUpdaterDidEnd.
                                    activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                    // The ids are sorted by title first, so the updater works
                                    // through games in that order.
                                    mDatabase.sortCollectibleIds(collectibleIds, SortOptionProviderGames.SORT_OPTION_TITLE, true, SortSettings(false, false), iapHelper.license,
                                        object : Database.OnCollectibleIdSortListener {
                                            override fun willSortCollectibles() {
                                                progressDialog.setMessage("Preparing...")
                                            }

                                            override fun didSortCollectibles(sortedCollectibles: MutableList<PartialResult>) {
                                                // Keeps only games with a usable CLZ id. For
                                                // example, ids "123", "" and "0" leave just "123".
                                                // The cast means every item here must be a
                                                // PartialResultGame.
                                                val filteredCollectibles = sortedCollectibles.mapNotNull { item ->
                                                    val game = item as PartialResultGame
                                                    if (game.clzId.isNotNullOrBlank() && game.clzId != "0") {
                                                        item
                                                    } else {
                                                        null
                                                    }
                                                }.toMutableList()

                                                // Resets the progress range so it matches the number
                                                // of games that will really be updated.
                                                progressDialog.setMaxProgress(filteredCollectibles.size)
                                                gameValuesUpdater = GameValuesUpdater(filteredCollectibles, mDatabase, ctx, iapHelper, mPrefs, mAppConstants)
                                                gameValuesUpdater?.listener = (object : GameValuesUpdaterListener {
                                                    override fun gameValuesUpdaterDidStart(gameValuesUpdater: GameValuesUpdater) {}

                                                    override fun gameValuesUpdaterProgress(gameValuesUpdater: GameValuesUpdater, i: Int, message: String) {
                                                        progressDialog.setProgress(i)
                                                        progressDialog.setMessage(message)
                                                    }

                                                    // Runs whatever the result was: it clears the
                                                    // keep-awake flag, closes the progress dialog and
                                                    // drops the updater reference.
                                                    override fun gameValuesUpdaterDidEnd(gameValuesUpdater: GameValuesUpdater, result: Result, updates: List<GameValueUpdateResult>) {
                                                        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                                                        progressDialog.dismiss()
                                                        this@CLZPreferenceFragmentGames.gameValuesUpdater = null
                                                    }

                                                })

                                                // Tied to the fragment lifecycle, so the coroutine
                                                // is cancelled if the fragment is destroyed while
                                                // the update is running.
                                                lifecycleScope.launch {
                                                    gameValuesUpdater?.start()
                                                }
                                            }
                                        })
                                }

                                override fun onNegativeButtonClicked(fragment: ThreeButtonDialogFragment) {}

                                override fun onNeutralButtonClicked(fragment: ThreeButtonDialogFragment) {}
                            })
                            dialog.show(childFragmentManager)
                        }
                    }

                    false
                }

                summary = currentCurrency.currencyCode
            }
        }

        (findPreference("completenessValuePreference") as? CheckBoxPreference)?.apply {
            // Same pattern as the backdrop checkbox. Changing this also raises the currency flag,
            // presumably so the caller refreshes values shown in lists.
            isChecked = mPrefs.forceShowValueInListView()
            setOnPreferenceChangeListener { preference, newValue ->
                if (newValue is Boolean) {
                    isChecked = newValue
                    mPrefs.setForceShowValueInListView(newValue)
                    CLZPreferenceActivity.RESULT_DID_CHANGE_CURRENCY = true
                }

                false
            }
        }

        (findPreference(getString(com.renvinia.R.string.pref_key_show_trailer_on_details)) as? CheckBoxPreference)?.apply {
            isChecked = mPrefs.showYoutubeTrailersInTemplate
            setOnPreferenceChangeListener { _, newValue ->
                if (newValue is Boolean) {
                    // Marks the main list for a reload and records results before the value is
                    // stored.
                    reloadMainListAfterClose = true
                    recordResults()

                    isChecked = newValue
                    mPrefs.showYoutubeTrailersInTemplate = newValue

                    // In tablet mode a true selection is written again as true.
                    if (this@CLZPreferenceFragmentGames.inTabletMode && newValue) {
                        isChecked = true
                        mPrefs.showYoutubeTrailersInTemplate = true
                    }
                }

                false
            }
        }

        findPreference<Preference>(getString(R.string.pref_key_core_update_settings))?.apply {
            // Returning true marks the click as handled, so the preference takes no further
            // action.
            this.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    showCoreUpdateSettings()
                    return true
                }

            }
        }

        (findPreference(getString(R.string.pref_key_show_completed)) as? CheckBoxPreference)?.apply {
            // Plain mirror of mPrefs.showCompletedInUi, with no extra result flag.
            isChecked = mPrefs.showCompletedInUi
            setOnPreferenceChangeListener { preference, newValue ->
                if (newValue is Boolean) {
                    isChecked = newValue
                    mPrefs.showCompletedInUi = newValue
                }

                false
            }
        }
    }

    /**
     * Collaborators are assigned before super.onCreate so they exist before any later callback
     * uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mPrefs = CLZApplicationGames.instance.prefs
        mAppConstants = CLZApplicationGames.instance.appConstants
        mDatabase = CLZApplicationGames.instance.database
        mFilePathHelper = CLZApplicationGames.instance.filePathHelper
        iapHelper = CLZApplicationGames.instance.iapHelper

        super.onCreate(savedInstanceState)
        initialCurrencyCode = mPrefs.currentClzCurrency.currencyCode

        // Registered in onCreate because AndroidX requires result launchers to be registered
        // before the fragment is started; the result callback is empty.
        updateFromCoreSettingsActivityLauncher = registerForActivityResult(CoreUpdateSettingsActivity.Contract()) {}
    }

    override fun showCoreUpdateSettings() {
        // Opens the shared core update settings screen with the games-specific activity class. The
        // result is ignored.
        updateFromCoreSettingsActivityLauncher.launch(CoreUpdateSettingsActivity.CoreUpdateSettingsActivityInput(CoreUpdateSettingsActivityGames::class.java, true))
    }
}
