package com.renvinia.android.edit

import android.view.View
import com.renvinia.android.util.HostOverride
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

private val client = OkHttpClient()

/**
 * Lists the local matches of [searchString] at once, then, once the Core has answered, the local
 * matches followed by the online ones that are not among them. The loading dialog shows while the
 * Core is asked.
 */
internal suspend fun runSearch(activity: SearchCorePersonActivity, searchString: String) {
    val localItems = activity.doOfflineSearch(searchString)
    withContext(Dispatchers.Main) {
        activity.flexibleAdapter.updateDataSet(localItems)
        activity.showIndeterminateLoadingDialog()
    }

    val onlineItems = activity.doOnlineSearch(activity.getJsonQueryObject(searchString), searchString, activity.getSearchUrl())
    val persons = activity.mergeResults(personsOf(localItems), personsOf(onlineItems))
    val items: List<AbstractFlexibleItem<*>> = persons.map { activity.getNewPersonItem(it) }
    withContext(Dispatchers.Main) {
        activity.flexibleAdapter.updateDataSet(items)
        activity.hideIndeterminateLoadingDialog()
    }
}

private fun personsOf(items: List<AbstractFlexibleItem<*>>): List<PersonSearchResult> {
    return items.mapNotNull { (it as? SearchCorePersonActivity.PersonItem)?.person }
}

/**
 * Posts the query to the Core's person search and makes an item of each person of the JSON array
 * it answers. No persons when the text is blank, the host can't be reached or the reply can't be
 * read.
 */
internal fun runOnlineSearch(searchString: String, queryObject: JSONObject, preparedSearchURL: String, activity: SearchCorePersonActivity): List<AbstractFlexibleItem<*>> {
    if (searchString.isBlank()) {
        return emptyList()
    }
    val request = Request.Builder()
        .url(HostOverride.apply(preparedSearchURL))
        .post(queryObject.toString().toRequestBody("application/json".toMediaType()))
        .build()
    return try {
        client.newCall(request).execute().use { response ->
            val persons = JSONArray(response.body?.string() ?: "")
            (0 until persons.length()).map { activity.getNewPersonItem(activity.parseResultObject(persons.getJSONObject(it))) }
        }
    } catch (e: IOException) {
        emptyList()
    } catch (e: JSONException) {
        emptyList()
    }
}

/**
 * Shows the "Can't find the right person? Add your own" line below the results.
 */
internal fun showCantFindHint(activity: SearchCorePersonActivity) {
    activity.cantFindFrameLayout.visibility = View.VISIBLE
}
