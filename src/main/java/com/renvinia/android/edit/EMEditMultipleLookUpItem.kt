/*
 * Shows an EditMultipleLookUpItem with an explaining TextView beneath it in one vertical layout,
 * and exposes the entered values.
 */
package com.renvinia.android.edit

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.CLZUtils
import com.renvinia.android.entity.Collectible

/**
 * Edit-multiple row around an EditMultipleLookUpItem, with a line under it that says what saving
 * does to the `key` values of the `count` selected items.
 */
abstract class EMEditMultipleLookUpItem<T : Collectible>(
    context: Context,
    title: String,
    key: String,
    count: Int,
    hint: String,
    listener: EditMultipleFragment<T>.MultipleLookUpItemFieldListener
) : EditMultipleField<T>(title) {

    private val editField = EditMultipleLookUpItem(context, title, false, listener)

    private val view = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(editField)
        addView(TextView(context).apply {
            // With key tags, count 3 and hint items, this reads: Added to the tags of all 3 items.
            // Leave empty to remove all tags.
            text = "Added to the $key of all $count $hint. Leave empty to remove all $key."
            // 4dp of padding on the left and right, converted to pixels.
            setPadding(CLZUtils.convertDpToPixel(4), 0, CLZUtils.convertDpToPixel(4), 0)
        })
    }

    val values: List<String>
        get() = editField.values

    override fun getViewFor(context: Context): View = view

    override fun validateValue() {
        editField.validateValue()
    }

    /**
     * An empty list counts as no content.
     */
    override fun hasContent(): Boolean = values.isNotEmpty()
}
