/*
 * Builds the full-screen list of toys-to-life items in the current filter, ranked by the current
 * value sort option. getPartialResults loads partial results for the ids matching databaseFilter
 * and keeps only TOYS_TO_LIFE entries. It then sorts them again with the same option, using
 * members inherited from GameListValueStatisticsActivity.
 */
package com.renvinia.android.statistics

import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.sorting.SortSettings

class MostValuableTtlStatisticsActivity : GameListValueStatisticsActivity() {

    override fun getToolbarTitle(): String {
        return "Most valuable toys"
    }

    override fun getPartialResults(): List<PartialResultGame> {
        val collectibleIdsForFilter = database.getCollectibleIdsForFilter(databaseFilter)

        // If the query does not return a List, the result becomes empty, and the screen gets no
        // rows.
        val partialResultsForCollectibleIds = database.getPartialResultsForCollectibleIds(
            collectibleIdsForFilter,
            sortOptionProvider.currentValueSortOption,
            iapHelper.license
        ) as? List<PartialResultGame> ?: emptyList()

        // Identity comparison is enough because GameItemType constants are single instances.
        val filteredPartialResults = partialResultsForCollectibleIds.filter {
            it.gameItemType === GameItemType.TOYS_TO_LIFE
        }

        // Resort the filtered toy list for the statistics screen.
        return database.sortCollectiblesSync(
            filteredPartialResults,
            sortOptionProvider.currentValueSortOption,
            false,
            SortSettings(false, false)
        ).partialResults as? List<PartialResultGame> ?: listOf()
    }
}
