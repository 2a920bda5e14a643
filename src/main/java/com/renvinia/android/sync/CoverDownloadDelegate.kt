package com.renvinia.android.sync

import com.renvinia.android.entity.Collectible
import com.renvinia.android.util.FilePathHelper

/**
 * Fetches the cover images a sync record names for a collectible.
 */
interface CoverDownloadDelegate {

    /**
     * Empty or null URLs are skipped; returns whether a cover was set.
     */
    fun downloadCovers(collectible: Collectible, frontCoverUrl: String?, backCoverUrl: String?, filePathHelper: FilePathHelper): Boolean
}
