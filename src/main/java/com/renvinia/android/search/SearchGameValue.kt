/*
 * Fetches price data for one game from the search service and reports the result through a
 * callback. setIds must run before doSearch. doSearch builds base parameters from the injected
 * application, IAP helper and prefs, wraps them with the stored ids in UpdateValues, and passes
 * that object's URL and XML query to QueryExecutor as a GET. The caller receives the parsed
 * response together with the raw reply text.
 */
package com.renvinia.android.search

import android.app.Application
import android.text.TextUtils
import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.google.inject.Inject
import com.google.inject.Injector

class SearchGameValue {
    @Inject
    private lateinit var application: Application
    @Inject
    private lateinit var mIapHelper: IapHelper
    @Inject
    private lateinit var prefs: Prefs

    /**
     * Stays empty until setIds is called, and doSearch stops early while it is empty.
     */
    private var mClzId = ""
    private var mClzMediaId = ""

    fun setIds(clzId: String, clzMediaId: String) {
        mClzId = clzId
        mClzMediaId = clzMediaId
    }

    class UpdateValues(
        baseParameters: CoreSearchParameters,
        private val clzId: String,
        private val clzMediaId: String
    ) : CoreSearchParametersGame(baseParameters) {
        override val action: String get() {
            return "gameprice"
        }

        /**
         * The request body holds the language tag, then a detail block that carries the id and
         * media values.
         */
        override val dataSection: String get() {
            return XMLStringBuilder()
                .appendWithTagName(language, "lang")
                .appendOpenTag("detail")
                .appendWithTagName(clzId, "id")
                .appendWithTagName(clzMediaId, "media")
                .appendCloseTag("detail")
                .toString()
        }

        /**
         * Returns an empty list because doSearch passes the raw reply string to the caller rather
         * than parsed results.
         */
        override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
            return ArrayList()
        }

        override val revision: Int get() {
            return 1
        }
    }

    fun interface SearchGameValueCompletion {
        fun didComplete(response: CLZResponse?, result: String?)
    }

    fun doSearch(forceRefresh: Boolean, completion: SearchGameValueCompletion?) {
        // Only the id is checked, so an empty media id still sends a query. A missing id yields a
        // failure response with a null result and no network call.
        if (TextUtils.isEmpty(mClzId)) {
            completion?.didComplete(CLZResponse(true, -1, "Search failed, no CLZID found."), null)
            return
        }

        val baseParameters = CoreSearchParametersBase(application, mIapHelper, prefs)
        val updateValues = UpdateValues(baseParameters, mClzId, mClzMediaId)

        QueryExecutor.executeQuery(
            application,
            updateValues.searchUrlString,
            updateValues.xmlQueryString,
            QueryExecutor.QueryType.GET,
            forceRefresh,
            CLZResponse.DefaultParser()
        ) { s, clzResponse ->
            var newResponse = clzResponse

            // a gamelist in the result counts as a successful response
            val vn = VTDHelp.navigatorInRootForXMLString(s)
            // If the reply cannot be navigated, or it has no gamelist, the parser's original
            // response is passed on unchanged.
            if (vn != null) {
                if (VTDHelp.toFC(vn, "gamelist")) {
                    newResponse = CLZResponse(false, -1, "")
                }
            }

            completion?.didComplete(newResponse, s)
        }
    }
}
