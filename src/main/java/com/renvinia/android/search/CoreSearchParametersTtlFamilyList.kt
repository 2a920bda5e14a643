/*
 * Requests the toy type family list. The data section is empty, so only the action toytypelist and
 * what the base classes supply identify the request.
 */
package com.renvinia.android.search

import com.renvinia.android.CoreSearchResult

class CoreSearchParametersTtlFamilyList(baseParameters: CoreSearchParameters) : CoreSearchParametersGame(baseParameters) {
	override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
		return arrayListOf()
	}

	override val action: String
		get() {
			return "toytypelist"
		}
	override val dataSection: String
		get() {
			return ""
		}
	override val revision: Int
		get() {
			return 5
		}

}
