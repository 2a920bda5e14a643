/*
 * Runs the games-specific startup maintenance. It decides whether maintenance is needed and, if
 * so, applies one-time migrations keyed on stored flags and on the version code of the last run.
 * needsMaintenance and performMaintenanceTasks test the same conditions, so a check added to one
 * usually needs the same check in the other. The activity reads settings through the inherited
 * mPrefs and through its own prefs, which onCreate fills before the base class starts. It also
 * defines the default multi-level folder combinations.
 */
package com.renvinia.android.activity

import android.os.Bundle
import android.os.Handler
import com.renvinia.android.CLZApplication
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.FolderProviderGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.TemplateProvider
import com.renvinia.android.folder.Folder
import com.renvinia.android.util.addMultiLevelFoldersSet
import com.renvinia.android.util.removeMultiLevelFolderSetContaining

class PreMaintenanceActivityGames : PreMaintenanceActivity() {

    /**
     * Games-specific settings; lateinit, so reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prefs: GamePrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        val application = application
        // When the application object is not a CLZApplication, the activity finishes at once and a
        // posted task stops the process, so nothing below runs.
        if (application !is CLZApplication) {
            Handler().post {
                System.exit(0)
                throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
            }
            finish()
            return
        }

        // Assigned before super.onCreate so that prefs is already set for any override reached
        // from the base class's startup.
        prefs = CLZApplicationGames.getInstance().prefs

        super.onCreate(savedInstanceState)
    }

    override fun getMainLayoutActivityClass(): Class<out MainLayoutActivity> {
        return MainGame::class.java
    }

    override fun needsMaintenance(): Boolean {
        val lastRunVersionCode = mPrefs.lastRunVersionCode
        // The checks are joined with the non-short-circuit or, so every one of them is evaluated.
        // A lastRunVersionCode of zero or below satisfies none of the three version checks.
        return super.needsMaintenance() or
                mDatabase.needsUpgrade() or
                !mPrefs.didSearchV2Conversion() or
                !mPrefs.didRemoveOldTemplates() or
                (lastRunVersionCode > 0 && lastRunVersionCode < 70101) or
                (lastRunVersionCode > 0 && lastRunVersionCode <= 70503) or
                (lastRunVersionCode > 0 && lastRunVersionCode <= 1000021)
    }

    override fun performQuickMigrations() {

    }

    override fun performMaintenanceTasks() {
        super.performMaintenanceTasks()

        setProgressMode(PreMaintenanceActivity.ProgressMode.INDETERMINATE)

        mDatabase.getTotalNumberOfCollectibles()

        if (!mPrefs.didSearchV2Conversion() || !mPrefs.didMovePlotNoteToSearchFields()) {
            doUpdateSearchFields()
        }

        // Old template ids 1 and 4 map to CLEAR_DARK and 3 maps to CLEAR_LIGHT; any other id is
        // kept. The flag is set either way, so this step runs once.
        if (!mPrefs.didRemoveOldTemplates()) {
            val templateId = mPrefs.templateId
            when (templateId) {
                1 -> mPrefs.setTemplate(TemplateProvider.CLEAR_DARK)
                3 -> mPrefs.setTemplate(TemplateProvider.CLEAR_LIGHT)
                4 -> mPrefs.setTemplate(TemplateProvider.CLEAR_DARK)
            }
            mPrefs.setDidRemoveOldTemplates(true)
        }

        val lastRunVersionCode = mPrefs.lastRunVersionCode
        if (lastRunVersionCode > 0 && lastRunVersionCode < 70101) {
            mPrefs.alwaysShowPreFill = true
        }

        // The single old saved folder becomes the whole selection, e.g. a saved folder F gives
        // [F]; with none saved the selection is cleared.
        if (lastRunVersionCode > 0 && lastRunVersionCode <= 70503) {
            val folder = prefs.oldSavedFolder
            if (folder != null) {
                prefs.setSelectedFolders(listOf<Folder>(folder))
            } else {
                prefs.setSelectedFolders(emptyList())
            }
        }

        // The version thresholds nest, so a last run of 70000 passes all three version steps in
        // this order. This step turns on the collections bar and drops every multi-level folder
        // set and favorite built on the itemtype or device folders.
        if (lastRunVersionCode > 0 && lastRunVersionCode <= 1000021) {
            prefs.showCollectionsBar = true
            prefs.removeMultiLevelFolderSetContaining("itemtype")
            prefs.removeFromFolderFavorites("itemtype")
            prefs.removeMultiLevelFolderSetContaining("device")
            prefs.removeFromFolderFavorites("device")
        }
    }

    /**
     * Adds five default folder hierarchies, each given as an ordered list of folder identifiers
     * from outer to inner level; three of them start with platform.
     */
    override fun applyDefaultMultiLevelFolderSets() {
        prefs.addMultiLevelFoldersSet(listOf<String>(FolderProviderGames.platformFolder.folderIdentifier, FolderProviderGames.completenessFolder.folderIdentifier))
        prefs.addMultiLevelFoldersSet(listOf<String>(FolderProviderGames.platformFolder.folderIdentifier, FolderProviderGames.genreFolder.folderIdentifier))
        prefs.addMultiLevelFoldersSet(listOf<String>(FolderProviderGames.publisherFolder.folderIdentifier, FolderProviderGames.releaseYearFolder.folderIdentifier))
        prefs.addMultiLevelFoldersSet(listOf<String>(FolderProviderGames.purchaseYearFolder.folderIdentifier, FolderProviderGames.storeFolder.folderIdentifier))
        prefs.addMultiLevelFoldersSet(listOf<String>(FolderProviderGames.platformFolder.folderIdentifier, FolderProviderGames.genreFolder.folderIdentifier, FolderProviderGames.completedFolder.folderIdentifier))
    }

}
