/*
 * Turns a filtered collection of collectibles into chart-ready statistics: counts, value totals in
 * cents, purchase-price totals, bar values, pie slices and ranked lists. initialize must finish
 * first, because every property here reads its results. It loads the matching ids once, fetches
 * value rows for them, indexes those rows by id, and then groups the same ids six ways into
 * FolderStats lists. The lazy properties then fold over the value rows or over those FolderStats
 * lists. Each lazy property is computed on first read and cached after that.
 */
package com.renvinia.android.statistics

import com.renvinia.android.FolderProviderGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.database.getGameValueInfo
import com.renvinia.android.database.getRecentPurchases
import com.renvinia.android.database.GameValueInfo
import com.renvinia.android.entity.Game
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.folder.Folder
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.view.HorizontalBarGraphicValue
import com.github.mikephil.charting.data.PieEntry

internal class GameStatisticsHelper(
    val database: GameDatabase,
    val databaseFilter: DatabaseFilter,
    val prefs: GamePrefs
) {
    /**
     * Per-folder statistics for the platform grouping, in the order the folder provider returned
     * its folder items. It is set by initialize and read by the platform bar charts and the
     * most-valuable lists.
     */
    lateinit var platformFolder: List<FolderStats>
    lateinit var releaseYearFolderStats: List<FolderStats>
    lateinit var genreFolderStats: List<FolderStats>
    lateinit var completedStats: List<FolderStats>
    lateinit var completenessStats: List<FolderStats>
    lateinit var ttlTypeStats: List<FolderStats>

    /**
     * Holds the value rows for every collectible that matches databaseFilter. Every top-level
     * total folds over this list, so reading any of them before initialize has set it throws the
     * lateinit access exception.
     */
    private lateinit var gameInfoList: List<GameValueInfo>
    /**
     * Id lookup filled from gameInfoList during initialize. getFolderStats resolves folder members
     * only through this map, so the map must be populated before the first grouping is built. If
     * an id appears twice, the later row wins.
     */
    private var gameInfoMap: HashMap<Int, GameValueInfo> = HashMap()

    /**
     * Like every lazy value below, this is computed once and then cached. Calling initialize again
     * after a read does not refresh it.
     */
    val hasGames: Boolean by lazy { gameInfoList.any { it.gameItemType == GameItemType.GAME } }
    val hasHardware: Boolean by lazy { gameInfoList.any { it.gameItemType == GameItemType.HARDWARE } }
    val hasToysToLife: Boolean by lazy { gameInfoList.any { it.gameItemType == GameItemType.TOYS_TO_LIFE } }

    /**
     * Counts units, not rows: a GAME row with quantity 3 adds 3.
     */
    val totalGames: Int by lazy { 
        gameInfoList.fold(0) { acc, info -> if (info.gameItemType == GameItemType.GAME) acc + info.quantity else acc }
    }
    /**
     * Value totals are per-unit valueCents times quantity, in cents. For example, 2 copies at 1250
     * add 2500.
     */
    val totalGameValue: Int by lazy {
        gameInfoList.fold(0) { acc, info -> if (info.gameItemType == GameItemType.GAME) acc + info.valueCents * info.quantity else acc }
    }
    val totalHardwareValue: Int by lazy {
        gameInfoList.fold(0) { acc, info -> if (info.gameItemType == GameItemType.HARDWARE) acc + info.valueCents * info.quantity else acc }
    }
    val totalTtlValue: Int by lazy {
        gameInfoList.fold(0) { acc, info -> if (info.gameItemType == GameItemType.TOYS_TO_LIFE) acc + info.valueCents * info.quantity else acc }
    }

    /**
     * Sums rows of every item type, so it can exceed the sum of the three per-type totals if rows
     * of any other item type are present.
     */
    val totalValue: Int by lazy {
        gameInfoList.fold(0) { acc, info -> acc + info.valueCents * info.quantity }
    }
    val totalHardwareItems: Int by lazy {
        gameInfoList.fold(0) { acc, info -> if (info.gameItemType == GameItemType.HARDWARE) acc + info.quantity else acc }
    }
    val totalTtlItems: Int by lazy {
        gameInfoList.fold(0) { acc, info -> if (info.gameItemType == GameItemType.TOYS_TO_LIFE) acc + info.quantity else acc }
    }

    /**
     * Rows whose purchase price is not positive are skipped completely, so both the cent total and
     * the unit count cover only priced units. For example, quantity 2 at 1500 plus one unpriced
     * row gives TotalValue(3000, 2).
     */
    val totalGamePurchasePrice: TotalValue by lazy {
        var totalCents = 0
        var num = 0
        gameInfoList.forEach { i ->
            if (i.gameItemType == GameItemType.GAME && i.purchasePriceCents > 0) {
                totalCents += i.quantity * i.purchasePriceCents
                num += i.quantity
            }
        }
        TotalValue(totalCents, num)
    }
    val totalHardwarePurchasePrice: TotalValue by lazy {
        var totalCents = 0
        var num = 0
        gameInfoList.forEach { i ->
            if (i.gameItemType == GameItemType.HARDWARE && i.purchasePriceCents > 0) {
                totalCents += i.quantity * i.purchasePriceCents
                num += i.quantity
            }
        }
        TotalValue(totalCents, num)
    }
    val totalTtlPurchasePrice: TotalValue by lazy {
        var totalCents = 0
        var num = 0
        gameInfoList.forEach { i ->
            if (i.gameItemType == GameItemType.TOYS_TO_LIFE && i.purchasePriceCents > 0) {
                totalCents += i.quantity * i.purchasePriceCents
                num += i.quantity
            }
        }
        TotalValue(totalCents, num)
    }

    /**
     * Ordered by game count, largest first. Folders with zero games stay in, unlike in the value
     * charts below.
     */
    val platformMostGames: List<HorizontalBarGraphicValue> by lazy {
        platformFolder.sortedByDescending { it.numGame }.map {
            HorizontalBarGraphicValue(it.numGame, "${it.numGame}", it.name)
        }
    }

    /**
     * Drops folders whose game value is not positive and orders the rest by value, largest first.
     * If the currency formatter returns null, the bar label falls back to an empty string.
     */
    val gameValueByPlatform: List<HorizontalBarGraphicValue> by lazy {
        platformFolder.mapNotNull {
            if (it.gameTotalValue > 0) {
                HorizontalBarGraphicValue(it.gameTotalValue, PriceStringUtils.toPriceStringWithCurrency(it.gameTotalValue, prefs.currentClzCurrency) ?: "", it.name)
            } else {
                null
            }
        }.sortedByDescending { it.value }
    }

    val hardwareValueByPlatform: List<HorizontalBarGraphicValue> by lazy {
        platformFolder.mapNotNull {
            if (it.hardwareTotalValue > 0) {
                HorizontalBarGraphicValue(it.hardwareTotalValue, PriceStringUtils.toPriceStringWithCurrency(it.hardwareTotalValue, prefs.currentClzCurrency) ?: "", it.name)
            } else {
                null
            }
        }.sortedByDescending { it.value }
    }

    /**
     * Same shape as platformMostGames but over release-year folders, so the bars run by count, not
     * by year.
     */
    val gamesByReleaseYear: List<HorizontalBarGraphicValue> by lazy {
        releaseYearFolderStats.sortedByDescending { it.numGame }.map {
            HorizontalBarGraphicValue(it.numGame, "${it.numGame}", it.name)
        }
    }

    val gamesByGenre: List<HorizontalBarGraphicValue> by lazy {
        getHorizontalBarEntriesForFolderStats(genreFolderStats)
    }

    /**
     * Only GAME rows count here. LOOSE rows are split four ways by hasBox and hasManual, using
     * explicit == true and == false checks, so each loose row lands in at most one of the four
     * loose buckets. Every other completeness value gets a single slice. Slices with zero units
     * are removed and the rest are sorted largest first, so label order varies with the data.
     */
    val gamesByCompleteness: List<PieEntry> by lazy {
        val games = gameInfoList.filter { it.gameItemType == GameItemType.GAME }

        val g_loose = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.LOOSE && g.hasBox == false && g.hasManual == false) acc + g.quantity else acc }
        val g_loose_box = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.LOOSE && g.hasBox == true && g.hasManual == false) acc + g.quantity else acc }
        val g_loose_manual = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.LOOSE && g.hasBox == false && g.hasManual == true) acc + g.quantity else acc }
        val g_loose_box_manual = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.LOOSE && g.hasBox == true && g.hasManual == true) acc + g.quantity else acc }
        val g_cib = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.CIB) acc + g.quantity else acc }
        val g_new = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.NEW) acc + g.quantity else acc }
        val g_na = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.NA) acc + g.quantity else acc }
        val g_graded = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.GRADED) acc + g.quantity else acc }

        listOf(
            PieEntry(g_loose.toFloat(), "Loose"),
            PieEntry(g_loose_box.toFloat(), "Loose + Box"),
            PieEntry(g_loose_manual.toFloat(), "Loose + Manual"),
            PieEntry(g_loose_box_manual.toFloat(), "Loose + Box + Manual"),
            PieEntry(g_cib.toFloat(), "CIB"),
            PieEntry(g_new.toFloat(), "New"),
            PieEntry(g_na.toFloat(), "N/A"),
            PieEntry(g_graded.toFloat(), "Graded")
        ).filter { it.value > 0f }.sortedByDescending { it.value }
    }

    /**
     * Uses the top-five-plus-Other pie, in which the folder named "[None]" never appears.
     */
    val gamesByCompleted: List<PieEntry> by lazy {
        getPieEntriesForFolderStats(completedStats)
    }

    /**
     * Same buckets as gamesByCompleteness, but each bucket sums valueRegardingQuantity instead of
     * quantity, so slice sizes are value totals.
     */
    val valueByCompleteness: List<PieEntry> by lazy {
        val games = gameInfoList.filter { it.gameItemType == GameItemType.GAME }

        val g_loose = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.LOOSE && g.hasBox == false && g.hasManual == false) acc + g.valueRegardingQuantity else acc }
        val g_loose_box = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.LOOSE && g.hasBox == true && g.hasManual == false) acc + g.valueRegardingQuantity else acc }
        val g_loose_manual = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.LOOSE && g.hasBox == false && g.hasManual == true) acc + g.valueRegardingQuantity else acc }
        val g_loose_box_manual = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.LOOSE && g.hasBox == true && g.hasManual == true) acc + g.valueRegardingQuantity else acc }
        val g_cib = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.CIB) acc + g.valueRegardingQuantity else acc }
        val g_new = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.NEW) acc + g.valueRegardingQuantity else acc }
        val g_na = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.NA) acc + g.valueRegardingQuantity else acc }
        val g_graded = games.fold(0) { acc, g -> if (g.completeness == GameCompleteness.GRADED) acc + g.valueRegardingQuantity else acc }

        listOf(
            PieEntry(g_loose.toFloat(), "Loose"),
            PieEntry(g_loose_box.toFloat(), "Loose + Box"),
            PieEntry(g_loose_manual.toFloat(), "Loose + Manual"),
            PieEntry(g_loose_box_manual.toFloat(), "Loose + Box + Manual"),
            PieEntry(g_cib.toFloat(), "CIB"),
            PieEntry(g_new.toFloat(), "New"),
            PieEntry(g_na.toFloat(), "N/A"),
            PieEntry(g_graded.toFloat(), "Graded")
        ).filter { it.value > 0f }.sortedByDescending { it.value }
    }

    /**
     * Ranks by per-unit valueCents, not by value times quantity. Rows come through the platform
     * folders, so an id listed under more than one platform appears once per folder, and an id in
     * no platform folder is absent. Each row costs one database lookup, and the result is cast to
     * Game, which throws if another collectible type comes back.
     */
    val mostValuableGames: List<Game> by lazy {
        platformFolder
            .flatMap { it.gameInfo.filter { it.gameItemType == GameItemType.GAME } }
            .filter { it.valueCents > 0 }
            .sortedByDescending { it.valueCents }
            .map { database.getCollectible(it.id) as Game }
    }
    val mostValuableHardwareItems: List<Game> by lazy {
        platformFolder
            .flatMap { it.gameInfo.filter { it.gameItemType == GameItemType.HARDWARE } }
            .filter { it.valueCents > 0 }
            .sortedByDescending { it.valueCents }
            .map { database.getCollectible(it.id) as Game }
    }
    val mostValuableTtl: List<Game> by lazy {
        platformFolder
            .flatMap { it.gameInfo.filter { it.gameItemType == GameItemType.TOYS_TO_LIFE } }
            .filter { it.valueCents > 0 }
            .sortedByDescending { it.valueCents }
            .map { database.getCollectible(it.id) as Game }
    }

    /**
     * Counts units, not rows, among GAME rows with a positive valueCents.
     */
    val numGamesWithValue: Int by lazy {
        gameInfoList.fold(0) { acc, info -> if (info.gameItemType == GameItemType.GAME && info.valueCents > 0) acc + info.quantity else acc }
    }
    val numHardwareWithValue: Int by lazy {
        gameInfoList.fold(0) { acc, info -> if (info.gameItemType == GameItemType.HARDWARE && info.valueCents > 0) acc + info.quantity else acc }
    }
    val numTtlWithValue: Int by lazy {
        gameInfoList.fold(0) { acc, info -> if (info.gameItemType == GameItemType.TOYS_TO_LIFE && info.valueCents > 0) acc + info.quantity else acc }
    }

    /**
     * Loads the filtered ids once and builds gameInfoList and then gameInfoMap from them. It then
     * asks each of the six folder providers to group those same ids and turns each grouping into
     * FolderStats. The map has to exist before the first getFolderStats call, because that
     * function sees only ids present in it.
     */
    suspend fun initialize() {
        val gameIdsWithFilter = database.getCollectibleIdsForFilter(databaseFilter)

        gameInfoList = database.getGameValueInfo(gameIdsWithFilter)

        gameInfoList.forEach { gameInfoMap[it.id] = it }

        // Each grouping below reuses gameIdsWithFilter, so every folder statistic describes the
        // same filtered set as the top-level totals.
        val folderProvider = FolderProviderGames.platformFolder
        val datasetForPlatform = folderProvider.getFolderItemDataSetForCollectibleIds(database, false, gameIdsWithFilter)
        platformFolder = getFolderStats(datasetForPlatform)

        val folderProviderReleaseYear = FolderProviderGames.releaseYearFolder
        val datasetForReleaseYear = folderProviderReleaseYear.getFolderItemDataSetForCollectibleIds(database, false, gameIdsWithFilter)
        releaseYearFolderStats = getFolderStats(datasetForReleaseYear)

        val folderProviderGenre = FolderProviderGames.genreFolder
        val datasetForGenres = folderProviderGenre.getFolderItemDataSetForCollectibleIds(database, false, gameIdsWithFilter)
        genreFolderStats = getFolderStats(datasetForGenres)

        val folderProviderCompleteness = FolderProviderGames.completenessFolder
        val datasetForCompleteness = folderProviderCompleteness.getFolderItemDataSetForCollectibleIds(database, false, gameIdsWithFilter)
        completenessStats = getFolderStats(datasetForCompleteness)

        val folderProviderCompleted = FolderProviderGames.completedFolder
        val datasetForCompleted = folderProviderCompleted.getFolderItemDataSetForCollectibleIds(database, false, gameIdsWithFilter)
        completedStats = getFolderStats(datasetForCompleted)

        // Stored in ttlTypeStats, which is what ttlByType charts.
        val folderProviderType = FolderProviderGames.typeFolder
        val datasetForType = folderProviderType.getFolderItemDataSetForCollectibleIds(database, false, gameIdsWithFilter)
        ttlTypeStats = getFolderStats(datasetForType)
    }

    /**
     * Each call asks the database helper for at most five recent purchases of one item type, under
     * the same filter as the statistics.
     */
    suspend fun recentGamePurchases() = database.helper.getRecentPurchases(GameItemType.GAME, databaseFilter, 5)
    suspend fun recentHardwarePurchases() = database.helper.getRecentPurchases(GameItemType.HARDWARE, databaseFilter, 5)
    suspend fun recentTtlPurchases() = database.helper.getRecentPurchases(GameItemType.TOYS_TO_LIFE, databaseFilter, 5)

    /**
     * Builds one FolderStats per folder item, keeping dataset order. Member ids with no row in
     * gameInfoMap are skipped silently, so a folder can end up with an empty info list and
     * all-zero figures.
     */
    private fun getFolderStats(folderItemDataSet: Folder.FolderDataSet): List<FolderStats> {
        val folderStats = ArrayList<FolderStats>()

        folderItemDataSet.folderItems.forEach { folderItem ->
            val infoList = ArrayList<GameValueInfo>()

            val iterator = folderItem.collectibleIds.iterator()
            while (iterator.hasNext()) {
                val gameId = iterator.next()
                gameInfoMap[gameId]?.let { info ->
                    infoList.add(info)
                }
            }

            // Quantities count units. The value figures add valueRegardingQuantity per row and do
            // no multiplication here. Rows of any other item type add to none of the six figures.
            val gameQuantity = infoList.fold(0) { acc, i -> if (i.gameItemType == GameItemType.GAME) acc + i.quantity else acc }
            val hardwareQuantity = infoList.fold(0) { acc, i -> if (i.gameItemType == GameItemType.HARDWARE) acc + i.quantity else acc }
            val gameValue = infoList.fold(0) { acc, i -> if (i.gameItemType == GameItemType.GAME) acc + i.valueRegardingQuantity else acc }
            val hardwareValue = infoList.fold(0) { acc, i -> if (i.gameItemType == GameItemType.HARDWARE) acc + i.valueRegardingQuantity else acc }
            val ttlQuantity = infoList.fold(0) { acc, i -> if (i.gameItemType == GameItemType.TOYS_TO_LIFE) acc + i.quantity else acc }
            val ttlValue = infoList.fold(0) { acc, i -> if (i.gameItemType == GameItemType.TOYS_TO_LIFE) acc + i.valueRegardingQuantity else acc }

            // A folder item with a null display name gets an empty string as its name.
            folderStats.add(FolderStats(folderItem.displayName ?: "", infoList, gameQuantity, hardwareQuantity, gameValue, hardwareValue, ttlQuantity, ttlValue))
        }

        return folderStats
    }
    /**
     * Unlike the other pies, this one keeps zero-count slices; it only sorts by toys-to-life
     * count, largest first.
     */
    val ttlByType: List<PieEntry> by lazy {
        ttlTypeStats.map { folderStats ->
            PieEntry(folderStats.numTtl.toFloat(), folderStats.name)
        }.sortedByDescending { it.value }
    }

    companion object {
        /**
         * Sorts by game count, largest first, and maps each folder to a bar labelled with that
         * count. Zero-count folders are kept.
         */
        private fun getHorizontalBarEntriesForFolderStats(folderStats: List<FolderStats>): List<HorizontalBarGraphicValue> {
            val values = folderStats.sortedByDescending { it.numGame }

            val barEntries = ArrayList<HorizontalBarGraphicValue>()
            values.forEach { folderValue ->
                barEntries.add(HorizontalBarGraphicValue(folderValue.numGame, "${folderValue.numGame}", folderValue.name))
            }
            return barEntries
        }

        // Top five folders get their own slice, the remainder is summed into "Other"
        private fun getPieEntriesForFolderStats(folderStats: List<FolderStats>): List<PieEntry> {
            // Zero-count folders are removed first, and "[None]" is removed after sorting, so it
            // can never take one of the five named slices. For example, counts 10, 8, 6, 5, 4, 3,
            // 2 give five slices plus an Other slice of 5.
            val values = folderStats.filter { it.numGame > 0 }.sortedByDescending { it.numGame }.filterNot { it.name == "[None]" }

            return ArrayList<PieEntry>().apply {
                values.take(5).forEach { folderValue ->
                    add(PieEntry(folderValue.numGame.toFloat(), folderValue.name))
                }
                // takeLast(size - 5) is every folder after the first five. With five or fewer
                // folders, no Other slice is added.
                if (values.size > 5) {
                    val otherTotal = values.takeLast(values.size - 5).fold(0) { acc, folderValue ->
                        acc + folderValue.numGame
                    }
                    add(PieEntry(otherTotal.toFloat(), "Other"))
                }
            }.toList()
        }
    }
}
