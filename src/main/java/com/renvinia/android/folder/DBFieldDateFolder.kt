package com.renvinia.android.folder

import com.renvinia.CLZStringUtils
import com.renvinia.android.database.Database
import com.renvinia.android.database.DateFolderMode
import gnu.trove.list.TIntList
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One item per year, month or day (after [mode]) of a date kept in three integer columns of the
 * collectible table. A year of zero means no date.
 */
class DBFieldDateFolder(
    identifier: String,
    name: String,
    pluralName: String,
    val yearField: String,
    val monthField: String,
    val dayField: String,
    val mode: DateFolderMode
) : Folder(identifier, name, pluralName) {

    override suspend fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        showCovers: Boolean,
        collectibleIds: TIntList
    ): FolderDataSet = withContext(Dispatchers.IO) {
        val noneFolderItem = NoneFolderItem()
        val items = HashMap<String, FolderItem>()

        database.helper.loopCollectibleColumns(collectibleIds, listOf(yearField, monthField, dayField)) { cursor ->
            val item = dateFolderItem(items, mode, cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)) ?: noneFolderItem
            item.addCollectible(cursor.getInt(0))
        }

        return@withContext sortedFolderDataSet(noneFolderItem, items.values, collectibleIds)
    }
}

/**
 * The item in [items] for the date cut to [mode], created on first use; null when [year] is unset.
 * The sort name is the date as yyyy-mm-dd.
 */
internal fun dateFolderItem(items: HashMap<String, FolderItem>, mode: DateFolderMode, year: Int, month: Int, day: Int): FolderItem? {
    if (year <= 0) {
        return null
    }

    val itemMonth = if (mode == DateFolderMode.YEAR) 0 else month
    val itemDay = if (mode == DateFolderMode.YEAR_MONTH_DAY) day else 0
    val sortName = String.format(Locale.US, "%04d-%02d-%02d", year, itemMonth, itemDay)

    return items.getOrPut(sortName) { FolderItem(CLZStringUtils.localizedDate(year, itemMonth, itemDay, false), sortName) }
}
