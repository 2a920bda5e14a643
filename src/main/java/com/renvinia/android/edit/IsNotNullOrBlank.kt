/*
 * Extension that is true for a string with visible characters.
 */
package com.renvinia.android.edit

fun String?.isNotNullOrBlank(): Boolean = !isNullOrBlank()
