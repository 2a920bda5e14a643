/*
 * Splits the local game database into collections only after confirming that it matches the cloud.
 * It fetches the fast sync state and requires that state to be analysed as OK against the stored
 * user, update and clear counts. It also requires that no dirty or deleted records are pending.
 * Each check returns its own Result on failure, in that order. Only a successful split changes
 * preferences.
 */
package com.renvinia.android.database

import android.content.Context
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.NetworkResult
import com.renvinia.android.service.CloudSyncService
import com.renvinia.android.sync.SyncParametersProvider

class DatabaseSplitter {
    companion object {
        suspend fun splitDatabase(
            context: Context,
            games: AppConstantsGames,
            prefs: GamePrefs,
            database: GameDatabase,
        ): Result {
            val applicationName = games.connectUtilAppName
            val syncParameters = SyncParametersProvider.getSyncParameters(context, prefs, games);
            val syncStateData = CloudSyncService.getFastSyncState(context, applicationName, prefs, syncParameters);
            // A failed sync-state request stops here, before any analysis.
            if (syncStateData.response.isError) {
                return Result.ERROR_WHILE_SYNC_STATE
            }

            val syncState = CloudSyncService.getSyncStateAnalysis(prefs.lastSyncedUserID, prefs.lastUpdateCount, prefs.lastClearCount, syncStateData);
            if (syncState != CloudSyncService.SyncState.OK) {
                return Result.ERROR_SYNC_ANALYSIS
            }

            val dirtyGUIDsLength = database.dirtyGUIDs.size
            val removedGUIDsLength = database.deletedGUIDs.size

            // The local update count must equal the server's exactly, with no unsynced changes;
            // for example, 2 dirty plus 0 deleted gives ERROR_OUT_OF_SYNC.
            if (syncStateData.updateCount != prefs.lastUpdateCount
                || dirtyGUIDsLength + removedGUIDsLength != 0
            ) {
                return Result.ERROR_OUT_OF_SYNC
            }

            val db = database.helper
            when (db.splitCollections()) {
                is NetworkResult.Success -> {
                    // After a successful split, the collections bar is turned on and auto sync is
                    // turned off; on error the prefs stay untouched.
                    prefs.showCollectionsBar = true
                    prefs.autoSyncEnabled = false
                    return Result.SUCCESS
                }
                is NetworkResult.Error -> {
                    return Result.ERROR_DURING_SPLIT
                }
            }
        }

    }

    /**
     * Each value names the step where the split stopped, or SUCCESS.
     */
    enum class Result {
        SUCCESS,
        ERROR_WHILE_SYNC_STATE,
        ERROR_OUT_OF_SYNC,
        ERROR_SYNC_ANALYSIS,
        ERROR_DURING_SPLIT
    }
}
