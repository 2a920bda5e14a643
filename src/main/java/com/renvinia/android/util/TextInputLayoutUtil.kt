package com.renvinia.android.util

import com.google.android.material.textfield.TextInputLayout

object TextInputLayoutUtil {
    /**
     * Shows a clear button at the end of the field while it holds text.
     */
    fun addClearEndButton(textInputLayout: TextInputLayout) {
        textInputLayout.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
    }
}
