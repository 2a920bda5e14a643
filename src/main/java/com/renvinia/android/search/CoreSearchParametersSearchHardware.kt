/*
 * Searches hardware rather than games. The query is tagged with type hardware and carries an
 * optional title and barcode. Its filter element holds the platform and three flags that choose
 * consoles, controllers and accessories. Replies reuse the game search parser.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames

class CoreSearchParametersSearchHardware(baseParameters: CoreSearchParameters, private val title: String?, private val barcode: String?, private val gamePlatformFilter: String?,
										 private val searchConsoles: Boolean, private val searchControllers: Boolean, private val searchAccessories: Boolean
) : CoreSearchParametersGame(baseParameters) {
	override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
		return CoreSearchResultGames.parseSearchResults(xml, CoreSearchGames.QueryType.GAME_SEARCH) as ArrayList<CoreSearchResult>
	}

	override val action: String
		get() {
			return "search"
		}
	override val dataSection: String
		get() {
			// Unlike the game search, this writes the filter element even when gamePlatformFilter
			// is null, because the three flags are always sent inside it. Each flag goes through
			// the one-zero helper.
			return XMLStringBuilder()
				.appendWithTagName(language, "lang")
				.appendOpenTag("query")
				.appendWithTagName("hardware", "type")
				.appendWithTagName(title, "title")
				.appendWithTagName(barcode, "barcode")
				.appendOpenTag("filter")
				.appendWithTagName(gamePlatformFilter, "gameplatform")
				.appendOneZeroWithTagName(searchConsoles, "searchconsoles")
				.appendOneZeroWithTagName(searchControllers, "searchcontrollers")
				.appendOneZeroWithTagName(searchAccessories, "searchaccessories")
				.appendCloseTag("filter")
				.appendCloseTag("query")
				.toString()
		}
	override val revision: Int
		get() {
			return 5
		}
}
