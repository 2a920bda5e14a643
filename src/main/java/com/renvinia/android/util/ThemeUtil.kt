package com.renvinia.android.util

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

/**
 * The colour the context's theme gives to [attr]; a colour state list gives its default colour.
 */
fun Context.getThemedColorForAttr(attr: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return if (typedValue.resourceId != 0) ContextCompat.getColor(this, typedValue.resourceId) else typedValue.data
}

object ThemeUtil {
    fun getTextColorPrimary(context: Context): Int = context.getThemedColorForAttr(android.R.attr.textColorPrimary)

    fun getTextColorSecondary(context: Context): Int = context.getThemedColorForAttr(android.R.attr.textColorSecondary)
}
