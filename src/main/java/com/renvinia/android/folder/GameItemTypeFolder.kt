/*
 * Supplies the folder rows that group games by game item type. The override casts the database to
 * GameDatabase and passes the collectible ids to folderGameItemType through its helper.
 */
package com.renvinia.android.folder

import com.renvinia.android.database.Database
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.database.folderGameItemType
import gnu.trove.list.TIntList

class GameItemTypeFolder(
    folderIdentifier: String,
    folderTitle: String,
    folderTitlePlural: String
) : Folder(folderIdentifier, folderTitle, folderTitlePlural) {
    override suspend fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        showCovers: Boolean,
        collectibleIds: TIntList
    ): FolderDataSet {
        // Unlike the completeness folder, the query runs on helper and not on the database itself.
        // showCovers is ignored.
        return (database as GameDatabase).helper.folderGameItemType(collectibleIds)
    }
}
