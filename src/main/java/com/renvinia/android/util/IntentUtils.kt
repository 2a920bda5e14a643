package com.renvinia.android.util

import android.content.Context
import android.content.Intent
import android.os.Build
import com.renvinia.android.AppConstants

object IntentUtils {
    /**
     * An e-mail to the app's support address. The body ends with the user name, app version and
     * Android version.
     */
    fun newEmailIntent(context: Context, appConstants: AppConstants, subject: String, body: String, userName: String?): Intent {
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val text = body +
                "\n\nUser name: ${userName ?: ""}" +
                "\nApp: ${appConstants.appPrettyName} $versionName" +
                "\nAndroid: ${Build.VERSION.RELEASE}"

        return Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(appConstants.supportEmailAddress))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, text)
        }
    }
}
