/*
 * Groups collectibles by the collectionStatus column, with one folder item per status that occurs
 * and a none item for values CollectionStatus does not recognise.
 */
package com.renvinia.android.folder

import com.renvinia.android.database.Database
import com.renvinia.android.enums.CollectionStatus
import gnu.trove.list.TIntList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One item per collection status, in the order of the statuses.
 */
class CollectionStatusFolder(
    identifier: String,
    name: String,
    pluralName: String
) : Folder(identifier, name, pluralName) {

    override suspend fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        showCovers: Boolean,
        collectibleIds: TIntList
    ): FolderDataSet = withContext(Dispatchers.IO) {
        val noneFolderItem = NoneFolderItem()
        val items = HashMap<CollectionStatus, FolderItem>()

        // Column 0 is the id and column 1 the status text.
        database.helper.loopCollectibleColumns(collectibleIds, listOf("collectionStatus")) { cursor ->
            val status = CollectionStatus.getEnum(cursor.getString(1))
            val item = if (status == null) {
                noneFolderItem
            } else {
                // The sort name is the status ordinal, so items sort in enum order; natural
                // ordering puts "10" after "9".
                items.getOrPut(status) { FolderItem(status.prettyName, status.ordinal.toString()) }
            }
            item.addCollectible(cursor.getInt(0))
        }

        return@withContext sortedFolderDataSet(noneFolderItem, items.values, collectibleIds)
    }
}
