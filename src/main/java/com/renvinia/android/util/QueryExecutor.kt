package com.renvinia.android.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Sends the XML queries of the app to the Core hosts over HTTP. The query travels as the form
 * field `xml` (POST body, or URL parameter for GET); every URL goes through [HostOverride].
 */
object QueryExecutor {
    enum class QueryType {
        GET,
        POST
    }

    fun interface QueryExecutorCallback {
        fun didExecuteQuery(responseString: String?, clzResponse: CLZResponse)
    }

    private val client = OkHttpClient()

    /**
     * Posts the query with the app name (form fields `app`, `xml`) and the account's access token
     * of [prefs] (`Authorization: Bearer …`, left out when there is none) and parses the reply
     * with [parser].
     */
    suspend fun mangledQuery(context: Context, appName: String, prefs: Prefs, url: String, xmlQuery: String, parser: CLZResponse.Parser): CLZResponse {
        val body = FormBody.Builder()
            .add("app", appName)
            .add("xml", xmlQuery)
            .build()
        val builder = Request.Builder().url(HostOverride.apply(url)).post(body)
        val accessToken = prefs.getAccessToken()
        if (accessToken.isNotEmpty()) {
            builder.header("Authorization", "Bearer $accessToken")
        }
        val request = builder.build()
        return withContext(Dispatchers.IO) {
            execute(request, parser)
        }
    }

    /**
     * Runs the query on a background thread and hands the reply to [callback] on the main thread.
     */
    @JvmStatic
    fun executeQuery(context: Context, url: String, xmlQuery: String, type: QueryType, forceRefresh: Boolean, parser: CLZResponse.Parser, callback: QueryExecutorCallback) {
        val builder = Request.Builder()
        if (type == QueryType.GET) {
            builder.url(HostOverride.apply(url).toHttpUrl().newBuilder().addQueryParameter("xml", xmlQuery).build())
        } else {
            builder.url(HostOverride.apply(url)).post(FormBody.Builder().add("xml", xmlQuery).build())
        }
        if (forceRefresh) {
            builder.cacheControl(CacheControl.FORCE_NETWORK)
        }
        val request = builder.build()
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val response = execute(request, parser)
            mainHandler.post { callback.didExecuteQuery(response.result, response) }
        }.start()
    }

    /**
     * An "Error" dialog with the response's message; null for a response that is no error.
     */
    @JvmStatic
    fun getNewGenericErrorDialogForResponse(response: CLZResponse): ThreeButtonDialogFragment? {
        if (!response.isError) {
            return null
        }
        return ThreeButtonDialogFragment.newInstance("Error", response.responseMessage)
    }

    private fun execute(request: Request, parser: CLZResponse.Parser): CLZResponse {
        try {
            client.newCall(request).execute().use { httpResponse ->
                val body = httpResponse.body?.string()
                val response = parser.parseResponse(body)
                if (httpResponse.isSuccessful || response.isError) {
                    return response
                }
                return CLZResponse(true, httpResponse.code, "Server error ${httpResponse.code}", body)
            }
        } catch (e: IOException) {
            return CLZResponse(true, -1, e.message ?: "Could not reach the server", null)
        }
    }
}
