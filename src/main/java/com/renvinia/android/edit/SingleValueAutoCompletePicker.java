/*
 * Connects a one-value field to its pick list. A tap opens the single-value picker with the
 * field's value preselected and loads the class's lookup items into it. A chosen value goes
 * through getOrInsertLookUpItem and is set on the field. The picker's Add button opens a name
 * dialog whose result is handed to the picker's own listener, so it takes the same path. A long
 * press finds or inserts the field's current value, opens it for renaming and sets the new name on
 * the field. Every field change goes through setValue, which then runs the optional onValueChanged
 * callback.
 */
package com.renvinia.android.edit;

import androidx.fragment.app.Fragment;

import com.renvinia.android.CLZApplication;
import com.renvinia.android.database.Database;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.fragment.ManagePickListDetailDisplayNameFragment;
import com.renvinia.android.fragment.ManagePickListDetailFragment;
import com.renvinia.android.fragment.SingleLookUpItemPickerFragment;
import com.renvinia.android.pojo.ManagePickListInfo;
import com.renvinia.android.view.SingleValueAutoComplete;

import java.util.Collections;

/**
 * Fills a one-value field from its pick list: a tap opens the picker, whose Add button makes a new
 * value and picks it; a long press renames the field's value in the pick list. After each change
 * of the field, onValueChanged runs when given.
 */
public class SingleValueAutoCompletePicker implements SingleValueAutoComplete.SingleValueAutoCompleteListener
{
	private static final String FRAGMENT_TAG_PICKER = "FRAGMENT_TAG_VALUEPICKER";
	private static final String FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_VALUE_DETAIL";

	private final Fragment mHost;
	private final Class<? extends LookUpItem> mLookUpItemClass;
	/**
	 * May be null; setValue checks for it.
	 */
	private final Runnable mOnValueChanged;
	private final Database mDatabase = CLZApplication.Companion.getInstance().getDatabase();

	public SingleValueAutoCompletePicker(Fragment host, Class<? extends LookUpItem> lookUpItemClass, Runnable onValueChanged)
	{
		mHost = host;
		mLookUpItemClass = lookUpItemClass;
		mOnValueChanged = onValueChanged;
	}

	@Override
	public void onClick(SingleValueAutoComplete singleValueAutoComplete)
	{
		// Without pick-list info for the class the tap does nothing.
		ManagePickListInfo info = CLZApplication.Companion.getInstance().getPickListInfoProvider().getPickListInfoForClass(mLookUpItemClass);
		if (info == null) {
			return;
		}

		String value = singleValueAutoComplete.getValue();
		SingleLookUpItemPickerFragment picker = info.newSingleValueLookUpItemPickerFragment();
		// A field with no value opens the picker with nothing selected.
		picker.setExistingValues(value != null ? Collections.singletonList(value) : Collections.emptyList());
		picker.setValueTitle(singleValueAutoComplete.getValueTitle());
		picker.setListener(new SingleLookUpItemPickerFragment.Listener()
		{
			@Override
			public void didPickValue(SingleLookUpItemPickerFragment fragment, String pickedValue)
			{
				// The keyboard is hidden and the picker dismissed before the field changes, so the
				// callback runs with the dialog gone.
				fragment.dismissKeyboardFromDialog();
				// The returned item is not used; the call gives the picked text a lookup row
				// before the field shows it.
				mDatabase.getOrInsertLookUpItem(mLookUpItemClass, pickedValue);
				fragment.dismiss();
				setValue(singleValueAutoComplete, pickedValue);
			}

			@Override
			public void addButtonPushed(SingleLookUpItemPickerFragment fragment)
			{
				// Opened with no item and the picker's current search text as the starting name.
				ManagePickListDetailDisplayNameFragment detailFragment = ManagePickListDetailDisplayNameFragment.Companion.newInstance(info, null, fragment.getQuery());
				detailFragment.setHideWarning(true);
				detailFragment.setManagePickListDetailFragmentListener((ManagePickListDetailFragment.Listener) managePickListDetailFragment -> {
					managePickListDetailFragment.dismiss();
					// The new name goes through the picker's listener, so it is stored, the picker
					// closes and the field is set just as for a picked value.
					fragment.getListener().didPickValue(fragment, managePickListDetailFragment.getLookUpItem().getDisplayName());
				});
				detailFragment.show(mHost.getChildFragmentManager(), FRAGMENT_TAG_DETAIL);
			}
		});
		// The items are requested before the picker is shown.
		mDatabase.getLookupItems(mLookUpItemClass, picker);
		picker.show(mHost.getChildFragmentManager(), FRAGMENT_TAG_PICKER);
	}

	@Override
	public void editSelected(SingleValueAutoComplete singleValueAutoComplete)
	{
		ManagePickListInfo info = CLZApplication.Companion.getInstance().getPickListInfoProvider().getPickListInfoForClass(mLookUpItemClass);
		if (info == null) {
			return;
		}

		// Gets the item behind the field's text, inserting it if needed, so there is an item to
		// rename.
		LookUpItem lookUpItem = mDatabase.getOrInsertLookUpItem(mLookUpItemClass, singleValueAutoComplete.getValue());
		// Given the item and no query, unlike the Add path, so the dialog edits this item's name.
		ManagePickListDetailDisplayNameFragment detailFragment = ManagePickListDetailDisplayNameFragment.Companion.newInstance(info, lookUpItem, null);
		detailFragment.setManagePickListDetailFragmentListener((ManagePickListDetailFragment.Listener) managePickListDetailFragment -> {
			managePickListDetailFragment.dismiss();
			// The field takes the name as it stands after the edit.
			setValue(singleValueAutoComplete, managePickListDetailFragment.getLookUpItem().getDisplayName());
		});
		detailFragment.show(mHost.getChildFragmentManager(), FRAGMENT_TAG_DETAIL);
	}

	/**
	 * The one place the field is changed, so onValueChanged runs after every pick, add and rename.
	 */
	private void setValue(SingleValueAutoComplete singleValueAutoComplete, String value)
	{
		singleValueAutoComplete.setValue(value);
		if (mOnValueChanged != null) {
			mOnValueChanged.run();
		}
	}
}
