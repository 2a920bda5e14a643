package com.renvinia.android.folder

import com.renvinia.android.database.Database
import gnu.trove.list.TIntList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Two items on a boolean column of the collectible table; the image identifiers order them. A
 * subclass made with the three-name constructor gives the items' names and sort names itself.
 */
open class DBFieldBooleanFolder(
    identifier: String,
    resIdName: String,
    resIdPluralName: String,
    val dbField: String,
    val trueValueTextIdentifier: String?,
    val trueValueImageIdentifier: String?,
    val falseValueTextIdentifier: String?,
    val falseValueImageIdentifier: String?
) : Folder(identifier, resIdName, resIdPluralName) {

    /**
     * A folder titled [folderName] on [dbColumnName], which is also its identifier; the subclass
     * names the items. The folder list has no place for the [sortName].
     */
    constructor(folderName: String, sortName: String, dbColumnName: String) :
        this(dbColumnName, folderName, folderName, dbColumnName, null, null, null, null)

    protected open fun trueDisplayName(): String? = trueValueTextIdentifier

    protected open fun trueSortName(): String? = trueValueImageIdentifier

    protected open fun falseDisplayName(): String? = falseValueTextIdentifier

    protected open fun falseSortName(): String? = falseValueImageIdentifier

    override suspend fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        showCovers: Boolean,
        collectibleIds: TIntList
    ): FolderDataSet = withContext(Dispatchers.IO) {
        val trueFolderItem = FolderItem(trueDisplayName(), trueSortName())
        val falseFolderItem = FolderItem(falseDisplayName(), falseSortName())

        database.helper.loopCollectibleColumns(collectibleIds, listOf(dbField)) { cursor ->
            val item = if (cursor.getInt(1) != 0) trueFolderItem else falseFolderItem
            item.addCollectible(cursor.getInt(0))
        }

        return@withContext sortedFolderDataSet(null, listOf(trueFolderItem, falseFolderItem).filter { it.numberOfCollectibles() > 0 }, collectibleIds)
    }
}
