package com.renvinia.android.edit

import android.view.View
import android.view.ViewGroup

/**
 * Removes the view from its parent, if it has one.
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
