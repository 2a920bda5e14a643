/*
 * Runs a barcode search. It passes a null title and a null platform filter to the shared search
 * body, so only the barcode and currency fill the query. Replies are parsed as game search
 * results.
 */
package com.renvinia.android.search

import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames

class CoreSearchParametersBarcodeSearch(baseParameters: CoreSearchParameters, barcode: String, currencyCode: String) : CoreSearchParametersSearchGame(baseParameters, null, barcode, currencyCode, null) {
	override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
		return CoreSearchResultGames.parseSearchResults(xml, CoreSearchGames.QueryType.GAME_SEARCH) as ArrayList<CoreSearchResult>
	}
}
