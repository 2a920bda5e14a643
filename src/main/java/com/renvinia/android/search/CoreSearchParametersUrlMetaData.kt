/*
 * Builds a URL metadata request that sends one URL and asks only for its title field; parsing the
 * response always yields an empty list.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResult

class CoreSearchParametersUrlMetaData(baseParameters: CoreSearchParameters, private val url: String) : CoreSearchParametersGame(baseParameters) {
    override val action: String get() = "urlmetadata"
    override val revision: Int get() = 5
    override val dataSection: String
        get() {
            val stringBuilder = XMLStringBuilder()
            stringBuilder.appendWithTagName(url, "url")
            // The fields block holds a single field entry, title, between its open and close tags;
            // more fields would be appended inside this pair.
            stringBuilder.appendOpenTag("fields")
            stringBuilder.appendWithTagName("title", "field")
            stringBuilder.appendCloseTag("fields")
            return stringBuilder.toString()
        }

    override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
        return ArrayList()
    }
}
