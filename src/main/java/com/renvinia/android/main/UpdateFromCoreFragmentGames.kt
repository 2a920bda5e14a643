/*
 * Fills in the game-specific hooks of UpdateFromCoreFragment for refreshing games from core XML
 * results. A game is matched by its game id and media id, with region also used when reading
 * detail entries. It maps collectible ids to ClzIdGame values, builds one multi-game detail query
 * for them in the current currency, and removes from an id list every id whose details already
 * appear in a response. Covers are always updated, and whether back covers and backdrops are
 * fetched follows the prefs.
 */
package com.renvinia.android.main

import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.ClzId
import com.renvinia.android.ClzIdGame
import com.renvinia.android.CoreRegion
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Game
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersDetailsMultipleGame
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.search.CoreUpdateSettingsGames
import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark
import com.ximpleware.VTDNav
import gnu.trove.list.TIntList

class UpdateFromCoreFragmentGames : UpdateFromCoreFragment() {
  
  /**
   * Both fields are taken from the application instance when this fragment object is constructed,
   * so the application must already be initialised.
   */
  private val database: GameDatabase = CLZApplicationGames.instance.database
  private val prefs: GamePrefs = CLZApplicationGames.instance.prefs
  
  override fun getCollectibleInfoXmlTagName(): String {
    return "gameinfo"
  }
  
  override fun getCollectibleDetailXmlTagName(): String {
    return "gamedetail"
  }
  
  /**
   * Reads the gameid, mediaid and coreregion texts under the detail element at the bookmark, turns
   * the region text into a CoreRegion, and returns whatever games the database holds for that
   * triple.
   */
  override fun getCollectiblesForDetailBookMark(detailBookMark: BookMark): List<Collectible> {
    val nav = VTDHelp.getNavigatorAtBookMark(detailBookMark)
    val gameId = VTDHelp.textForTag(nav, "gameid")
    val mediaId = VTDHelp.textForTag(nav, "mediaid")
    val region = CoreRegion.getRegionForId(VTDHelp.textForTag(nav, "coreregion"))
    return database.getGamesForId(gameId, mediaId, region)
  }
  
  override fun getUpdateCoverSettings(): Game.UpdateImageSettingsGames {
    return Game.UpdateImageSettingsGames(prefs.downloadBackCoversEnabled(),
                                         prefs.backdropDownloadEnabled)
  }
  
  override fun getClzIdsForCollectibleIds(collectibleIds: TIntList): List<ClzIdGame> {
    return database.getGameIdForCollectibleIds(collectibleIds)
  }
  
  /**
   * filterIsInstance drops any id that is not a ClzIdGame, so the query covers game ids only, and
   * prices are asked for in the currency code of the current preference.
   */
  override fun getSearchParametersForClzIds(clzIds: List<ClzId>,
                                            baseParameters: CoreSearchParametersBase): CoreSearchParameters {
    return CoreSearchParametersDetailsMultipleGame(baseParameters,
                                                   clzIds.filterIsInstance<ClzIdGame>(),
                                                   prefs.currentClzCurrency.currencyCode
    )
  }
  
  /**
   * Returns the ids that have no matching detail entry in the response. Starting at the first
   * gamedetail child, it reads each entry and its following siblings, and removes every id whose
   * game id and media id both equal that entry's. Example: ids (5,1), (5,2) and (7,1) with entries
   * for (5,1) and (7,1) leave only (5,2). The list is rebuilt for each entry.
   */
  override fun filterOutResultsFrom(clzIds: List<ClzId>,
                                    rootBookMark: BookMark): List<ClzId> {
    var results: MutableList<ClzId> = ArrayList(clzIds)
    
    val nav: VTDNav = rootBookMark.nav
    // When the root has no gamedetail child, a copy of the input is returned unchanged. The walk
    // moves the navigator taken from rootBookMark and does not move it back.
    if (VTDHelp.toFC(nav, collectibleDetailXmlTagName)) {
      do {
        val gameId = VTDHelp.intForTag(nav, "gameid")
        val mediaId = VTDHelp.intForTag(nav, "mediaid")

        // The cast throws ClassCastException if the list holds an id that is not a ClzIdGame.
        results = results.filter { item ->
          !((item as ClzIdGame).clzIdInteger == gameId && item.mediaIdInt == mediaId)
        }.toMutableList()
      }
      while (VTDHelp.toNextSibling(nav))
    }
    
    return results
  }

  override fun getCoreUpdateSettings(updateFromCoreType: Collectible.UpdateFromCoreType, updateCovers: Boolean): CoreUpdateSettings {
    return CoreUpdateSettingsGames(updateFromCoreType, updateCovers)
  }

  /**
   * Always true, so games never skip the cover update step.
   */
  override fun shouldUpdateCovers(): Boolean {
    return true
  }

}
