package com.renvinia.android.folder

import com.renvinia.android.database.Database
import gnu.trove.list.TIntList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Two items on a boolean column of the collectible table; the image identifiers order them.
 */
class DBFieldBooleanFolder(
    identifier: String,
    resIdName: String,
    resIdPluralName: String,
    val dbField: String,
    val trueValueTextIdentifier: String,
    val trueValueImageIdentifier: String,
    val falseValueTextIdentifier: String,
    val falseValueImageIdentifier: String
) : Folder(identifier, resIdName, resIdPluralName) {

    override suspend fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        showCovers: Boolean,
        collectibleIds: TIntList
    ): FolderDataSet = withContext(Dispatchers.IO) {
        val trueFolderItem = FolderItem(trueValueTextIdentifier, trueValueImageIdentifier)
        val falseFolderItem = FolderItem(falseValueTextIdentifier, falseValueImageIdentifier)

        database.helper.loopCollectibleColumns(collectibleIds, listOf(dbField)) { cursor ->
            val item = if (cursor.getInt(1) != 0) trueFolderItem else falseFolderItem
            item.addCollectible(cursor.getInt(0))
        }

        return@withContext sortedFolderDataSet(null, listOf(trueFolderItem, falseFolderItem).filter { it.numberOfCollectibles() > 0 }, collectibleIds)
    }
}
