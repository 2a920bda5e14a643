package com.renvinia.android.edit

import android.content.Context
import android.view.View

/**
 * One row of the edit-multiple screen: its view, and how its value is written to each item.
 */
abstract class EditMultipleField<T : Any>(val title: String) {

    abstract fun getViewFor(context: Context): View

    abstract fun validateValue()

    abstract fun hasContent(): Boolean

    open fun valueIsValid(): Boolean = true

    abstract fun saveToCollectible(collectible: T)
}
