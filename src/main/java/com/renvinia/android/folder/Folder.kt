package com.renvinia.android.folder

import android.database.Cursor
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList

/**
 * A way of grouping the collection: it splits a set of collectible ids into folder items, one per
 * value of some field.
 */
abstract class Folder(
    val folderIdentifier: String,
    val folderTitle: String,
    val folderTitlePlural: String
) {
    abstract suspend fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        showCovers: Boolean,
        collectibleIds: TIntList
    ): FolderDataSet

    /**
     * True when the items carry sort names worth showing in place of their display names.
     */
    open fun folderItemsHaveSortNames(): Boolean = false

    /**
     * The folder items found for [collectibleIds]; [noneItem] holds the ids that have no value.
     */
    class FolderDataSet(
        val noneItem: FolderItem?,
        val sectionSet: FolderItemSectionSet,
        val collectibleIds: TIntList
    ) {
        /**
         * The none item (when it holds any collectible) followed by the items in their order.
         */
        val folderItems: List<FolderItem>
            get() = if (noneItem != null && noneItem.numberOfCollectibles() > 0) {
                listOf(noneItem) + sectionSet.items
            } else {
                sectionSet.items
            }
    }

    class FolderItemSectionSet(val sectionTitles: List<String>?, val items: List<FolderItem>)
}

/**
 * Runs the query that [sql] builds around an `IN` list of `?` for each batch of at most 100 ids,
 * with [leadingArgs] bound before the ids, and hands every row to [row].
 */
internal fun DatabaseHelper.loopRowsForCollectibleIds(
    collectibleIds: TIntList,
    leadingArgs: List<String>,
    sql: (inList: String) -> String,
    row: (Cursor) -> Unit
) {
    for (idList in TIntListUtils.splitList(collectibleIds, 100)) {
        val inList = List(idList.size()) { "?" }.joinToString(",")
        val args = leadingArgs + idList.toArray().map { it.toString() }
        readableDatabase.rawQuery(sql(inList), args.toTypedArray()).use { cursor ->
            while (cursor.moveToNext()) {
                row(cursor)
            }
        }
    }
}

/**
 * Reads `id` and [columns] of the collectible table for each of [collectibleIds]; the id is column
 * 0 of the cursor, the given columns follow.
 */
internal fun DatabaseHelper.loopCollectibleColumns(
    collectibleIds: TIntList,
    columns: List<String>,
    row: (Cursor) -> Unit
) {
    val table = collectibleTableName
    val selection = (listOf("id") + columns).joinToString(", ") { DatabaseHelper.compileColumns(table, it) }
    loopRowsForCollectibleIds(collectibleIds, emptyList(), { inList ->
        "SELECT $selection FROM \"$table\" WHERE ${DatabaseHelper.compileColumns(table, "id")} IN ($inList)"
    }, row)
}

/**
 * The data set of a folder whose items are sorted on their sort names.
 */
internal fun sortedFolderDataSet(noneItem: FolderItem?, items: Collection<FolderItem>, collectibleIds: TIntList) =
    Folder.FolderDataSet(noneItem, Folder.FolderItemSectionSet(null, FolderItemSorter.sortAlphabetically(items, false, false)), collectibleIds)
