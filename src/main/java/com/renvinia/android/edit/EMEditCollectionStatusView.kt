package com.renvinia.android.edit

import android.content.Context
import android.view.View
import com.renvinia.android.enums.CollectionStatus

/**
 * Edit-multiple row around an EditCollectionStatusView; the subclass writes its value to each item.
 */
abstract class EMEditCollectionStatusView<T : Any>(context: Context, label: String?) : EditMultipleField<T>(label.orEmpty()) {

    private val editField = EditCollectionStatusView(context, title)

    val value: CollectionStatus
        get() = editField.value

    override fun getViewFor(context: Context): View = editField

    override fun validateValue() {
        editField.validateValue()
    }

    override fun hasContent(): Boolean = true
}
