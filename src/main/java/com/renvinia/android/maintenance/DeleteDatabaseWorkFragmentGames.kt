/*
 * Extends the shared database deletion: after the inherited work finishes, it also deletes the
 * games last update value report XML file, but only if that file exists.
 */
package com.renvinia.android.maintenance

import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.fragment.DeleteDatabaseWorkFragment
import com.renvinia.android.util.FilePathHelperGames
import java.io.File

class DeleteDatabaseWorkFragmentGames : DeleteDatabaseWorkFragment() {
    private val filePathHelperGames: FilePathHelperGames = CLZApplicationGames.getInstance().filePathHelper

    override fun deleteDatabaseSynchronized() {
        // The parent deletion runs first, so the report file is removed only once that step has
        // returned.
        super.deleteDatabaseSynchronized()

        val reportXmlFile = File(filePathHelperGames.lastUpdateValueReportXmlPath)
        if (reportXmlFile.exists()) {
            reportXmlFile.delete()
        }
    }
}
