package com.renvinia.android.edit

import android.content.Context
import android.view.View

/**
 * Edit-multiple row around an EditTextField; the subclass writes its value to each item.
 */
abstract class EMEditTextField<T : Any>(context: Context, label: String?) : EditMultipleField<T>(label.orEmpty()) {

    private val editField = EditTextField(context, title)

    val value: String?
        get() = editField.value

    override fun getViewFor(context: Context): View = editField

    override fun validateValue() {
        editField.validateValue()
    }

    override fun hasContent(): Boolean = !value.isNullOrEmpty()
}
