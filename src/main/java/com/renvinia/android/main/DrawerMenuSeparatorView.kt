/*
 * Draws a 1 dp, full-width line in the theme's highlight colour, with 8 dp of margin above and
 * below.
 */
package com.renvinia.android.main

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.renvinia.CLZUtils
import com.renvinia.android.util.getThemedColorForAttr

/**
 * Thin horizontal line between sections of the navigation drawer.
 */
class DrawerMenuSeparatorView(context: Context) : View(context) {
    init {
        setBackgroundColor(context.getThemedColorForAttr(android.R.attr.colorControlHighlight))
        // Set here so that a parent adding the view without its own layout params uses this height
        // and these margins.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(1)).apply {
            topMargin = CLZUtils.convertDpToPixel(8)
            bottomMargin = CLZUtils.convertDpToPixel(8)
        }
    }
}
