package com.renvinia.android.add

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.lookupitempicker.LookUpItemPickerFragment
import com.renvinia.android.pojo.ManagePickListInfo

/** Opens the pick list's picker from a pre-fill field and puts the picked value in the field. */
class PrefillLookUpItemFieldListener(private val pickListInfo: ManagePickListInfo) : EditLookUpItem.LookUpItemFieldListener {

    override fun onLookUpItemFieldClicked(lookUpItemField: EditLookUpItem) {
        val picker = LookUpItemPickerFragment.newInstance(pickListInfo, lookUpItemField.getFieldName(), listOfNotNull(lookUpItemField.getValue()), false)
        picker.listener = LookUpItemPickerFragment.Listener { _, values -> lookUpItemField.setValue(values.firstOrNull()) }
        picker.show(FragmentManager.findFragment<Fragment>(lookUpItemField).childFragmentManager, "PICKER_FRAGMENT")
    }
}
