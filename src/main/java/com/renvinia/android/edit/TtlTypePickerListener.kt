/*
 * Receives the picked type, stores its id in the type field, and then closes the picker dialog.
 */
package com.renvinia.android.edit

import com.renvinia.android.add.TtlType

class TtlTypePickerListener(private val editTtlType: EditTtlType) : TypePickerDialogFragment.Listener {

    override fun didPickType(typePicker: TypePickerDialogFragment, type: TtlType) {
        editTtlType.value = type.id
        typePicker.dismiss()
    }
}
