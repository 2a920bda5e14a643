/*
 * When the type field is tapped, shows a type picker dialog whose listener writes the chosen type
 * back into that same field.
 */
package com.renvinia.android.edit

class TtlTypeFieldClickListener(private val games: EditMultipleFragmentGames) : EditTtlType.OnClickListener {

    override fun onFieldClicked(editTtlType: EditTtlType) {
        val typePicker = TypePickerDialogFragment()
        typePicker.listener = TtlTypePickerListener(editTtlType)
        typePicker.show(games.childFragmentManager, "FRAGMENT_TAG_TYPE_PICKER")
    }
}
