package com.renvinia.android.search

import android.content.Context
import com.renvinia.XMLStringBuilder
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.XMLQueryBuilder

/**
 * One Core request: action, revision and data section of the query, the URL it goes to, and the
 * parser of its results. The request context (context, IAP helper, prefs) is handed on from a
 * [CoreSearchParametersBase].
 */
abstract class CoreSearchParameters {
    private val context: Context
    private val iapHelper: IapHelper
    private val prefs: Prefs

    constructor(context: Context, iapHelper: IapHelper, prefs: Prefs) {
        this.context = context
        this.iapHelper = iapHelper
        this.prefs = prefs
    }

    constructor(baseParameters: CoreSearchParameters) : this(baseParameters.context, baseParameters.iapHelper, baseParameters.prefs)

    abstract val action: String
    abstract val dataSection: String
    abstract val revision: Int
    abstract val searchUrlString: String
    abstract val applicationName: String

    /**
     * The full request: the envelope of [XMLQueryBuilder] with the revision and the license state
     * in its header and [dataSection] as its data.
     */
    val xmlQueryString: String
        get() {
            val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            val license = iapHelper.license
            val header = XMLStringBuilder()
            header.appendWithTagName(revision, "revision")
            header.appendOpenTag("license")
            header.appendOneZeroWithTagName(license.isSubscribed, "subscribed")
            header.appendOneZeroWithTagName(license.isGrandfathered, "grandfathered")
            header.appendCloseTag("license")
            val queryBuilder = XMLQueryBuilder(XMLQueryBuilder.XMLQueryBuilderVars(action, applicationName, appVersion, null))
            queryBuilder.appendToHeader(header.toString())
            queryBuilder.appendToDataSection(dataSection)
            return queryBuilder.queryString()
        }

    abstract fun parseSearchResultsFromXml(xml: String): ArrayList<CoreSearchResult>
}
