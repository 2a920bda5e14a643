/*
 * Every member returns an empty string, zero or an empty list. An instance is therefore useful
 * only as the source of context, IAP helper and prefs for a concrete parameters class built
 * through the copy constructor.
 */
package com.renvinia.android.search

import android.content.Context
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.util.Prefs

/**
 * Carries the request context that the concrete parameters take over; it is no request itself.
 */
class CoreSearchParametersBase(context: Context, iapHelper: IapHelper, prefs: Prefs) : CoreSearchParameters(context, iapHelper, prefs) {
    override val action: String
        get() = ""
    override val dataSection: String
        get() = ""
    override val revision: Int
        get() = 0
    override val searchUrlString: String
        get() = ""
    override val applicationName: String
        get() = ""

    override fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult> {
        return ArrayList()
    }
}
