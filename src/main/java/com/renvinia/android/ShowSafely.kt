package com.renvinia.android

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows the dialog unless the fragment manager has already saved its state, where showing would
 * throw; the dialog is then not shown.
 */
fun DialogFragment.showSafely(fragmentManager: FragmentManager, tag: String? = null) {
    if (!fragmentManager.isStateSaved) {
        show(fragmentManager, tag)
    }
}
