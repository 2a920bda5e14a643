package com.renvinia.android

import android.content.Context
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor

/**
 * Kotlin base of [CoreSearchResult] that holds its suspending detail lookup.
 */
abstract class CoreSearchResultBase {
    abstract fun generateCoreSearchParametersForDetails(context: Context, iapHelper: IapHelper, prefs: Prefs): CoreSearchParameters

    protected abstract fun didLoadDetailXml(resultXml: String?)

    /**
     * Fetches the Core details of this result; on success the reply becomes its result XML.
     */
    suspend fun searchDetails(context: Context, iapHelper: IapHelper, prefs: Prefs, appConstants: AppConstants): CLZResponse {
        val parameters = generateCoreSearchParametersForDetails(context, iapHelper, prefs)
        val response = QueryExecutor.mangledQuery(context, appConstants.connectUtilAppName, prefs, parameters.searchUrlString, parameters.xmlQueryString, CoreSearch.CoreSearchResponseParser())
        if (!response.isError) {
            didLoadDetailXml(response.result)
        }
        return response
    }
}
