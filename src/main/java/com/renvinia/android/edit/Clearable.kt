package com.renvinia.android.edit

/**
 * An edit field that can be emptied.
 */
interface Clearable {
    fun clearValue()
}
