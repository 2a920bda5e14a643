package com.renvinia.android.search

import android.net.Uri
import com.renvinia.android.add.InstantSearchHelper
import com.renvinia.android.util.HostOverride
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException

/**
 * Fetches search-as-you-type suggestions: a GET of the instant-search URL with the typed text as
 * `query` (plus the app's own parameters), answered by a JSON array of items.
 */
abstract class InstantSearchManager {
    fun interface InstantSearchManagerListener {
        fun didGetResults(searchResults: List<@JvmSuppressWildcards InstantSearchResult>)
    }

    protected abstract fun getNewInstantSearchResult(): InstantSearchResult

    protected abstract fun getInstantSearchUrlString(): String

    protected abstract fun applyAdditionalURLParameters(builder: Uri.Builder, settings: InstantSearchHelper.InstantSearchSettings)

    /**
     * The suggestions for [query]; none when the host can't be reached or its reply can't be read.
     */
    suspend fun search(query: String, settings: InstantSearchHelper.InstantSearchSettings): List<InstantSearchResult> {
        val builder = Uri.parse(HostOverride.apply(getInstantSearchUrlString())).buildUpon()
        builder.appendQueryParameter("query", query)
        applyAdditionalURLParameters(builder, settings)
        val request = Request.Builder().url(builder.build().toString()).build()
        return withContext(Dispatchers.IO) {
            try {
                client.newCall(request).execute().use { response ->
                    val items = JSONArray(response.body?.string() ?: "")
                    val results = ArrayList<InstantSearchResult>()
                    for (i in 0 until items.length()) {
                        val result = getNewInstantSearchResult()
                        result.updateWithJSONObject(items.getJSONObject(i))
                        results.add(result)
                    }
                    results
                }
            } catch (e: IOException) {
                emptyList()
            } catch (e: JSONException) {
                emptyList()
            }
        }
    }

    /**
     * [search] for Java callers: the suggestions go to [listener] on the main thread.
     */
    fun doSearch(query: String, settings: InstantSearchHelper.InstantSearchSettings, listener: InstantSearchManagerListener) {
        CoroutineScope(Dispatchers.Main).launch {
            listener.didGetResults(search(query, settings))
        }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
