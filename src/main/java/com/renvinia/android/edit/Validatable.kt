package com.renvinia.android.edit

/**
 * An edit field that can check its entry and show what is wrong with it.
 */
interface Validatable {
    fun validateValue()
}
