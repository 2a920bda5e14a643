package com.renvinia.android.folder

import com.renvinia.android.database.Database
import gnu.trove.list.TIntList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One item per value of an integer column of the collectible table. Zero means no value: such
 * collectibles get an item of their own named [noneValueTextIdentifier] when [showNoneValue] is
 * set, and go to the none item otherwise.
 */
class DBFieldIntegerFolder(
    identifier: String,
    resIdName: String,
    resIdPluralName: String,
    val dbField: String,
    val showNoneValue: Boolean,
    val noneValueTextIdentifier: String
) : Folder(identifier, resIdName, resIdPluralName) {

    override suspend fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        showCovers: Boolean,
        collectibleIds: TIntList
    ): FolderDataSet = withContext(Dispatchers.IO) {
        val noneFolderItem = if (showNoneValue) FolderItem(noneValueTextIdentifier, "0") else NoneFolderItem()
        val items = HashMap<Int, FolderItem>()

        database.helper.loopCollectibleColumns(collectibleIds, listOf(dbField)) { cursor ->
            val value = cursor.getInt(1)
            val item = if (value == 0) {
                noneFolderItem
            } else {
                items.getOrPut(value) { FolderItem(value.toString(), value.toString()) }
            }
            item.addCollectible(cursor.getInt(0))
        }

        if (showNoneValue) {
            if (noneFolderItem.numberOfCollectibles() > 0) {
                items[0] = noneFolderItem
            }
            return@withContext sortedFolderDataSet(null, items.values, collectibleIds)
        }

        return@withContext sortedFolderDataSet(noneFolderItem, items.values, collectibleIds)
    }
}
