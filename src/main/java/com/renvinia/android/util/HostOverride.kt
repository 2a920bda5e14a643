package com.renvinia.android.util

import okhttp3.HttpUrl.Companion.toHttpUrl

/**
 * One base URL that stands in for all outside Core hosts: when the system property
 * [PROPERTY] is set (e.g. `http://127.0.0.1:8080`), a URL keeps its path and query and takes
 * the scheme, host and port of that base.
 */
object HostOverride {
    const val PROPERTY = "renvinia.baseUrl"

    @JvmStatic
    fun apply(url: String): String {
        val base = System.getProperty(PROPERTY)
        if (base.isNullOrEmpty()) {
            return url
        }
        val original = url.toHttpUrl()
        val builder = base.toHttpUrl().newBuilder()
        for (segment in original.encodedPathSegments) {
            if (segment.isNotEmpty()) {
                builder.addEncodedPathSegment(segment)
            }
        }
        builder.encodedQuery(original.encodedQuery)
        return builder.build().toString()
    }
}
