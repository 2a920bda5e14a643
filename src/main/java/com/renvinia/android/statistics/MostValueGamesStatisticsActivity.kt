/*
 * Builds the full-screen list of items of type GAME in the current filter, ranked by the current
 * value sort option. getPartialResults fetches partial results for the filtered ids under the
 * current license and keeps only GAME entries. It sorts them again with the same option; database,
 * databaseFilter and sortOptionProvider come from GameListValueStatisticsActivity.
 */
package com.renvinia.android.statistics

import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.sorting.SortSettings

class MostValueGamesStatisticsActivity : GameListValueStatisticsActivity() {

    override fun getToolbarTitle(): String {
        return "Most valuable games"
    }

    override fun getPartialResults(): List<PartialResultGame> {
        val collectibleIdsForFilter = database.getCollectibleIdsForFilter(databaseFilter)

        // A non-List result falls back to empty, so the filter and sort run on nothing.
        val partialResultsForCollectibleIds =
            database.getPartialResultsForCollectibleIds(
                collectibleIdsForFilter,
                sortOptionProvider.currentValueSortOption,
                iapHelper.license
            ) as? List<PartialResultGame> ?: emptyList()

        // The first sort ran over every item type; only GAME entries are kept here.
        val games = partialResultsForCollectibleIds.filter {
            it.gameItemType === GameItemType.GAME
        }

        // Resort the filtered game list for the statistics screen.
        return database.sortCollectiblesSync(
            games,
            sortOptionProvider.currentValueSortOption,
            false,
            SortSettings(false, false)
        ).partialResults as? List<PartialResultGame> ?: emptyList()
    }

}
