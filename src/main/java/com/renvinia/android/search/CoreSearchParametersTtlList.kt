/*
 * Requests the toy list priced in one currency. The data section is just a currency element, and
 * unlike most of the other game requests it has no language element.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResult

class CoreSearchParametersTtlList(baseParameters: CoreSearchParameters, val currencyCode: String) : CoreSearchParametersGame(baseParameters) {
	override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
		return arrayListOf()
	}

	override val action: String
		get() {
			return "toylist"
		}
	override val dataSection: String
		get() {
			val xmlBuilder = XMLStringBuilder()
			xmlBuilder.appendWithTagName(currencyCode, "currency")
			return xmlBuilder.toString()
		}
	override val revision: Int
		get() {
			return 5
		}
}
