package com.renvinia.android.edit

import androidx.fragment.app.DialogFragment

/**
 * Shows the pick-list dialogs that a field listener opens, over the screen that holds the field.
 */
interface LookUpItemPickerListener {
    fun popUpFragment(fragment: DialogFragment, tag: String)
}
