/*
 * Groups collectibles by a timestamp column in seconds into year, month or day items through
 * dateFolderItem, sharing its sort names with DBFieldDateFolder.
 */
package com.renvinia.android.folder

import com.renvinia.android.database.Database
import com.renvinia.android.database.DateFolderMode
import gnu.trove.list.TIntList
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Like [DBFieldDateFolder], on a column holding a unix time in seconds (zero for none), read in
 * the device's time zone.
 */
class DBFieldTimestampDateFolder(
    identifier: String,
    name: String,
    pluralName: String,
    val timestampField: String,
    val mode: DateFolderMode
) : Folder(identifier, name, pluralName) {

    override suspend fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        showCovers: Boolean,
        collectibleIds: TIntList
    ): FolderDataSet = withContext(Dispatchers.IO) {
        val noneFolderItem = NoneFolderItem()
        val items = HashMap<String, FolderItem>()
        // One Calendar in the default time zone is reused for every row.
        val calendar = Calendar.getInstance()

        database.helper.loopCollectibleColumns(collectibleIds, listOf(timestampField)) { cursor ->
            val timestamp = cursor.getLong(1)
            var item: FolderItem? = null
            // Zero or negative timestamps go to the none item.
            if (timestamp > 0) {
                calendar.timeInMillis = timestamp * 1000L
                // Calendar.MONTH counts from 0, hence the +1: timestamp 86400 in a UTC zone gives
                // year 1970, month 1, day 2, and sort name 1970-01-02 in day mode.
                item = dateFolderItem(items, mode, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
            }
            (item ?: noneFolderItem).addCollectible(cursor.getInt(0))
        }

        return@withContext sortedFolderDataSet(noneFolderItem, items.values, collectibleIds)
    }
}
