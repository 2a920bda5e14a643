/*
 * Requests price values for a batch of games. Each PriceChartingInputData becomes a game element
 * inside gamelist. Each element carries the game and media ids, a price charting id, an optional
 * region and the shared currency.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResult

class CoreSearchParametersPriceChartingValue(baseParameters: CoreSearchParameters, private val priceChartingInputData: List<PriceChartingInputData>, private val currency: String) : CoreSearchParametersGame(baseParameters) {
    override val action: String
        get() = "batchgameprice"
    override val dataSection: String
        get() {
            val xmlBuilder = XMLStringBuilder()
            xmlBuilder.appendWithTagName(language, "lang")
            xmlBuilder.appendOpenTag("gamelist")
            for(data in priceChartingInputData) {
                xmlBuilder.appendOpenTag("game")
                xmlBuilder.appendWithTagName(data.gameId, "gameid")
                xmlBuilder.appendWithTagName(data.mediaId, "mediaid")
                // Any id of zero or below is sent as the literal 0, so the element is always
                // present. For example, an id of -1 is written as 0, while 42 is written as 42.
                if (data.priceChartingId > 0) {
                    xmlBuilder.appendWithTagName(data.priceChartingId, "pricechartingid")
                } else {
                    xmlBuilder.appendWithTagName("0", "pricechartingid")
                }
                // The region is optional for each game. When it is missing the element is left
                // out, so game elements can differ in how many children they have.
                data.coreRegion?.let {
                    xmlBuilder.appendWithTagName(it.id, "coreregion")
                }
                xmlBuilder.appendWithTagName(currency, "currency")
                xmlBuilder.appendCloseTag("game")
            }
            xmlBuilder.appendCloseTag("gamelist")
            return xmlBuilder.toString()
        }
    override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
        return arrayListOf()
    }

    override val revision: Int
        get() = 5
}
