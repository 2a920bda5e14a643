/*
 * Game variant of the pre-fill field picker dialog, which creates a new games field picker each
 * time the property is read.
 */
package com.renvinia.android.add

class PreFillFieldPickerDialogFragmentGames : PreFillFieldPickerDialogFragment() {
    override val quickFillFieldPickerFragment: QuickFillFieldPickerFragment?
        get() = QuickFillFieldPickerFragmentGames()

    override val alwaysShowText: String
        get() = "Show Pre-fill screen when adding games"
}
