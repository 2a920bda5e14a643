/*
 * Builds the full-screen list of HARDWARE items in the current filter, ordered by the date-added
 * sort option. Partial results for the filtered ids are loaded, reduced to hardware entries and
 * sorted again with the same option. It uses database, databaseFilter, sortOptionProvider and
 * iapHelper inherited from GameListDateStatisticsActivity.
 */
package com.renvinia.android.statistics

import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.sorting.SortSettings

class RecentHardwarePurchaseStatisticsActivity : GameListDateStatisticsActivity() {
    override fun getPartialResults(): List<PartialResultGame> {
        val collectibleIdsForFilter = database.getCollectibleIdsForFilter(databaseFilter)
        // A result that is not a List becomes empty, so the screen then shows no rows.
        val unsortedResults = database.getPartialResultsForCollectibleIds(collectibleIdsForFilter, sortOptionProvider.dateAddedSortOption, iapHelper.license) as? List<PartialResultGame> ?: emptyList()

        val filteredResults = unsortedResults.filter{
            it.gameItemType == GameItemType.HARDWARE
        }

        // Runs the second sort over the hardware subset only; a null or non-List result yields an
        // empty list.
        return database.sortCollectiblesSync(filteredResults, sortOptionProvider.dateAddedSortOption, false, SortSettings(false, false)).partialResults as? List<PartialResultGame> ?: emptyList()
    }

    override fun getToolbarTitle(): String {
        return "Most recent hardware additions"
    }
}
