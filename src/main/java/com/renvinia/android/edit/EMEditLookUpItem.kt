/*
 * Wraps an EditLookUpItem as the row's view and exposes its text value; a null label becomes an
 * empty title.
 */
package com.renvinia.android.edit

import android.content.Context
import android.view.View
import com.renvinia.android.entity.Collectible

/**
 * Edit-multiple row around an EditLookUpItem; the subclass writes its value to each item.
 */
abstract class EMEditLookUpItem<T : Collectible>(context: Context, label: String?, listener: EditMultipleFragment<T>.LookUpItemFieldListener) : EditMultipleField<T>(label.orEmpty()) {

    private val editField = EditLookUpItem(context, title, listener)

    val value: String?
        get() = editField.value

    override fun getViewFor(context: Context): View = editField

    override fun validateValue() {
        editField.validateValue()
    }

    /**
     * Both a null and an empty value count as no content.
     */
    override fun hasContent(): Boolean = !value.isNullOrEmpty()
}
