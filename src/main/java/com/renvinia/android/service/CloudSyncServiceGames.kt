/*
 * Supplies the games-specific parts that CloudSyncService asks for: a cover download delegate
 * built on the service's database, games core-update settings, and nothing extra for chunk request
 * XML. The delegate lives in a lateinit field, so initCoverDownloadDelegate has to run before
 * getCoverDownloadDelegate.
 */
package com.renvinia.android.service

import com.renvinia.XMLStringBuilder
import com.renvinia.android.entity.Collectible
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.search.CoreUpdateSettingsGames
import com.renvinia.android.sync.CoverDownloadDelegate
import com.renvinia.android.sync.RegularCoverDownloadDelegate

class CloudSyncServiceGames : CloudSyncService() {

    private lateinit var coverDownloadDelegate: RegularCoverDownloadDelegate

    /**
     * Reading the lateinit field before this runs throws an UninitializedPropertyAccessException.
     */
    override fun initCoverDownloadDelegate() {
        coverDownloadDelegate = RegularCoverDownloadDelegate(mDatabase)
    }

    override fun getCoverDownloadDelegate(): CoverDownloadDelegate {
        return coverDownloadDelegate
    }

    override fun getCoreUpdateSettings(updateFromCoreType: Collectible.UpdateFromCoreType, usePriceAuto: Boolean): CoreUpdateSettings {
        return CoreUpdateSettingsGames(updateFromCoreType,usePriceAuto)
    }

    /**
     * Left empty, so this subclass writes nothing into the chunk request.
     */
    override fun appendAdditionalGetChunkXml(xmlStringBuilder: XMLStringBuilder) {
        
    }
}
