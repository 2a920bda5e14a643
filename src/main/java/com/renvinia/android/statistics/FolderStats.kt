/*
 * Holds one folder's game value list together with counts and total values for games, hardware and
 * ttl.
 */
package com.renvinia.android.statistics

import com.renvinia.android.database.GameValueInfo

internal class FolderStats(
        val name: String,
        val gameInfo: List<GameValueInfo>,
        val numGame: Int, val numHardware: Int,
        val gameTotalValue: Int, val hardwareTotalValue: Int,
        val numTtl: Int, val ttlTotalValue: Int) {

    /**
     * Computed once, on first read; true only when numGame is at least 1.
     */
    val hasGames: Boolean by lazy {
        numGame > 0
    }
}
