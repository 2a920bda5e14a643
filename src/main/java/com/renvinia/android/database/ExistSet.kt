/*
 * Indexes entries by clzId, mapping each id to the set of collection statuses seen for it. The map
 * is filled from the list at construction and can be extended later. Lookups answer whether an id
 * is owned and which single status to display.
 */
package com.renvinia.android.database

import com.renvinia.android.enums.CollectionStatus

class ExistSet(existEntries: List<ExistEntry>) {
    val map: MutableMap<String, MutableSet<CollectionStatus>> = mutableMapOf()

    init {
        for (existEntry in existEntries) {
            addToExist(existEntry.clzId, existEntry.status)
        }
    }

    fun addToExist(clzId: String, collectionStatus: CollectionStatus) {
        // A repeated id and status pair collapses, because statuses are kept in a set.
        val set = map.getOrPut(clzId) { mutableSetOf() }
        set.add(collectionStatus)
    }

    fun isInCollection(clzId: String): Boolean {
        val statusList = map[clzId] ?: return false
        // FOR_SALE counts as owned too; an id that was never added gives false.
        return statusList.contains(CollectionStatus.IN_COLLECTION) || statusList.contains(CollectionStatus.FOR_SALE)
    }

    fun getCollectionStatusForExistDisplay(clzId: String): CollectionStatus? {
        val statusList = map[clzId] ?: return null
        // Picks the status with the lowest sortOrderForExistDisplay, returning the first one found
        // on a tie, or null for an unknown id.
        return statusList.minByOrNull { collectionStatus ->  collectionStatus.sortOrderForExistDisplay }
    }
}
