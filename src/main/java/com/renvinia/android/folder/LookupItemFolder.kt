/*
 * Groups collectibles by linked pick-list values, building one join query per batch of ids and
 * collecting rows into items keyed by the value's id. Each row carries the collectible id, the
 * value id and the value's display and sort names, so items take their names from the lookup
 * table. Collectibles that no row names go to the none item afterwards, and an SQLException keeps
 * whatever rows were read before it.
 */
package com.renvinia.android.folder

import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.entity.Loan
import com.renvinia.android.entity.LookUpItem
import gnu.trove.list.TIntList
import gnu.trove.set.hash.TIntHashSet
import java.sql.SQLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One folder item per pick-list value of [itemClass]. Without [mappingClass] the value is the
 * collectible's own foreign column; with it, the rows of that link table (a many-to-many join, or
 * Loan for loaners) link collectibles to values, so a collectible can sit in several items.
 */
class LookupItemFolder(
    identifier: String,
    resIdName: String,
    resIdPluralName: String,
    val dbField: String,
    val itemClass: Class<out LookUpItem>,
    val mappingClass: Class<*>? = null
) : Folder(identifier, resIdName, resIdPluralName) {

    /**
     * Items carry the lookup table's sort names.
     */
    override fun folderItemsHaveSortNames(): Boolean = true

    override suspend fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        showCovers: Boolean,
        collectibleIds: TIntList
    ): FolderDataSet = withContext(Dispatchers.IO) {
        val helper = database.helper
        val noneFolderItem = NoneFolderItem()
        val items = HashMap<Int, FolderItem>()
        // Ids seen in at least one row; the rest end up in the none item.
        val idsWithValue = TIntHashSet()

        try {
            val lookupTable = helper.getDaoForClass(itemClass).tableName
            val lookupColumns = listOf("id", "displayname", "sortname").joinToString(", ") { DatabaseHelper.compileColumns(lookupTable, it) }
            val leadingArgs = ArrayList<String>()
            val sql: (String) -> String

            if (mappingClass == null) {
                val collectibleTable = helper.collectibleTableName
                // The column of the main collectible table that points at itemClass rows.
                val foreignColumn = helper.getDaoForClass(helper.mainCollectibleClass).findForeignFieldType(itemClass).columnName
                sql = { inList ->
                    "SELECT ${DatabaseHelper.compileColumns(collectibleTable, "id")}, $lookupColumns" +
                        " FROM \"$collectibleTable\" JOIN \"$lookupTable\"" +
                        " ON ${DatabaseHelper.compileColumns(collectibleTable, foreignColumn)} = ${DatabaseHelper.compileColumns(lookupTable, "id")}" +
                        " WHERE ${DatabaseHelper.compileColumns(collectibleTable, "id")} IN ($inList)"
                }
            } else {
                val mappingDao = helper.getDaoForClass(mappingClass)
                val mappingTable = mappingDao.tableName
                val collectibleColumn = DatabaseHelper.compileColumns(mappingTable, mappingDao.findForeignFieldType(helper.mainCollectibleClass).columnName)
                val lookupColumn = DatabaseHelper.compileColumns(mappingTable, mappingDao.findForeignFieldType(itemClass).columnName)
                // A loan row stays after the game comes back; only loans without a return date
                // put the game under its loaner.
                var condition = ""
                if (mappingClass == Loan::class.java) {
                    // This condition sits before the IN list, so its 0 goes in leadingArgs, which
                    // are bound ahead of the ids; a return year of 0 or less counts as not
                    // returned.
                    condition = "${DatabaseHelper.compileColumns(mappingTable, "loanReturnYear")} <= ? AND "
                    leadingArgs.add("0")
                }
                // DISTINCT keeps a collectible from being added twice to one item when more than
                // one row links it to the same value.
                sql = { inList ->
                    "SELECT DISTINCT $collectibleColumn, $lookupColumns" +
                        " FROM \"$mappingTable\" JOIN \"$lookupTable\" ON $lookupColumn = ${DatabaseHelper.compileColumns(lookupTable, "id")}" +
                        " WHERE $condition$collectibleColumn IN ($inList)"
                }
            }

            helper.loopRowsForCollectibleIds(collectibleIds, leadingArgs, sql) { cursor ->
                val collectibleId = cursor.getInt(0)
                val lookupId = cursor.getInt(1)
                // Column 1 is the value id; the first row for a value names its item from columns
                // 2 and 3.
                val item = items.getOrPut(lookupId) { FolderItem(cursor.getString(2), cursor.getString(3)) }
                item.addCollectible(collectibleId)
                idsWithValue.add(collectibleId)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        // Trove's forEach keeps going only while the procedure returns true.
        collectibleIds.forEach { id ->
            if (!idsWithValue.contains(id)) {
                noneFolderItem.addCollectible(id)
            }
            true
        }

        return@withContext sortedFolderDataSet(noneFolderItem, items.values, collectibleIds)
    }
}
