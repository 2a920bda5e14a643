/*
 * Common body for title and barcode searches. Subclasses choose which of title and barcode to pass
 * and supply only the reply parser. This class writes the language, then a query element with the
 * title, barcode, currency and an optional platform filter.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder

abstract class CoreSearchParametersSearchGame(baseParameters: CoreSearchParameters, private val title: String?, protected val barcode: String?, protected val currencyCode: String, private val gamePlatformFilter: String?) : CoreSearchParametersGame(baseParameters) {
	override val action: String
		get() {
			return "search"
		}
	override val dataSection: String
		get() {
			val xmlBuilder = XMLStringBuilder()
			xmlBuilder.appendWithTagName(language, "lang")
			xmlBuilder.appendOpenTag("query")
			xmlBuilder.appendWithTagName(title, "title")
			xmlBuilder.appendWithTagName(barcode, "barcode")
			xmlBuilder.appendWithTagName(currencyCode, "currency")
			// The filter element appears only when gamePlatformFilter is not null. A null filter
			// leaves query with just the title, barcode and currency.
			gamePlatformFilter?.let {
				xmlBuilder.appendOpenTag("filter")
				xmlBuilder.appendWithTagName(gamePlatformFilter, "gameplatform")
				xmlBuilder.appendCloseTag("filter")
			}
			xmlBuilder.appendCloseTag("query")
			return xmlBuilder.toString()
		}
	override val revision: Int
		get() {
			return 5
		}
}
