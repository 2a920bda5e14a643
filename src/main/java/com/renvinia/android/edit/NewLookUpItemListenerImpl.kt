/*
 * Handles a tap on a lookup-item field by opening a single-value picker for the configured
 * LookUpItem class. It seeds the picker with the field's current value and its field name. Picking
 * a value writes it back to the field and gets or inserts the matching database item. The picker's
 * add button opens a detail fragment, and when that fragment finishes, the picker's list is
 * reloaded with the new item scrolled to and selected. Both fragments are shown through the
 * supplied LookUpItemPickerListener under separate tags.
 */
package com.renvinia.android.edit

import com.renvinia.android.database.Database
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.fragment.ManagePickListDetailFragment
import com.renvinia.android.fragment.SingleLookUpItemPickerFragment
import com.renvinia.android.picklists.PickListInfoProvider
import com.google.inject.Injector

class NewLookUpItemListenerImpl(
        private val lookupItemClass: Class<out LookUpItem>,
        val pickListInfoProvider: PickListInfoProvider,
        val database: Database,
        val injector: Injector,
        val listener: LookUpItemPickerListener) : EditLookUpItem.LookUpItemFieldListener {
    
    override fun onLookUpItemFieldClicked(lookUpItemField: EditLookUpItem
    ) {
        // If the class has no pick-list info, the tap is ignored.
        val pickListInfo = pickListInfoProvider.getPickListInfoForClass(lookupItemClass)
        if (pickListInfo == null) {
            return
        }

        // This list stays empty when the field has no value, so nothing is preselected.
        val list: MutableList<String> = ArrayList()

        val currentValue = lookUpItemField.getValue()
        if (currentValue != null) {
            list.add(currentValue)
        }

        val fragment: SingleLookUpItemPickerFragment = pickListInfo.newSingleValueLookUpItemPickerFragment()
        fragment.setExistingValues(list)
        fragment.setValueTitle(lookUpItemField.getFieldName())

        fragment.setListener(object : SingleLookUpItemPickerFragment.Listener {
            override fun addButtonPushed(fragment: SingleLookUpItemPickerFragment) {
                // The detail fragment is created through the injector and starts with the text
                // already typed into the picker.
                val detailFragment = injector.getInstance(pickListInfo.detailFragmentClass)
                detailFragment.setQueryString(fragment.query)
                detailFragment.setManagePickListInfo(pickListInfo)
                detailFragment.setHideWarning(true)
                // The completion callback dismisses the detail dialog itself, then refreshes the
                // picker.
                detailFragment.setManagePickListDetailFragmentListener(ManagePickListDetailFragment.Listener { dialogFragment ->
                    dialogFragment.dismiss()

                    // The item's display name is used both to scroll to it and to select it in the
                    // picker.
                    if (dialogFragment.getLookUpItem() != null) {
                        fragment.setScrollToItem(dialogFragment.getLookUpItem().getDisplayName())
                        fragment.setSelectItem(dialogFragment.getLookUpItem().getDisplayName())
                    }

                    database.getLookupItems(lookupItemClass, fragment)
                })

                // This handler also refreshes the picker, so the list is reloaded after any
                // dismissal of the detail fragment, including when no item was created.
                detailFragment.setOnDismissListener {
                    if (detailFragment.lookUpItem != null) {
                        fragment.setScrollToItem(detailFragment.lookUpItem.getDisplayName())
                        fragment.setSelectItem(detailFragment.lookUpItem.getDisplayName())
                    }

                    database.getLookupItems(lookupItemClass, fragment)
                }

                listener.popUpFragment(detailFragment, "DETAIL_FRAGMENT")
            }

            override fun didPickValue(fragment: SingleLookUpItemPickerFragment, value: String) {
                // The keyboard is hidden before the field is updated and the picker closes.
                fragment.dismissKeyboardFromDialog()

                lookUpItemField.setValue(value)

                // The picked value is saved as a database item if it does not already exist.
                database.getOrInsertLookUpItem(lookupItemClass, value)

                fragment.dismiss()
            }
        })

        // The picker is registered to receive the item list before it is shown.
        database.getLookupItems(lookupItemClass, fragment)
        listener.popUpFragment(fragment, "PICKER_FRAGMENT")
    }
}
