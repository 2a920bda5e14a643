package com.renvinia.android.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads cover images to temporary files; the caller moves them into place and deletes them.
 */
object CoverDownloader {

    private val client = OkHttpClient()

    /**
     * Tries up to [tries] times before giving up with the last error.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun downloadCover(url: String, filePathHelper: FilePathHelper, tries: Int): File {
        var lastException: IOException? = null
        repeat(tries.coerceAtLeast(1)) {
            try {
                return downloadOnce(url, filePathHelper)
            } catch (e: IOException) {
                lastException = e
            }
        }
        throw lastException ?: IOException("Could not download $url")
    }

    private fun downloadOnce(url: String, filePathHelper: FilePathHelper): File {
        val request = Request.Builder().url(HostOverride.apply(url)).build()
        client.newCall(request).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) {
                throw IOException("Download of $url failed: HTTP ${response.code}")
            }
            val file = File.createTempFile("cover", ".jpg", File(filePathHelper.tempPath))
            try {
                body.byteStream().use { input -> file.outputStream().use { output -> input.copyTo(output) } }
            } catch (e: IOException) {
                file.delete()
                throw e
            }
            return file
        }
    }
}

/**
 * Downloads one cover to a temporary file on the IO dispatcher.
 */
@Throws(IOException::class)
suspend fun downloadCover(url: String, filePathHelper: FilePathHelper): File = withContext(Dispatchers.IO) {
    CoverDownloader.downloadCover(url, filePathHelper, 1)
}
