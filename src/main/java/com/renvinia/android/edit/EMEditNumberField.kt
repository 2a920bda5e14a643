package com.renvinia.android.edit

import android.content.Context
import android.view.View

/**
 * Edit-multiple row around an EditNumberField; the subclass writes its value to each item.
 */
abstract class EMEditNumberField<T : Any>(context: Context, label: String?) : EditMultipleField<T>(label.orEmpty()) {

    private val editField = EditNumberField(context, title)

    val value: Int
        get() = editField.intValue

    override fun getViewFor(context: Context): View = editField

    override fun validateValue() {
        editField.validateValue()
    }

    override fun hasContent(): Boolean = value != 0
}
