/*
 * Batches detail requests for several games into one body. Each ClzIdGame in idList becomes one
 * detail element inside details, in list order. Every element shares the single currency passed
 * in.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.ClzIdGame
import com.renvinia.android.CoreSearchResult

class CoreSearchParametersDetailsMultipleGame(baseParameters: CoreSearchParameters, private val idList: List<ClzIdGame>, private val currency: String) : CoreSearchParametersGame(baseParameters) {
	override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
		return arrayListOf()
	}

	override val action: String
		get() {
			return "batchdetail"
		}
	override val dataSection: String
		get() {
			val xmlBuilder = XMLStringBuilder()
			xmlBuilder.appendWithTagName(language, "lang")
			xmlBuilder.appendOpenTag("details")
			for(game in idList) {
				xmlBuilder.appendOpenTag("detail")
				xmlBuilder.appendWithTagName(game.clzId, "id")
				xmlBuilder.appendWithTagName(game.mediaId, "media")
				xmlBuilder.appendWithTagName(currency, "currency")
				// A missing price charting id is sent as an empty string rather than left out. The
				// region is written for every game here, so each detail element has the same five
				// children.
				xmlBuilder.appendWithTagName(game.priceChartingId ?: "", "pricechartingid")
				xmlBuilder.appendWithTagName(game.region.id, "coreregion")
				xmlBuilder.appendCloseTag("detail")
			}
			xmlBuilder.appendCloseTag("details")
			return xmlBuilder.toString()
		}
	override val revision: Int
		get() {
			return 5
		}
}
