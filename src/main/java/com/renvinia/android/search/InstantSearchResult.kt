package com.renvinia.android.search

import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import org.json.JSONObject

/**
 * One search-as-you-type suggestion, filled from a JSON item of the instant-search reply.
 */
abstract class InstantSearchResult {
    abstract fun generateSearchParameters(baseParameters: CoreSearchParametersBase, prefs: Prefs): CoreSearchParameters

    abstract fun updateWithJSONObject(item: JSONObject?)

    interface ResultLoadListener {
        fun onLoading()
        fun onStopLoading()
        fun onComplete(results: List<@JvmSuppressWildcards CoreSearchResult>)
    }

    /**
     * Loads the Core results of this suggestion and hands them to [listener] on the main thread;
     * none when Core answers with an error.
     */
    fun getCoreSearchResult(listener: ResultLoadListener) {
        val application = CLZApplication.instance
        val parameters = generateSearchParameters(CoreSearchParametersBase(application, application.iapHelper, application.prefs), application.prefs)
        listener.onLoading()
        QueryExecutor.executeQuery(application, parameters.searchUrlString, parameters.xmlQueryString, QueryExecutor.QueryType.POST, true,
            CoreSearch.CoreSearchResponseParser()) { result, response ->
            listener.onStopLoading()
            listener.onComplete(if (response.isError) emptyList() else parameters.parseSearchResultsFromXml(result ?: ""))
        }
    }
}
