package com.renvinia.android.edit

import android.content.Context
import android.view.View

/**
 * Edit-multiple row that takes no input: it names the field that saving clears on every item.
 */
abstract class EMEditTextNotEditableView<T : Any>(context: Context, title: String) : EditMultipleField<T>(title) {

    private val editField = EditTextField(context, title).apply {
        value = "Removed from all selected items"
        isEnabled = false
    }

    override fun getViewFor(context: Context): View = editField

    override fun validateValue() {}

    override fun hasContent(): Boolean = true
}
