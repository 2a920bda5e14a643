/*
 * Holds one game instant-search hit read from JSON and turns it into a game result request.
 */
package com.renvinia.android.search

import com.renvinia.android.GamePrefs
import com.renvinia.android.util.Prefs
import org.json.JSONException
import org.json.JSONObject

class InstantSearchResultGames : InstantSearchResult() {
    var connectName: String? = null
    var platformID: String? = null
    var platform: String? = null
    var title: String? = null
    var id: String? = null
    var connectPlatformName: String? = null
    var displayCoverURL: String? = null

    public override fun generateSearchParameters(baseParameters: CoreSearchParametersBase, prefs: Prefs): CoreSearchParameters {
        val gamePrefs = prefs as GamePrefs
        // The id must already be set, or !! throws; prefs must be GamePrefs, which supplies the
        // current currency code.
        return CoreSearchParametersGameResult(baseParameters, id!!, true, gamePrefs.currentClzCurrency.currencyCode)
    }

    public override fun updateWithJSONObject(item: JSONObject?) {
        // A missing key ends reading there: earlier fields keep their new values, later ones keep
        // their old values, and the error is only printed.
        try {
            id = item!!.getString("id")
            title = item.getString("title")
            connectName = item.getString("connectName")
            platformID = item.getString("platformId")
            platform = item.getString("platform")
            connectPlatformName = item.getString("connectPlatformName")
            displayCoverURL = item.getString("coverUrl")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
