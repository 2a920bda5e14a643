/*
 * Formats counts of games, hardware and toys into one summary line. Parts whose count is zero or
 * negative are left out, and the remaining parts are joined with slashes.
 */
package com.renvinia.android.database

class GameHardwareNumResult(
    private val numGames: Int,
    private val numHardware: Int,
    private val numTtl: Int
) {

    fun getSummaryString(): String {
        val games: String? = when {
            numGames == 1 -> { "1 game" }
            numGames > 1 -> { "$numGames games" }
            else -> { null }
        }

        val hardware: String? = when {
            // Hardware uses the same wording for one item and for many.
            numHardware > 0 -> { "$numHardware hardware" }
            else -> { null }
        }

        val ttl: String? = when {
            numTtl == 1 -> { "1 Toy" }
            numTtl > 1 -> { "$numTtl Toys" }
            else -> { null }
        }

        // For example, counts 1, 0 and 3 give "1 game / 3 Toys"; when all counts are zero the
        // result is an empty string.
        return listOfNotNull(games, hardware, ttl).joinToString(" / ")
    }
}
