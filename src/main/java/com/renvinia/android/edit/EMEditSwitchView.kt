package com.renvinia.android.edit

import android.content.Context
import android.view.View

/**
 * Edit-multiple row around an EditSwitchView; the subclass writes its value to each item.
 */
abstract class EMEditSwitchView<T : Any>(context: Context, label: String?) : EditMultipleField<T>(label.orEmpty()) {

    private val editField = EditSwitchView(context, title)

    val value: Boolean
        get() = editField.value

    override fun getViewFor(context: Context): View = editField

    override fun validateValue() {
        editField.validateValue()
    }

    override fun hasContent(): Boolean = value
}
