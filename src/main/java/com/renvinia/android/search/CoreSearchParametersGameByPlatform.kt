/*
 * Asks for the games of one platform. The data section holds the language, then a filter element
 * carrying platformId, sent under the addbyplatform action.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResult

class CoreSearchParametersGameByPlatform(baseParameters: CoreSearchParameters, private val platformId: String) : CoreSearchParametersGame(baseParameters) {
    override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
        return arrayListOf()
    }

    override val action: String
        get() {
            return "addbyplatform"
        }
    override val dataSection: String
        get() {
            // The chained calls write lang first, then open filter, write the platform id and
            // close filter, and this order fixes the nesting of the elements.
            return XMLStringBuilder()
                .appendWithTagName(language, "lang")
                .appendOpenTag("filter")
                .appendWithTagName(platformId, "gameplatformid")
                .appendCloseTag("filter")
                .toString()
        }
    override val revision: Int
        get() {
            return 5
        }
}
