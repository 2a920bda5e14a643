/*
 * Requests the details of one game. The data section holds the language, then a detail element
 * with the id, media and currency from the given GameDetailValues. Replies are parsed with the
 * game details query type.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames

class CoreSearchParametersDetails(baseParameters: CoreSearchParameters, private val clzIdGame: GameDetailValues) : CoreSearchParametersGame(baseParameters) {
	override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
		return CoreSearchResultGames.parseSearchResults(xml, CoreSearchGames.QueryType.GAME_DETAILS) as ArrayList<CoreSearchResult>
	}

	override val action: String
		get() {
			return "detail"
		}
	override val dataSection: String
		get() {
			val xmlBuilder = XMLStringBuilder()
			xmlBuilder.appendWithTagName(language, "lang")
			xmlBuilder.appendOpenTag("detail")
			xmlBuilder.appendWithTagName(clzIdGame.clzId, "id")
			xmlBuilder.appendWithTagName(clzIdGame.mediaId, "media")
			xmlBuilder.appendWithTagName(clzIdGame.currencyCode, "currency")
			// The coreregion element is written only when a region is set, so a null region leaves
			// detail with three children.
			clzIdGame.region?.let {
				xmlBuilder.appendWithTagName(it.id, "coreregion")
			}
			xmlBuilder.appendCloseTag("detail")
			return xmlBuilder.toString()
		}
	override val revision: Int
		get() {
			return 5
		}
}
