/*
 * Lists the three collection kinds, each with a drawable icon, a default collection name and an
 * integer id that fromConnectId uses for reverse lookup.
 */
package com.renvinia.android.enums

import com.renvinia.javamobile.android.games.R

enum class CollectionType(
    val resourceId: Int,
    val defaultCollectionName: String,
    val connectCollectionId: Int
) {
    GAME(
        R.drawable.ic_collectiontype_game24,
        "Games",
        0
    ),
    HARDWARE(
        R.drawable.ic_collectiontype_hardware24,
        "Hardware",
        1
    ),
    TOYS_TO_LIFE(
        R.drawable.ic_collectiontype_ttl24,
        "Toys",
        2
    );
    companion object {
        /**
         * Scans every value in turn, and an unmatched id such as 3 throws an Error instead of
         * returning null.
         */
        fun fromConnectId(collectionId: Int): CollectionType {
            return values().find { it.connectCollectionId == collectionId }
                ?: throw java.lang.Error("Unknown collection type: $collectionId")
        }
    }
}
