/*
 * Defines the three item kinds, each with an id and singular and plural labels, and resolves a
 * kind from its id or its name, with GAME as the default.
 */
package com.renvinia.android.enums

enum class GameItemType private constructor(
    val id: Int,
    val displayName: String,
    val displayNamePlural: String
) {
    GAME(0, "Game", "Games"),
    HARDWARE(1, "Hardware", "Hardware"),
    TOYS_TO_LIFE(2, "Toy", "Toys");

    /**
     * Sorting follows the id, so GAME, HARDWARE and TOYS_TO_LIFE sort as 0, 1 and 2.
     */
    val sortOrder = id
    companion object {
        private val stringMap = mapOf(
                "GAME" to GAME,
                "HARDWARE" to HARDWARE,
                "TOYS_TO_LIFE" to TOYS_TO_LIFE
        )

        /**
         * Unknown ids, such as 5, fall back to GAME instead of failing.
         */
        @JvmStatic fun getGameItemTypeForId(id: Int): GameItemType {
            return entries.find { it.id == id } ?: GAME
        }

        /**
         * The match is case-sensitive, so both null and "game" give GAME through the fallback.
         */
        @JvmStatic fun getGameItemTypeForName(name: String?): GameItemType {
            return stringMap[name] ?: GAME
        }
    }
}
