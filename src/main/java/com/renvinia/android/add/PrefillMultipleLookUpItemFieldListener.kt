package com.renvinia.android.add

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.renvinia.android.edit.EditMultipleLookUpItem
import com.renvinia.android.lookupitempicker.LookUpItemPickerFragment
import com.renvinia.android.pojo.ManagePickListInfo

/**
 * Opens the pick list's picker from a multiple-value pre-fill field: the add chip picks the
 * field's values, a tap on a value replaces that value.
 */
class PrefillMultipleLookUpItemFieldListener(private val pickListInfo: ManagePickListInfo) : EditMultipleLookUpItem.MultipleLookUpItemFieldListener {

    override fun onEditRowClick(editMultipleLookUpItem: EditMultipleLookUpItem, index: Int) {
        showPicker(editMultipleLookUpItem, listOf(editMultipleLookUpItem.getValues()[index]), false) { values ->
            values.firstOrNull()?.let { editMultipleLookUpItem.replaceValueAt(index, it) }
        }
    }

    override fun onAddChipClicked(multipleLookUpItemField: EditMultipleLookUpItem) {
        showPicker(multipleLookUpItemField, multipleLookUpItemField.getValues(), true) { values ->
            multipleLookUpItemField.setValues(values)
        }
    }

    private fun showPicker(field: EditMultipleLookUpItem, existingValues: List<String>, allowsMultiple: Boolean, didPick: (List<String>) -> Unit) {
        val picker = LookUpItemPickerFragment.newInstance(pickListInfo, field.getFieldName(), existingValues, allowsMultiple)
        picker.listener = LookUpItemPickerFragment.Listener { _, values -> didPick(values) }
        picker.show(FragmentManager.findFragment<Fragment>(field).childFragmentManager, "FRAGMENT_TAG_VALUEPICKER")
    }
}
