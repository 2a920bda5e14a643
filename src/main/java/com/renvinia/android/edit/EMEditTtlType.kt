/*
 * Adapts an EditTtlType view into an EditMultipleField by exposing that view as the field's view
 * and reading its integer value; content counts as present only when the value is positive.
 */
package com.renvinia.android.edit

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View

abstract class EMEditTtlType<T : Any>(context: Context, title: String, listener: EditTtlType.OnClickListener)
    : EditMultipleField<T>(title)
{
    private val editType: EditTtlType = EditTtlType(context, title, listener)


    override fun getViewFor(context: Context): View
    {
        return editType
    }

    override fun validateValue()
    {
    }

    override fun hasContent(): Boolean
    {
        // Zero and negative values both count as empty, so a value of 0 means no content.
        return (value > 0)
    }

    val value: Int
        get() = editType.value

    /**
     * Uses the theme's empty-field colour when there is no content and a transparent background
     * otherwise.
     */
    private fun updateBackground()
    {
        if (!hasContent()) {
            val v = TypedValue()
            editType.context.theme.resolveAttribute(com.renvinia.R.attr.themedEmptyFieldBackgroundColor, v, true)
            editType.setBackgroundColor(v.data)
        }
        else {
            editType.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
