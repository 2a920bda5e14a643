package com.renvinia.android.search

import com.renvinia.android.util.Prefs
import org.json.JSONObject

/**
 * One search-as-you-type suggestion, filled from a JSON item of the instant-search reply.
 */
abstract class InstantSearchResult {
    abstract fun generateSearchParameters(baseParameters: CoreSearchParametersBase, prefs: Prefs): CoreSearchParameters

    abstract fun updateWithJSONObject(item: JSONObject?)
}
