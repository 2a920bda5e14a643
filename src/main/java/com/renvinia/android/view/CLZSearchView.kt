/*
 * Subclasses the AppCompat search view without adding behaviour; its three constructors pass
 * straight to the matching SearchView constructors so layouts can inflate it.
 */
package com.renvinia.android.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SearchView

/**
 * The search field of the main screen.
 */
class CLZSearchView : SearchView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
