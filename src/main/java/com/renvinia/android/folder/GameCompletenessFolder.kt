/*
 * Supplies the folder rows that group games by completeness. The override casts the database to
 * GameDatabase and passes the collectible ids to folderCollectiblesCompleteness, which builds the
 * data set.
 */
package com.renvinia.android.folder

import com.renvinia.android.database.Database
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.database.folderCollectiblesCompleteness
import gnu.trove.list.TIntList

class GameCompletenessFolder(
    folderIdentifier: String,
    folderTitle: String,
    folderTitlePlural: String
) : Folder(folderIdentifier, folderTitle, folderTitlePlural) {
    override suspend fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        showCovers: Boolean,
        collectibleIds: TIntList
    ): FolderDataSet {
        // A database that is not a GameDatabase fails the cast. showCovers plays no part in the
        // result.
        return (database as GameDatabase).folderCollectiblesCompleteness(collectibleIds)
    }
}
