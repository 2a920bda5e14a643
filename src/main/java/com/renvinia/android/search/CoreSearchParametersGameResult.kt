/*
 * Fetches the result record of one game by its id. The body carries the language, then a result
 * element with the id, a getmedia flag and the currency. Replies go through the game result parser
 * rather than the search parser.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames

class CoreSearchParametersGameResult(baseParameters: CoreSearchParameters, private val clzId: String, private val getMedia: Boolean, private val currency: String) : CoreSearchParametersGame(baseParameters) {

    override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
        return CoreSearchResultGames.parseGameResultQuery(xml) as ArrayList<CoreSearchResult>
    }

    override val action: String
        get() {
            return "result"
        }
    override val dataSection: String
        get() {
            return XMLStringBuilder()
                .appendWithTagName(language, "lang")
                .appendOpenTag("result")
                .appendWithTagName(clzId, "id")
                .appendOneZeroWithTagName(getMedia, "getmedia")
                .appendWithTagName(currency, "currency")
                .appendCloseTag("result")
                .toString()
        }
    override val revision: Int
        get() {
            return 5
        }
}
