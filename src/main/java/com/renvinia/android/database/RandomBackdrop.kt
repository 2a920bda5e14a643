/*
 * Picks a random non-empty value of one column across a set of collectibles, running on the IO
 * dispatcher. The ids are queried in chunks, each selecting only that raw column, and every
 * non-empty value is gathered before one is drawn.
 */
package com.renvinia.android.database

import android.text.TextUtils
import com.renvinia.android.entity.Collectible
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.sql.SQLException

/**
 * A random non-empty value of the image path column among the given collectibles, or null.
 */
suspend fun getRandomBackdropImageForCollectibleIds(database: Database, collectibleIds: TIntList, column: String): String? = withContext(Dispatchers.IO) {
    val helper = database.helper
    val table = helper.collectibleTableName
    val paths = ArrayList<String>()

    try {
        val dao = helper.getDaoForClass(helper.mainCollectibleClass)
        // Ids go in chunks of 100, so each IN list stays short.
        for (ids in TIntListUtils.splitList(collectibleIds, 100)) {
            val queryBuilder = dao.queryBuilder()
            queryBuilder.where().`in`(Collectible.COLUMN_NAME_ID, ids.toArray().toList())
            queryBuilder.selectRaw(DatabaseHelper.compileColumns(table, column))
            // The raw select has a single column, so index 0 holds the path.
            DatabaseHelper.loopCursorForQuery(dao, queryBuilder) { _: Int, cursor: DatabaseHelper.WrappedCursor ->
                val path = cursor.getString(0)
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path)
                }
            }
        }
    } catch (e: SQLException) {
        // A failed query is only printed; values gathered from earlier chunks are still used.
        e.printStackTrace()
    }

    return@withContext paths.randomOrNull()
}
