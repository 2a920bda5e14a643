package com.renvinia.android

import android.app.Application
import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.search.SearchGameValue
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.VTDHelp
import com.google.inject.Inject
import com.google.inject.Injector
import com.ximpleware.BookMark
import com.ximpleware.NavException
import com.ximpleware.VTDNav

class GameUtil {

  @Inject private lateinit var application: Application

  @Inject private lateinit var database: GameDatabase

  @Inject private lateinit var injector: Injector

  @Inject private lateinit var mIapHelper: IapHelper

  @Inject private lateinit var prefs: Prefs

  interface GameValueUpdateCompletion {
    fun didComplete(response: CLZResponse?)
  }

  fun updateGameValuesForID(
      gameID: Int, force: Boolean, completion: GameValueUpdateCompletion?) {
    val idPair = database.getClzIdsForGameId(gameID)
    // Without a clz id there is nothing to look up, but the completion is still called, with a
    // null response.
    if (TextUtils.isEmpty(idPair.clzId)) {
      if (completion != null) {
        completion.didComplete(null)
      }
      return
    }

    val search = injector.getInstance<SearchGameValue>(SearchGameValue::class.java)
    search.setIds(idPair.clzId, idPair.clzMediaId)
    search.doSearch(force, SearchGameValue.SearchGameValueCompletion { response, xml ->
      try {
        val vn = VTDHelp.navigatorInRootForXMLString(xml)
        if (vn != null && (vn!!.toElement(VTDNav.FIRST_CHILD, "gamelist") &&
            vn!!.toElement(VTDNav.FIRST_CHILD, "game") &&
            vn!!.toElement(VTDNav.FIRST_CHILD, "prices"))) {
          // Marks the prices element. Each price lookup moves the cursor into a child, so the
          // cursor returns here before the next FIRST_CHILD search.
          val mark = BookMark(vn)
          // A missing price element yields 0 cents.
          val looseCents = if ((vn!!.toElement(VTDNav.FIRST_CHILD, "priceloose")))
            CLZStringUtils.parseUsDollarCents(
                VTDHelp.textForTag(vn, "value"))
          else
            0
          mark.setCursorPosition()
          val cibCents = if ((vn!!.toElement(VTDNav.FIRST_CHILD, "pricecib")))
            CLZStringUtils.parseUsDollarCents(
                VTDHelp.textForTag(vn, "value"))
          else
            0
          mark.setCursorPosition()
          val newCents = if ((vn!!.toElement(VTDNav.FIRST_CHILD, "pricenew")))
            CLZStringUtils.parseUsDollarCents(
                VTDHelp.textForTag(vn, "value"))
          else
            0

          database.setValuesForGameId(gameID, looseCents, cibCents, newCents)

          mark.setCursorPosition()
        }
      } catch (e: NavException) {
        e.printStackTrace()
      }

      // Runs even when parsing fails or no prices are found, so the caller always hears back once
      // the search answers.
      if (completion != null) {
        completion.didComplete(response)
      }
    })
  }

}
