/*
 * Extends the main activity with game-specific setup, a bulk value update and the binding of a
 * background sync service. onCreate takes shared helpers from the application instance, then
 * starts and binds GamePlatformSyncService, and onDestroy releases that binding. updateGames runs
 * in stages: it shows a cancellable progress dialog, sorts the ids through the database, filters
 * them, records the collection total and starts a GameValuesUpdater in the lifecycle scope. The
 * updater's end callback refreshes the UI, then shows an error dialog, a nothing-updated message,
 * or writes an XML report that compares the old and new totals and opens the report screen.
 */
package com.renvinia.android.activity

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.Result
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.edit.isNotNullOrBlank
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.CollectionType
import com.renvinia.android.fragment.DeterminateProgressDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.main.ValueUpdateReportActivityGames
import com.renvinia.android.service.BackgroundRoboService
import com.renvinia.android.service.GamePlatformSyncService
import com.renvinia.android.sorting.SortOptionProviderGames
import com.renvinia.android.sorting.SortSettings
import com.renvinia.android.util.FilePathHelperGames
import com.renvinia.android.util.GameValueUpdateResult
import com.renvinia.android.util.GameValuesUpdater
import com.renvinia.android.util.GameValuesUpdaterListener
import gnu.trove.list.TIntList
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigDecimal
import kotlinx.coroutines.launch
import org.apache.commons.io.IOUtils

/**
 * Abstract base that game screens extend; it adds the value update and sync-service binding to
 * MainLayoutActivity.
 */
abstract class MainLayoutActivityGame : MainLayoutActivity() {
    /**
     * Set once in onCreate from the application instance. Subclasses can read it, but only this
     * class assigns it.
     */
    lateinit var gamePrefs: GamePrefs
        private set
    lateinit var gameDatabase: GameDatabase
        private set
    lateinit var iapHelperGames: IapHelperGames
        private set
    private lateinit var appConstants: AppConstantsGames
        private set
    private lateinit var filePathHelperGames: FilePathHelperGames
        private set

    /**
     * Collection total captured just before the updater starts, so the end callback can compare it
     * with the total after the updates. It stays zero until the first update reaches that point.
     */
    private var mOldCollectionTotalValue = BigDecimal.ZERO
    /**
     * Non-null only from the end of sorting until the updater's end callback clears it, so a
     * cancel made during sorting finds it null.
     */
    private var mGameValuesUpdater: GameValuesUpdater? = null
    /**
     * Reset at the start of each update and set by the dialog's cancel. It is read once sorting
     * finishes.
     */
    private var mUpdateCancelled = false

    private var mGamePlatformSyncService: GamePlatformSyncService? = null
    private lateinit var mGamePlatformSyncServiceIntent: Intent
    /**
     * Holds the return value of bindService, and onDestroy unbinds only when it is true.
     */
    private var mGamePlatformSyncServiceBound = false
    private val mGamePlatformSyncServiceConnection: ServiceConnection = object : ServiceConnection {
        // The cast assumes the binder comes from a BackgroundRoboService whose service is a
        // GamePlatformSyncService; any other binder throws ClassCastException. The background
        // action starts as soon as the connection is made.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mGamePlatformSyncService =
                (service as BackgroundRoboService.BackgroundServiceBinder).service as GamePlatformSyncService
            mGamePlatformSyncService?.startBackgroundAction()
        }

        // Called when the service's process goes away. The binding itself stays registered, so the
        // bound flag is left as it is.
        override fun onServiceDisconnected(name: ComponentName) {
            mGamePlatformSyncService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fields are assigned before super.onCreate, so they are already set if anything the
        // superclass runs there reads them. Reading an unassigned lateinit throws.
        gameDatabase = CLZApplicationGames.instance.database
        iapHelperGames = CLZApplicationGames.instance.iapHelper
        gamePrefs = CLZApplicationGames.instance.prefs
        filePathHelperGames = CLZApplicationGames.instance.filePathHelper
        appConstants = CLZApplicationGames.instance.appConstants
        super.onCreate(savedInstanceState)
        mGamePlatformSyncServiceIntent = Intent(this, GamePlatformSyncService::class.java)
        // startService keeps the service running apart from the binding, so unbinding in onDestroy
        // does not by itself stop it.
        if (mGamePlatformSyncService == null) {
            startService(mGamePlatformSyncServiceIntent)
            mGamePlatformSyncServiceBound = bindService(mGamePlatformSyncServiceIntent, mGamePlatformSyncServiceConnection, BIND_AUTO_CREATE)
        }
    }

    /**
     * Indices 0 and 1 go to automatic adding with the same index. Indices 2 and 3 go to the
     * license-checked manual path with the index shifted down by two, so 3 becomes 1. Any other
     * index is ignored.
     */
    override fun addAutoIndexPicked(index: Int) {
        when (index) {
            0 -> showAddAuto(0)
            1 -> showAddAuto(1)
            2 -> checkPasswordLicenseAndShowAddManually(0)
            3 -> checkPasswordLicenseAndShowAddManually(1)
            else -> {}
        }
    }

    /**
     * Starts the whole value update for the given ids. The remaining steps run in callbacks, so
     * this method returns before any value changes.
     */
    protected fun updateGames(gameIds: TIntList) {
        mUpdateCancelled = false
        // Max progress starts at the number of requested ids and is lowered after filtering.
        val fragment = DeterminateProgressDialogFragment.newInstance(
            "Update PriceCharting Values",
            "Updating values from PriceCharting",
            "Preparing...",
            gameIds.size(),
            true,
            object : DeterminateProgressDialogFragment.OnCancelListener {
                // Before the sort finishes, the updater is still null, so the cancel is recorded
                // and checked once sorting ends.
                override fun onProgressFragmentCancel(fragment: DeterminateProgressDialogFragment) {
                    mUpdateCancelled = true
                    mGameValuesUpdater?.cancel()
                }
            }
        )
        fragment.show(supportFragmentManager, "tag")

        // The screen stays on for the whole update. The flag is cleared when the updater reports
        // its end, or when the update was cancelled before it started.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val sortOption = SortOptionProviderGames.SORT_OPTION_TITLE
        val sortSettings = SortSettings(false, false)
        // The sort by title, under the current license, sets the order in which the updater
        // receives the games.
        gameDatabase.sortCollectibleIds(
            gameIds,
            sortOption, true,
            sortSettings,
            iapHelperGames.license,
            object : Database.OnCollectibleIdSortListener {
                override fun willSortCollectibles() {
                    fragment.setMessage("Preparing...")
                }

                override fun didSortCollectibles(sortedCollectibles: List<PartialResult>) {
                    if (mUpdateCancelled) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        return
                    }
                    // Only games with a CLZ id can have their values updated
                    val filteredCollectibleIds = ArrayList<PartialResult>()
                    for (partialResult in sortedCollectibles) {
                        // The cast assumes the game database returns only PartialResultGame items;
                        // any other type throws ClassCastException.
                        val game = partialResult as PartialResultGame
                        // Blank ids and the literal "0" are both left out. For example, 5 ids with
                        // 2 blank and 1 equal to "0" leave 2, so maxProgress becomes 2.
                        if (game.clzId.isNotNullOrBlank() && game.clzId != "0") filteredCollectibleIds.add(partialResult)
                    }
                    fragment.maxProgress = filteredCollectibleIds.size
                    // filterIsInstance only narrows the type here, because every element already
                    // passed the cast above.
                    mGameValuesUpdater = GameValuesUpdater(
                        filteredCollectibleIds.filterIsInstance<PartialResultGame>(),
                        gameDatabase,
                        this@MainLayoutActivityGame,
                        iapHelperGames,
                        gamePrefs,
                        appConstants
                    )
                    mGameValuesUpdater?.listener = object : GameValuesUpdaterListener {
                        // i is written straight to the dialog's progress, so it uses the same
                        // scale as maxProgress.
                        override fun gameValuesUpdaterProgress(gameValuesUpdater: GameValuesUpdater, i: Int, message: String) {
                            fragment.progress = i
                            fragment.setMessage(message)
                        }

                        override fun gameValuesUpdaterDidStart(gameValuesUpdater: GameValuesUpdater) {}

                        // Cleanup runs first for every outcome, and the result then decides which
                        // dialog follows.
                        override fun gameValuesUpdaterDidEnd(gameValuesUpdater: GameValuesUpdater, result: Result, updates: List<GameValueUpdateResult>) {
                            fragment.dismissAllowingStateLoss()
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                            hideIndeterminateLoadingDialog()
                            invalidateDataSets()
                            endSelectionMode()
                            refreshAllFragments()

                            if (result.isError) {
                                // Codes 105 and 102 lead to the unlicensed alert, and 104 and 401
                                // lead to the invalid-password dialog. Any other error shows its
                                // own message.
                                if (result.code == 105 || result.code == 102) {
                                    showUnlicensedAlertForLicense(iapHelperGames.license)
                                } else if (result.code == 104 || result.code == 401) {
                                    accountLicenseUtil.showInvalidPasswordDialog()
                                } else {
                                    ThreeButtonDialogFragment.newInstance("Error", result.message).show(supportFragmentManager)
                                }
                            } else {
                                AnalyticsHelper.logEvent("update_values", null)
                                // An empty update list means nothing changed, so a success message
                                // is shown instead of a report.
                                if (updates.isEmpty()) {
                                    val subCollections = gameDatabase.helper.subCollections
                                    val filteredSubCollections = ArrayList<SubCollection>()
                                    // Sub-collections are matched on the current collection hash.
                                    // The type of the first match picks the noun, and "Game" is
                                    // kept when none match.
                                    for (subCollection in subCollections) {
                                        if (subCollection.hash == gamePrefs.currentCollectionHash) filteredSubCollections.add(subCollection)
                                    }

                                    var collectibleType = "Game"
                                    if (filteredSubCollections.isNotEmpty()) {
                                        when (filteredSubCollections[0].collectionType) {
                                            CollectionType.GAME -> collectibleType = "Game"
                                            CollectionType.TOYS_TO_LIFE -> collectibleType = "Toy"
                                            CollectionType.HARDWARE -> collectibleType = "Hardware Item"
                                            else -> collectibleType = "Item"
                                        }
                                    }

                                    // The plural depends on the updater's filtered list: exactly
                                    // one game gives "Game up to date", while zero or several give
                                    // "Games".
                                    ThreeButtonDialogFragment.newInstance(
                                        "Success",
                                        "${collectibleType}${if (gameValuesUpdater.gameIds.size == 1) "" else "s"} up to date. Nothing updated."
                                    ).show(supportFragmentManager)
                                } else {
                                    val oldValue = mOldCollectionTotalValue
                                    // It uses the same filter as the snapshot taken before the
                                    // update (in-collection statuses and the current collection
                                    // hash), so the two totals can be compared.
                                    val newValue = gameDatabase.getTotalValueInCollectionForFilter(DatabaseFilter(CollectionStatus.getCombinedInCollectionStatuses(), "", gamePrefs.currentCollectionHash, null))
                                    val xmlString = GameValueUpdateResult.exportToXml(updates, oldValue, newValue)
                                    val xmlFile = File(filePathHelperGames.lastUpdateValueReportXmlPath)
                                    // The previous report is removed first, so any file present
                                    // afterwards can only come from this write.
                                    xmlFile.delete()
                                    val xmlOutputFile = FileOutputStream(xmlFile)
                                    try {
                                        IOUtils.write(xmlString, xmlOutputFile)
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                        // When the write fails, the partial file is deleted, which
                                        // makes the exists check below show the error dialog.
                                        xmlFile.delete()
                                    }

                                    IOUtils.closeQuietly(xmlOutputFile)
                                    if (xmlFile.exists()) {
                                        showValueUpdateReport(false)
                                    } else {
                                        ThreeButtonDialogFragment.newInstance("Error", "Error while reading value update XML.").show(supportFragmentManager)
                                    }
                                }
                            }
                            // Cleared so that a later cancel does not reach a finished updater and
                            // the next run starts fresh.
                            mGameValuesUpdater = null
                        }
                    }

                    // The total is taken after the listener is set but before start, so it holds
                    // the values from before any update.
                    mOldCollectionTotalValue = gameDatabase.getTotalValueInCollectionForFilter(DatabaseFilter(CollectionStatus.getCombinedInCollectionStatuses(), "", gamePrefs.currentCollectionHash, null))
                    // Started in the activity's lifecycleScope, whose coroutines are cancelled
                    // when the activity is destroyed.
                    lifecycleScope.launch { mGameValuesUpdater?.start() }
                }
            }
        )
    }

    /**
     * Starts ValueUpdateReportActivityGames with a plain intent that carries no extras.
     */
    protected fun showValueUpdateReport(showHistory: Boolean) {
        val intent = Intent(this, ValueUpdateReportActivityGames::class.java)
        startActivity(intent)
    }

    /**
     * super.onDestroy runs first, and then the binding is released and the service reference
     * dropped.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Unbinding happens only while the binding is held.
        if (mGamePlatformSyncServiceBound) {
            unbindService(mGamePlatformSyncServiceConnection)
            // Resetting the flag stops a second call from unbinding twice, which would throw
            // IllegalArgumentException.
            mGamePlatformSyncServiceBound = false
            mGamePlatformSyncService = null
        }
    }

}
