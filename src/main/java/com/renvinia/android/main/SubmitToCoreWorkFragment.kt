package com.renvinia.android.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.AppConstants
import com.renvinia.android.CoreSearch
import com.renvinia.android.entity.Collectible
import com.renvinia.android.fragment.DeterminateProgressDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.SubmitToCoreCoverType
import com.renvinia.android.showSafely
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.HostOverride
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.getAccessToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * Headless fragment that submits one collectible to Core, then uploads its front and back covers
 * under the submit id of the reply, with a progress dialog and a closing message.
 */
abstract class SubmitToCoreWorkFragment(
    private val listener: Listener,
    protected val appConstants: AppConstants,
    protected val prefs: Prefs
) : Fragment() {

    interface Listener {
        fun submitToCoreWorkFragmentDidEnd(fragment: SubmitToCoreWorkFragment)
    }

    abstract fun getCollectibleFor(objectId: Int): Collectible

    abstract fun getCoreSubmitQuery(collectible: Collectible): CoreSearchParameters

    abstract fun getUploadCoverQuery(submitId: String, coverType: SubmitToCoreCoverType): CoreSearchParameters

    fun submitCollectible(id: Int) {
        val progress = DeterminateProgressDialogFragment.newInstance("Submit to Core", null, "Submitting data...", 3, false)
        progress.showSafely(parentFragmentManager)
        lifecycleScope.launch {
            val collectible = withContext(Dispatchers.IO) { getCollectibleFor(id) }
            val query = getCoreSubmitQuery(collectible)
            var response = QueryExecutor.mangledQuery(requireContext(), appConstants.connectUtilAppName, prefs, query.searchUrlString, query.xmlQueryString, CoreSearch.CoreSearchResponseParser())
            val submitId = VTDHelp.navigatorInRootForXMLString(response.result)?.let { VTDHelp.textForTag(it, "submitid") }
            if (!response.isError && submitId != null) {
                val covers = mapOf(
                    SubmitToCoreCoverType.FRONT to collectible.frontCoverLargePath.takeIf { collectible.hasFrontCover() },
                    SubmitToCoreCoverType.BACK to collectible.backCoverPath.takeIf { collectible.hasBackCover() })
                for ((coverType, path) in covers) {
                    progress.setProgress(progress.progress + 1)
                    if (path != null && !response.isError) {
                        progress.setMessage("Uploading ${coverType.xmlName} cover...")
                        response = uploadCover(getUploadCoverQuery(submitId, coverType), File(path))
                    }
                }
            }
            progress.dismissAllowingStateLoss()
            val dialog = QueryExecutor.getNewGenericErrorDialogForResponse(response)
                ?: ThreeButtonDialogFragment.newInstance("Submitted to Core", "Thank you, ${collectible.title} was submitted to Core.")
            dialog.showSafely(parentFragmentManager)
            listener.submitToCoreWorkFragmentDidEnd(this@SubmitToCoreWorkFragment)
        }
    }

    /**
     * The image is the request body; the query travels as the URL parameter `xml`.
     */
    private suspend fun uploadCover(query: CoreSearchParameters, file: File): CLZResponse = withContext(Dispatchers.IO) {
        val url = HostOverride.apply(appConstants.submitToCoreUploadCoverUrlString).toHttpUrl().newBuilder()
            .addQueryParameter("xml", query.xmlQueryString).build()
        val mediaType = (if (file.name.endsWith(".png")) "image/png" else "image/jpeg").toMediaType()
        val request = Request.Builder().url(url).header("Authorization", "Bearer ${prefs.getAccessToken()}")
            .post(file.asRequestBody(mediaType)).build()
        try {
            OkHttpClient().newCall(request).execute().use { CoreSearch.CoreSearchResponseParser().parseResponse(it.body?.string()) }
        } catch (e: IOException) {
            CLZResponse(true, -1, e.message ?: "Could not reach the server")
        }
    }
}
