/*
 * Describes a cover upload request: it fixes the action and revision and builds its data section
 * from a submit id and a cover type, but parses no results.
 */
package com.renvinia.android.search

import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResult

class CoreSearchParametersUploadCover(
    baseParameters: CoreSearchParameters,
    private val submitId: String,
    private val coverType: SubmitToCoreCoverType
) : CoreSearchParametersGame(baseParameters) {
    override val action: String get() = "upload"
    override val revision: Int get() = 5
    override val dataSection: String
        get() {
            val stringBuilder = XMLStringBuilder()
            // The id element is appended before the covertype element, so they appear in that
            // order.
            stringBuilder.appendWithTagName(submitId, "id")
            stringBuilder.appendWithTagName(coverType.getXmlName(), "covertype")
            return stringBuilder.toString()
        }

    override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
        return ArrayList()
    }
}
