/*
 * Builds the games maintenance preferences on top of the shared maintenance screen. addPreferences
 * adds the categories in display order and adds a split option only when a collection holds both
 * games and hardware. Clicking that option runs DatabaseSplitter in a coroutine, and each of its
 * five results leads to a dialog. Success and the out-of-sync case point the user to cloud sync by
 * flagging the MaintenanceActivity and finishing it. Two property overrides give the base fragment
 * its games-specific delete worker and import activity class.
 */
package com.renvinia.android.maintenance

import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.activity.DesktopImportActivity
import com.renvinia.android.activity.DesktopImportActivityGames
import com.renvinia.android.database.DatabaseSplitter
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.fragment.DeleteDatabaseWorkFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.showSafely
import kotlinx.coroutines.launch

class MaintenancePreferenceFragmentGames : MaintenancePreferenceFragment() {
    /**
     * These are read once from the application singleton when the fragment is constructed, and the
     * split action uses them.
     */
    private val database = CLZApplicationGames.getInstance().database
    private val appConstants = CLZApplicationGames.getInstance().appConstants
    private val prefs = CLZApplicationGames.getInstance().prefs

    /**
     * Categories appear in the order they are added, so the optional split category sits just
     * above diagnostics, which always comes last.
     */
    override fun addPreferences(screen: PreferenceScreen) {
        addClzCloudCategory(screen)
        addClearDatabaseCategory(screen)
        addOldImportCategory(screen)
        addManagePickListsCategeory(screen)

        // Splitting is only offered when some collection mixes games and hardware
        val oneHasGamesAndHardware = database.helper.subCollections!!.map { subCollectionID ->
            database.helper.getCollectionInfoForSubCollection(subCollectionID)
        }.any { collectionInfo ->
            with(collectionInfo) {
                // Each sub-collection ID is mapped to its collection info, and any stops at the
                // first match. For example, a games-only sub-collection plus one holding games and
                // hardware gives true. An empty list gives false, and a null list throws at the !!
                // above.
                containsGames() && containsHardware()
            }
        }

        if (oneHasGamesAndHardware) {
            addSplitCollectionCategory(screen)
        }

        addDiagnosticsCategory(screen)
    }

    private fun addSplitCollectionCategory(screen: PreferenceScreen) {
        val preferenceCategory = PreferenceCategory(context).apply {
            "splitCollectionCategory".also { key = it }
            title = "Games / Hardware collections"
        }
        screen.addPreference(preferenceCategory)

        val clearDatabasePreference = Preference(context).apply {
            "splitCollections".also { key = it }
            title = "Separate games/hardware"
            summary = "Creates new hardware collection(s) and sends all hardware to it/them."
            setOnPreferenceClickListener { preference: Preference ->
                lifecycleScope.launch {
                    // The coroutine is tied to the fragment's lifecycle, so the split is cancelled
                    // if the fragment is destroyed first. The when covers every Result value, and
                    // each branch shows its dialog through the child fragment manager.
                    when (DatabaseSplitter.splitDatabase(requireContext(), appConstants, prefs, database)) {
                        DatabaseSplitter.Result.SUCCESS -> {
                            // On success the sync flag is set and the results are recorded before
                            // the dialog appears, so they stay in place even if the dialog is
                            // dismissed. The button then only closes the screen.
                            val activity = activity as MaintenanceActivity
                            activity.shouldOpenCloudSync = true
                            activity.recordResults()

                            val dialogFragment = ThreeButtonDialogFragment.newInstance(
                                "Your collection(s) have been split",
                                "Please sync with CLZ Cloud now.",
                                "Sync with CLZ Cloud",
                                null,
                                null,
                                object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
                                    override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                                        this@MaintenancePreferenceFragmentGames.activity?.finish()
                                    }
                                }
                            )

                            dialogFragment.showSafely(childFragmentManager)
                        }

                        // This error branch, like the other two plain error branches, passes no
                        // button listener, so nothing is flagged and the screen stays open.
                        DatabaseSplitter.Result.ERROR_WHILE_SYNC_STATE -> {
                            ThreeButtonDialogFragment.newInstance(
                                "Error",
                                "Error while getting sync state. Your collection(s) could not be split. Try again later."
                            ).showSafely(childFragmentManager)
                        }

                        DatabaseSplitter.Result.ERROR_OUT_OF_SYNC -> {
                            val dialogFragment = ThreeButtonDialogFragment.newInstance(
                                "Database nog in sync",
                                "Open the 'Sync With CLZ Cloud' screen and sync before using this option.",
                                "Sync with CLZ Cloud",
                                null,
                                null,
                                object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
                                    override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                                        // Unlike success, the sync flag and recordResults happen
                                        // only when the user presses the button, so dismissing the
                                        // dialog leaves the flag untouched.
                                        val activity = activity as MaintenanceActivity
                                        activity.shouldOpenCloudSync = true
                                        activity.recordResults()
                                        this@MaintenancePreferenceFragmentGames.activity?.finish()
                                    }
                                }
                            )
                            dialogFragment.showSafely(childFragmentManager)
                        }

                        DatabaseSplitter.Result.ERROR_SYNC_ANALYSIS -> {
                            ThreeButtonDialogFragment.newInstance(
                                "Error",
                                "Error during sync analysis. Try again later."
                            ).showSafely(childFragmentManager)
                        }

                        DatabaseSplitter.Result.ERROR_DURING_SPLIT -> {
                            ThreeButtonDialogFragment.newInstance(
                                "Error",
                                "Error during split. Try again later."
                            ).showSafely(childFragmentManager)
                        }
                    }
                }
                // This returns at once, before the coroutine finishes, so the click counts as
                // handled whatever the split returns.
                true
            }
        }

        preferenceCategory.addPreference(clearDatabasePreference)
    }

    /**
     * Each read builds a new worker fragment, the games version that also removes the last update
     * report file.
     */
    override val newDeleteDatabaseWorkFragment: DeleteDatabaseWorkFragment get() {
        return DeleteDatabaseWorkFragmentGames()
    }

    /**
     * Supplies the games import activity class to the base fragment.
     */
    override val desktopImportActivityClass: Class<out DesktopImportActivity> get() {
        return DesktopImportActivityGames::class.java
    }
}
