package com.renvinia.android.database

import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.util.FilePathHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.sql.SQLException

/**
 * Deletes the values of the given pick lists that no collectible uses, except for the pick lists
 * in exceptions and those not linked to the collectible. onDone runs on the main thread.
 */
class UnusedLookupItemsDeleter(
    private val infoList: List<ManagePickListInfo>,
    private val exceptions: List<ManagePickListInfo>,
    private val database: Database,
    filePathHelper: FilePathHelper,
    private val onDone: () -> Unit
) {
    fun start() {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                for (info in infoList) {
                    if (info !in exceptions) {
                        deleteUnused(info.itemClass)
                    }
                }
            }
            onDone()
        }
    }

    private fun <T : LookUpItem> deleteUnused(itemClass: Class<T>) {
        if (database.helper.getLookUpItemInfoForClass(itemClass) == null) {
            return
        }

        try {
            val dao = database.getDaoForClass(itemClass)
            for (lookUpItem in dao.queryForAll()) {
                if (database.countUsage(lookUpItem) == 0) {
                    dao.delete(lookUpItem)
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }
}
