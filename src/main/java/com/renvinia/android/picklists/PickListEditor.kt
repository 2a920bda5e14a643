/*
 * Every change to a pick-list value follows the same path. It collects the ids of the collectibles
 * that reference the value, then rewrites that reference in a join table or in a collectible
 * column. It then updates or deletes the value through its DAO and saves those collectibles again.
 * The helper's lookup-item info decides which storage applies: a many-to-many join table, or a
 * single column of the collectible table. A value class with no info gets no reference changes and
 * no re-saves, only the DAO step. Each public change runs in one transaction on the writable
 * database, so an exception in any step rolls back everything that change wrote.
 */
package com.renvinia.android.picklists

import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.entity.manytomany.ManyToMany

/**
 * Renames, merges and deletes pick-list values. Each collectible that uses a changed value is
 * saved again: its search text is rebuilt, and it is marked modified and dirty for the next sync.
 * Runs the database work on the calling thread.
 */
class PickListEditor(private val database: Database) {

    /**
     * Looked up from database on every access instead of being stored.
     */
    private val helper: DatabaseHelper
        get() = database.helper

    /**
     * The stored value with this display name, compared without case; null when there is none.
     */
    fun findByName(itemClass: Class<out LookUpItem>, displayName: String): LookUpItem? {
        // Passes a one-element list to the batch lookup and takes its first hit; an empty result
        // gives null.
        return database.getLookupItems(listOf(displayName), itemClass).firstOrNull()
    }

    /**
     * Delegates to getOrInsertLookUpItem, so the result is nullable exactly as that call's result
     * is.
     */
    fun insert(itemClass: Class<out LookUpItem>, displayName: String): LookUpItem? {
        return database.getOrInsertLookUpItem(itemClass, displayName)
    }

    fun rename(lookUpItem: LookUpItem, displayName: String) {
        inTransaction {
            // Collectibles link to the value by id, so the rename changes no link; they are found
            // only so they can be saved again with the new name.
            val collectibleIds = collectibleIdsUsing(lookUpItem)
            lookUpItem.setDisplayName(displayName)
            // getDaoForClass is given the runtime class, so a subclass instance is updated through
            // its own DAO.
            database.getDaoForClass(lookUpItem.javaClass).update(lookUpItem)
            saveCollectibles(collectibleIds)
        }
    }

    /**
     * Every collectible that uses one of lookUpItems uses target instead, once; then lookUpItems
     * are deleted.
     */
    fun merge(lookUpItems: List<LookUpItem>, target: LookUpItem) {
        inTransaction {
            // A LinkedHashSet keeps each collectible once, in first-found order, even when it used
            // several of the merged values.
            val collectibleIds = LinkedHashSet<Int>()
            for (lookUpItem in lookUpItems) {
                // Skipping target keeps it from being deleted when the caller's list includes it;
                // merging [A, B] into B only rewrites and deletes A.
                if (lookUpItem.id == target.id) {
                    continue
                }
                // Ids are read before the links are rewritten, since afterwards no row matches
                // lookUpItem.id any more.
                collectibleIds.addAll(collectibleIdsUsing(lookUpItem))
                val info = helper.getLookUpItemInfoForClass(lookUpItem.javaClass)
                if (info != null && info.manyToManyClass != null) {
                    // Removes the rows of collectibles that already link to target, so the UPDATE
                    // below can't give a collectible a second row for target. Example: collectible
                    // 7 has rows for values 3 and 5; merging 3 into 5 deletes (7,3) and keeps
                    // (7,5), while collectible 8 with only (8,3) becomes (8,5).
                    execSQL("DELETE FROM \"${info.joinTable}\" WHERE \"$LOOKUPITEM\" = ? AND \"$COLLECTIBLE\" IN " +
                            "(SELECT \"$COLLECTIBLE\" FROM \"${info.joinTable}\" WHERE \"$LOOKUPITEM\" = ?)", lookUpItem.id, target.id)
                    execSQL("UPDATE \"${info.joinTable}\" SET \"$LOOKUPITEM\" = ? WHERE \"$LOOKUPITEM\" = ?", target.id, lookUpItem.id)
                } else if (info != null) {
                    // A single-valued field is pointed at target in place of the merged value.
                    execSQL("UPDATE \"${helper.collectibleTableName}\" SET \"${info.collectibleColumn}\" = ? WHERE \"${info.collectibleColumn}\" = ?", target.id, lookUpItem.id)
                }
                // Deleted only after its links were moved, so no collectible is left pointing at a
                // removed row.
                database.getDaoForClass(lookUpItem.javaClass).delete(lookUpItem)
            }
            // Saving once after the loop writes each affected collectible a single time, however
            // many of the values it used.
            saveCollectibles(collectibleIds)
        }
    }

    /**
     * Removes lookUpItems from every collectible that uses them, then deletes them.
     */
    fun delete(lookUpItems: List<LookUpItem>) {
        inTransaction {
            val collectibleIds = LinkedHashSet<Int>()
            for (lookUpItem in lookUpItems) {
                collectibleIds.addAll(collectibleIdsUsing(lookUpItem))
                val info = helper.getLookUpItemInfoForClass(lookUpItem.javaClass)
                if (info != null && info.manyToManyClass != null) {
                    // Removes only this value's link rows; the collectible keeps its other values
                    // of the same list.
                    execSQL("DELETE FROM \"${info.joinTable}\" WHERE \"$LOOKUPITEM\" = ?", lookUpItem.id)
                } else if (info != null) {
                    // A single-valued field is cleared to NULL rather than the collectible being
                    // removed.
                    execSQL("UPDATE \"${helper.collectibleTableName}\" SET \"${info.collectibleColumn}\" = NULL WHERE \"${info.collectibleColumn}\" = ?", lookUpItem.id)
                }
                database.getDaoForClass(lookUpItem.javaClass).delete(lookUpItem)
            }
            saveCollectibles(collectibleIds)
        }
    }

    private fun collectibleIdsUsing(lookUpItem: LookUpItem): List<Int> {
        // A value class without info is treated as used by nothing.
        val info = helper.getLookUpItemInfoForClass(lookUpItem.javaClass) ?: return emptyList()
        val sql = if (info.manyToManyClass != null) {
            "SELECT \"$COLLECTIBLE\" FROM \"${info.joinTable}\" WHERE \"$LOOKUPITEM\" = ?"
        } else {
            "SELECT \"${Collectible.COLUMN_NAME_ID}\" FROM \"${helper.collectibleTableName}\" WHERE \"${info.collectibleColumn}\" = ?"
        }
        val ids = ArrayList<Int>()
        // The id is bound as text in selectionArgs; use closes the cursor even when reading
        // throws.
        helper.readableDatabase.rawQuery(sql, arrayOf(lookUpItem.id.toString())).use { cursor ->
            while (cursor.moveToNext()) {
                // Column 0 is the only selected column and holds the collectible id in both forms
                // of the query.
                ids.add(cursor.getInt(0))
            }
        }
        return ids
    }

    private fun saveCollectibles(collectibleIds: Collection<Int>) {
        for (collectibleId in collectibleIds) {
            // An id that no longer loads a collectible is skipped.
            val collectible = database.getCollectible(collectibleId) ?: continue
            // Set before the save so the flag is stored with the other changes.
            collectible.isDirty = true
            database.saveCollectibleChanges(collectible, true, true)
        }
    }

    private fun execSQL(sql: String, vararg args: Any) {
        // args is passed as an Object array, bound in order to the ? placeholders.
        helper.writableDatabase.execSQL(sql, args)
    }

    private fun inTransaction(work: () -> Unit) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            work()
            // Reached only when work returned normally; otherwise endTransaction in finally rolls
            // back all of work's writes.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Short names for the join table's collectible and value columns, used in the SQL strings
     * above.
     */
    private companion object {
        const val COLLECTIBLE = ManyToMany.COLUMN_NAME_COLLECTIBLE
        const val LOOKUPITEM = ManyToMany.COLUMN_NAME_LOOKUPITEM
    }
}
