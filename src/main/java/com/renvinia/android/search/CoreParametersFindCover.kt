/*
 * Builds the image search request. It overrides the endpoint and sends the action searchimages.
 * The data section holds a result cap of 10, then one keyword element typed as string for each
 * entry in keywords, in list order.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResult

class CoreParametersFindCover(baseParametersBase: CoreSearchParametersBase, private val keywords: List<String>) : CoreSearchParametersGame(baseParametersBase) {
	override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
		return ArrayList()
	}

	override val searchUrlString: String
		get() {
			return "https://xml.vendor.example"
		}
	override val action: String
		get() {
			return "searchimages"
		}
	override val dataSection: String
		get() {
			// An empty keywords list still writes the empty keywords wrapper after the maxresults
			// element.
			val xml = XMLStringBuilder()
			xml.appendWithTagName(10, "maxresults")
			xml.appendOpenTag("keywords")
			for (keyword in keywords) {
				xml.appendOpenTagWithAttr("keyword", "type", "string")
				xml.appendEscaped(keyword)
				xml.appendCloseTag("keyword")
			}
			xml.appendCloseTag("keywords")
			return xml.toString()
		}
	override val revision: Int
		get() {
			return 5
		}
}
