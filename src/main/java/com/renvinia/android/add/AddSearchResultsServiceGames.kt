/*
 * Adapts the shared add-results service to games. It builds games-specific update settings and
 * takes image download choices from GamePrefs. When setting default values, it reads the item type
 * from the search result's XML, uses toy defaults for type 2 and the base defaults for everything
 * else.
 */
package com.renvinia.android.add

import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.GamePrefs
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.search.CoreUpdateSettingsGames
import com.renvinia.android.util.VTDHelpKt
import com.ximpleware.BookMark

class AddSearchResultsServiceGames : AddSearchResultsService() {
    private lateinit var gamePrefs: GamePrefs

    override val hasAddingPostProcessing = false

    // region Lifecycle
    override fun onCreate() {
        super.onCreate()
        // getUpdateImageSettings reads gamePrefs, so it can only be called after onCreate.
        gamePrefs = CLZApplicationGames.instance.prefs
    }
    // endregion

    override fun getCoreUpdateSettings(
        updateFromCoreType: Collectible.UpdateFromCoreType,
        updateImages: Boolean
    ): CoreUpdateSettings {
        return CoreUpdateSettingsGames(updateFromCoreType, updateImages)
    }

    override fun getUpdateImageSettings(): Collectible.UpdateImageSettings {
        // Both preferences are read on every call, so a changed setting applies to the next
        // settings object built.
        val downloadBackCovers = gamePrefs.downloadBackCoversEnabled()
        val downloadBackdrops = gamePrefs.backdropDownloadEnabled
        return Game.UpdateImageSettingsGames(downloadBackCovers, downloadBackdrops)
    }

    override fun setDefaultValues(collectible: Collectible, searchResult: CoreSearchResult, bookMark: BookMark) {
        val vtdNav = bookMark.nav
        // Reads the integer at path gameitemtype/id through the VTD-XML navigator of the bookmark;
        // a missing value gives null and leads to the base defaults.
        val gameItemType = VTDHelpKt.getIntForPath(vtdNav!!, "gameitemtype", "id")

        // Item type 2 is a toy rather than a game
        if (gameItemType != null && gameItemType == 2) {
            (collectible as? Game)?.setDefaultValuesForToy()
        } else {
            super.setDefaultValues(collectible, searchResult, bookMark)
        }
    }

    override fun doPostProcessing() {

    }


}
