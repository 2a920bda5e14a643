/*
 * Implements the field listener for a multi-value lookup-item field and shows each fragment it
 * builds through listener.popUpFragment. Editing a chip resolves the item behind that value, opens
 * a detail fragment for it, and writes the item's display name back into the same slot when the
 * fragment reports back or is dismissed. Adding chips opens a picker seeded with the field's
 * current values; the picked list replaces the field's values, and each value is passed to
 * database.getOrInsertLookUpItem. The picker's add button opens a nested detail fragment whose
 * result is scrolled to and selected in the picker. Both paths do nothing when
 * pickListInfoProvider has no picklist info for lookupItemClass.
 */
package com.renvinia.android.edit

import com.renvinia.android.database.Database
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.fragment.ManagePickListDetailFragment
import com.renvinia.android.fragment.MultipleLookUpItemPickerFragment
import com.renvinia.android.picklists.PickListInfoProvider
import com.renvinia.android.pojo.ManagePickListInfo
import com.google.inject.Injector
import org.apache.commons.collections4.ListUtils

class NewMultipleLookUpItemFieldListenerImpl(
    private val lookupItemClass: Class<out LookUpItem>,
    val pickListInfoProvider: PickListInfoProvider,
    val database: Database,
    val injector: Injector,
    val listener: LookUpItemPickerListener
) : EditMultipleLookUpItem.MultipleLookUpItemFieldListener {
    /**
     * Opens the detail fragment for the chip at index so that chip can be edited in place.
     */
    override fun onEditRowClick(editMultipleLookUpItem: EditMultipleLookUpItem, index: Int) {
        val pickListInfo: ManagePickListInfo? = pickListInfoProvider.getPickListInfoForClass(lookupItemClass)

        // Without picklist info for the class there is no detail fragment class to build, so the
        // click is ignored.
        if (pickListInfo != null) {
            val lookUpItemDetailFragment = injector.getInstance(pickListInfo.detailFragmentClass) as ManagePickListDetailFragment

            // index must be valid for getValues(); for values ["A", "B"] and index 1 the item is
            // resolved from "B".
            val existingLookUpItem = database.getOrInsertLookUpItem(lookupItemClass, editMultipleLookUpItem.getValues()[index])

            lookUpItemDetailFragment.setLookUpItem(existingLookUpItem)
            lookUpItemDetailFragment.setManagePickListInfo(pickListInfo)

            // Passes every current value of the field, not only the edited one.
            val existingItems = database.getLookupItems(editMultipleLookUpItem.getValues(), lookupItemClass)
            lookUpItemDetailFragment.setExistingLookupItems(existingItems)

            // The report-back and dismiss handlers both overwrite slot index with the item's
            // display name, so renaming "B" to "C" leaves ["A", "C"] however the fragment closes.
            lookUpItemDetailFragment.setManagePickListDetailFragmentListener { managePickListDetailFragment -> editMultipleLookUpItem.replaceValueAt(index, managePickListDetailFragment.getLookUpItem().getDisplayName()) }
            lookUpItemDetailFragment.setOnDismissListener { editMultipleLookUpItem.replaceValueAt(index, lookUpItemDetailFragment.getLookUpItem().getDisplayName()) }

            listener.popUpFragment(lookUpItemDetailFragment, "FRAGMENT_TAG_VALUE_DETAIL")
        }
    }

    override fun onAddChipClicked(multipleLookUpItemField: EditMultipleLookUpItem) {
        // Returns before anything is built when no picklist info exists for the class.
        val pickListInfo: ManagePickListInfo = pickListInfoProvider.getPickListInfoForClass(lookupItemClass) ?: return
        val existingValues = multipleLookUpItemField.getValues();
        val manageLookUpItemFragment: MultipleLookUpItemPickerFragment = pickListInfo.newMultipleValuePickerFragment();
        manageLookUpItemFragment.setExistingValues(existingValues);
        manageLookUpItemFragment.setValueTitle(multipleLookUpItemField.getFieldName());

        manageLookUpItemFragment.listener = object : MultipleLookUpItemPickerFragment.Listener {
            override fun didPickValues(fragment: MultipleLookUpItemPickerFragment, newValues: List<String?>) {
                fragment.dismissKeyboardFromDialog();
                multipleLookUpItemField.setValues(newValues);
                // emptyIfNull lets the loop run zero times on a null list; values that are already
                // present are passed to getOrInsertLookUpItem as well.
                for (value in ListUtils.emptyIfNull(newValues)) {
                    database.getOrInsertLookUpItem(lookupItemClass, value)
                }
                // Dismisses only after the field and database calls, so the picker closes last.
                fragment.dismiss();
            }

            override fun addButtonPushed(managePickLookUpItemFragment: MultipleLookUpItemPickerFragment) {
                val lookUpItemDetailFragment =
                    injector.getInstance(pickListInfo.detailFragmentClass) as ManagePickListDetailFragment
                // Carries the picker's current query text into the new-item form.
                lookUpItemDetailFragment.setQueryString(managePickLookUpItemFragment.query);
                lookUpItemDetailFragment.setManagePickListInfo(pickListInfo);
                lookUpItemDetailFragment.setHideWarning(true);

                lookUpItemDetailFragment.setManagePickListDetailFragmentListener { managePickListDetailFragment ->
                    managePickListDetailFragment.dismissKeyboardFromDialog()
                    // The detail fragment may close with no item, so scroll and select run only
                    // when one exists.
                    if (managePickListDetailFragment.getLookUpItem() != null) {
                        managePickLookUpItemFragment.setScrollToItem(managePickListDetailFragment.getLookUpItem().getDisplayName())
                        managePickLookUpItemFragment.setSelectItem(managePickListDetailFragment.getLookUpItem().getDisplayName())
                    }

                    // Hands the picker to database.getLookupItems again, the same call made before
                    // the picker is first shown.
                    database.getLookupItems(lookupItemClass, managePickLookUpItemFragment)
                }

                lookUpItemDetailFragment.setOnDismissListener { dialog ->
                    dialog.dismissKeyboardFromDialog();
                    if (lookUpItemDetailFragment.getLookUpItem() != null) {
                        managePickLookUpItemFragment.setScrollToItem(lookUpItemDetailFragment.getLookUpItem().getDisplayName());
                        managePickLookUpItemFragment.setSelectItem(lookUpItemDetailFragment.getLookUpItem().getDisplayName());
                    }
                    database.getLookupItems(lookupItemClass, managePickLookUpItemFragment);
                }
                listener.popUpFragment(lookUpItemDetailFragment, "FRAGMENT_TAG_VALUE_DETAIL")
            }
        }

        // Runs before the picker is popped up.
        database.getLookupItems(lookupItemClass, manageLookUpItemFragment);

        listener.popUpFragment(manageLookUpItemFragment, "FRAGMENT_TAG_VALUEPICKER");
    }
}
