package com.renvinia.android.fragment

import androidx.fragment.app.Fragment
import com.j256.ormlite.dao.DaoManager
import com.renvinia.android.AppContainer
import com.renvinia.android.CLZApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import java.io.File

/**
 * Headless fragment that empties the local database: the database file and the stored images
 * are deleted, and the database is made anew on its next use.
 */
open class DeleteDatabaseWorkFragment : Fragment() {

    interface OnDeleteDatabaseListener {
        fun onDeleteDatabaseStart(deleteDatabaseService: DeleteDatabaseWorkFragment)

        fun onDeleteDatabaseDidEnd(deleteDatabaseService: DeleteDatabaseWorkFragment)
    }

    /**
     * Deletes on the calling thread.
     */
    open fun deleteDatabaseSynchronized() {
        val app = CLZApplication.instance
        val helper = app.database.helper
        val databaseName = helper.databaseName
        helper.close()
        DaoManager.clearCache()
        app.deleteDatabase(databaseName)

        FileUtils.deleteQuietly(File(app.filePathHelper.filesPath, "images"))
        app.filePathHelper.cleanUpThumbnailImages()

        app.database.ensureValidInstance()
    }

    /**
     * Deletes in the background; the listener hears of the start at once and of the end on the
     * main thread.
     */
    fun deleteDatabaseAsynchronous(listener: OnDeleteDatabaseListener) {
        listener.onDeleteDatabaseStart(this)
        AppContainer.applicationIoScope.launch {
            deleteDatabaseSynchronized()
            withContext(Dispatchers.Main) {
                listener.onDeleteDatabaseDidEnd(this@DeleteDatabaseWorkFragment)
            }
        }
    }
}
