package com.renvinia.android.sync

import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.util.CoverDownloader
import com.renvinia.android.util.FilePathHelper
import java.io.IOException

/**
 * Downloads each cover right away and saves the collectible when one was set. A failed download
 * skips only that cover.
 */
class RegularCoverDownloadDelegate(private val database: Database) : CoverDownloadDelegate {

    override fun downloadCovers(collectible: Collectible, frontCoverUrl: String?, backCoverUrl: String?, filePathHelper: FilePathHelper): Boolean {
        var modified = false

        if (!frontCoverUrl.isNullOrEmpty()) {
            try {
                val file = CoverDownloader.downloadCover(frontCoverUrl, filePathHelper, DOWNLOAD_TRIES)
                collectible.setFrontCoverFile(file, false, 0, filePathHelper)
                file.delete()
                modified = true
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        if (!backCoverUrl.isNullOrEmpty()) {
            try {
                val file = CoverDownloader.downloadCover(backCoverUrl, filePathHelper, DOWNLOAD_TRIES)
                collectible.setBackCoverFile(file, false, filePathHelper)
                file.delete()
                modified = true
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        // The covers come from the cloud, so saving them must not mark the item for upload again.
        if (modified) {
            database.saveCollectibleChanges(collectible, false, false)
        }
        return modified
    }

    companion object {
        private const val DOWNLOAD_TRIES = 5
    }
}
