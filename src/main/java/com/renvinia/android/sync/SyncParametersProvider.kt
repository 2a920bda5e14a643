package com.renvinia.android.sync

import android.content.Context
import com.renvinia.android.AppConstants
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.getAccessToken

/**
 * What a cloud sync request needs to know about the app and the account.
 */
class SyncParameters(
    val syncUrl: String,
    val appName: String,
    val fieldSetVersion: Int,
    val accessToken: String
)

object SyncParametersProvider {

    fun getSyncParameters(context: Context, prefs: Prefs, appConstants: AppConstants): SyncParameters {
        return SyncParameters(
            appConstants.cloudV2SyncURL,
            appConstants.connectUtilAppName,
            appConstants.cloudV2FieldSetVersion,
            prefs.getAccessToken()
        )
    }
}
