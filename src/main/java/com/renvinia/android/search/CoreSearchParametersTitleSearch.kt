/*
 * Runs a title search. It passes the title, an optional platform filter and the currency to the
 * shared search body with no barcode, and parses replies as game search results.
 */
package com.renvinia.android.search

import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames

class CoreSearchParametersTitleSearch(baseParameters: CoreSearchParameters, title: String, currencyCode: String, gamePlatformFilter: String?)
	: CoreSearchParametersSearchGame(baseParameters, title, null, currencyCode, gamePlatformFilter) {
		override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
			return CoreSearchResultGames.parseSearchResults(xml, CoreSearchGames.QueryType.GAME_SEARCH) as ArrayList<CoreSearchResult>
		}
	}
