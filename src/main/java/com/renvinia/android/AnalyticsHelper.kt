package com.renvinia.android

import android.os.Bundle
import android.util.Log

/**
 * Stand-in for the analytics service, which is an outside service this build does not use: the
 * events are only written to the log.
 */
object AnalyticsHelper {
    private const val LOG = "AnalyticsHelper"

    fun logEvent(name: String, params: Bundle?) {
        Log.d(LOG, "event $name ${params ?: ""}")
    }

    fun logScreenViewEvent(screenName: String, screenClass: Class<*>) {
        Log.d(LOG, "screen view $screenName (${screenClass.simpleName})")
    }
}
