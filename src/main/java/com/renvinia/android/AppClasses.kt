package com.renvinia.android

import android.app.Activity

/**
 * The app-specific activity classes that shared code starts.
 */
abstract class AppClasses {

    abstract fun getMainLayoutActivityClass(): Class<out Activity>

    abstract fun getPreMaintenanceActivity(): Class<out Activity>
}
