/*
 * Renders a drawer section heading as small bold text in the theme's secondary text colour.
 */
package com.renvinia.android.main

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.renvinia.CLZUtils
import com.renvinia.android.util.getThemedColorForAttr

/**
 * Section title of the navigation drawer.
 */
class DrawerMenuTitleView(context: Context, title: String) : AppCompatTextView(context) {
    init {
        text = title
        // Given in sp, so the size follows the user's font-size setting.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(context.getThemedColorForAttr(android.R.attr.textColorSecondary))
        val padding = CLZUtils.convertDpToPixel(16)
        // The 16 dp sides match the start padding of DrawerMenuView rows. With 12 dp above and
        // only 4 dp below, the heading sits closer to the rows under it.
        setPadding(padding, CLZUtils.convertDpToPixel(12), padding, CLZUtils.convertDpToPixel(4))
    }
}
