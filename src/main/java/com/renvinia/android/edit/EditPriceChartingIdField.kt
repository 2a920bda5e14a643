/*
 * A numeric edit field with a custom end icon, whose drawable comes from the resource id given to
 * the constructor. A tap on the icon is passed to the listener, with the field itself as the
 * argument.
 */
package com.renvinia.android.edit

import android.content.Context

import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout

open class EditPriceChartingIdField(context: Context, fieldName: String, drawableId: Int) :
    EditNumberField(context, fieldName) {
    interface EditPriceChartingIdFieldListener {
        fun onRightButtonClicked(editField: EditPriceChartingIdField)
    }

    @JvmField
    var editFieldWithRightButtonListener: EditPriceChartingIdFieldListener? = null
    fun setEditFieldWithRightButtonListener(listener: EditPriceChartingIdFieldListener?) { editFieldWithRightButtonListener = listener }
    var drawableId: Int?

    init {
        this.drawableId = drawableId
        init()
    }

    private fun init() {
        setEndIconMode(TextInputLayout.END_ICON_CUSTOM)
        // The listener is read when the icon is tapped, so one assigned after construction still
        // receives taps. With none assigned, taps do nothing.
        setEndIconOnClickListener {
            editFieldWithRightButtonListener?.onRightButtonClicked(this)
        }
        // If drawableId is null, no end icon drawable is set.
        drawableId?.let { endIconDrawable = ContextCompat.getDrawable(context, it) }
    }
}
