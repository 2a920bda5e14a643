package com.renvinia.android.edit

import android.content.Context
import android.view.View

/**
 * Edit-multiple row around an EditSingleSelectView; value is the selected index.
 */
abstract class EMEditSingleSelectView<T : Any>(context: Context, label: String?, options: List<String?>?, defaultValue: String?, selectedIndex: Int) : EditMultipleField<T>(label.orEmpty()) {

    private val editField = EditSingleSelectView(context, title, options.orEmpty().map { it.orEmpty() }, defaultValue.orEmpty()).apply {
        this.selectedIndex = selectedIndex
    }

    val value: Int
        get() = editField.selectedIndex

    override fun getViewFor(context: Context): View = editField

    override fun validateValue() {
        editField.validateValue()
    }

    override fun hasContent(): Boolean = true
}
