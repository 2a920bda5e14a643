package com.renvinia.android.edit

import android.view.ViewGroup
import com.renvinia.CLZUtils

/**
 * Sets the margins in dp: [horizontal] left and right, [vertical] top and bottom.
 */
fun ViewGroup.MarginLayoutParams.setMarginsDp(horizontal: Int, vertical: Int) {
    setMarginsDp(horizontal, vertical, horizontal, vertical)
}

fun ViewGroup.MarginLayoutParams.setMarginsDp(left: Int, top: Int, right: Int, bottom: Int) {
    setMargins(CLZUtils.convertDpToPixel(left), CLZUtils.convertDpToPixel(top), CLZUtils.convertDpToPixel(right), CLZUtils.convertDpToPixel(bottom))
}
