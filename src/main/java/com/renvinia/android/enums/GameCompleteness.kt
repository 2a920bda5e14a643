/*
 * Defines completeness grades, each with a label, an integer code and a short label, and resolves
 * a grade from its code or its enum name.
 */
package com.renvinia.android.enums

enum class GameCompleteness(
    val displayName: String,
    val code: Int,
    val shortDisplayName: String
) {
    LOOSE("Loose", 0, "L"),
    CIB("CIB", 1, "C"),
    NEW("New", 2, "N"),
    NA("N/A", 3, ""),
    GRADED("Graded", 4, "G");
    companion object {
        /**
         * Gives the display order, with NA first, which differs from the declaration order.
         */
        val ordered = listOf(NA, LOOSE, CIB, NEW, GRADED)
        private val nameEnumMap = HashMap<String, GameCompleteness>()

        /**
         * Fills the name lookup once, when the companion object is initialised.
         */
        init {
            for (value in values()) {
                nameEnumMap[value.name] = value
            }
        }

        /**
         * Codes outside 0 to 4 give null.
         */
        fun getCompletenessForCode(code: Int): GameCompleteness? {
            return ordered.find { it.code == code }
        }

        fun getCompletenessForName(name: String?): GameCompleteness {
            val result = if (name != null) nameEnumMap[name] else null
            // A null or unknown name, such as lower-case "cib", falls back to CIB instead of
            // failing.
            return result ?: CIB
        }
    }
}
