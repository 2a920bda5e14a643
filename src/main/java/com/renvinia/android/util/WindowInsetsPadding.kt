package com.renvinia.android.util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnAttach

/**
 * The padding a view had when [doOnApplyWindowInsetsPadding] was called.
 */
data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Calls [block] with the view, the window insets and the view's padding at the time of this call,
 * each time insets are applied, so the block can pad the view by the insets without the padding
 * adding up over repeated passes. Insets are requested once the view is attached.
 */
fun View.doOnApplyWindowInsetsPadding(block: (view: View, insets: WindowInsetsCompat, initialPadding: InitialPadding) -> Unit) {
    val initialPadding = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
        block(view, insets, initialPadding)
        insets
    }
    doOnAttach { ViewCompat.requestApplyInsets(it) }
}
