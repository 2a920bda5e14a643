package com.renvinia.android.edit

import android.content.Context
import android.view.View
import java.math.BigDecimal

/**
 * Edit-multiple row around an EditPriceField; the subclass writes its value to each item.
 */
abstract class EMEditPriceField<T : Any>(context: Context, label: String?) : EditMultipleField<T>(label.orEmpty()) {

    private val editField = EditPriceField(context, title)

    val decimalValue: BigDecimal?
        get() = editField.decimalValue

    override fun getViewFor(context: Context): View = editField

    override fun validateValue() {
        editField.validateValue()
    }

    override fun hasContent(): Boolean = decimalValue != null
}
