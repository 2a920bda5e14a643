package com.renvinia.android.folder

import com.renvinia.AlphaNumComparator

/**
 * Orders the items of a folder.
 */
object FolderItemSorter {

    /**
     * Orders items on their sort names (their display names where [useDisplayNames] is set or the
     * sort name is empty) in natural order.
     */
    @JvmStatic
    fun sortAlphabetically(items: Collection<FolderItem>, reverse: Boolean, useDisplayNames: Boolean): List<FolderItem> {
        val comparator = AlphaNumComparator()
        val sorted = items.sortedWith { item1, item2 ->
            comparator.compare(sortKey(item1, useDisplayNames), sortKey(item2, useDisplayNames))
        }
        return if (reverse) sorted.reversed() else sorted
    }

    private fun sortKey(item: FolderItem, useDisplayNames: Boolean): String {
        val sortTitle = item.sortTitle
        val key = if (!useDisplayNames && !sortTitle.isNullOrEmpty()) sortTitle else item.displayName
        return key ?: ""
    }
}
