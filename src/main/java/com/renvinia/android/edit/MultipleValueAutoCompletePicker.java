/*
 * Connects a several-value field to its pick list. A tap looks up the pick-list info for the
 * lookup class, opens the multiple-value picker with the field's current values and loads the
 * class's lookup items into it. When the user confirms, each picked value goes through
 * getOrInsertLookUpItem before the field takes the whole list. The picker's Add button opens a
 * name dialog; once that dialog is confirmed, the new name is marked to be selected and scrolled
 * to, and the picker is reloaded.
 */
package com.renvinia.android.edit;

import androidx.fragment.app.Fragment;

import com.renvinia.android.CLZApplication;
import com.renvinia.android.database.Database;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.fragment.ManagePickListDetailDisplayNameFragment;
import com.renvinia.android.fragment.ManagePickListDetailFragment;
import com.renvinia.android.fragment.MultipleLookUpItemPickerFragment;
import com.renvinia.android.pojo.ManagePickListInfo;
import com.renvinia.android.view.MultipleValueAutoComplete;

import java.util.List;

/**
 * Fills a several-value field from its pick list: a tap opens the multiple picker with the field's
 * values selected; a value made with its Add button joins the selection.
 */
public class MultipleValueAutoCompletePicker implements MultipleValueAutoComplete.MultipleValueAutoCompleteListener
{
	/**
	 * Both dialogs go into the host's child fragment manager, told apart by these tags.
	 */
	private static final String FRAGMENT_TAG_PICKER = "FRAGMENT_TAG_VALUEPICKER";
	private static final String FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_VALUE_DETAIL";

	private final Fragment mHost;
	private final Class<? extends LookUpItem> mLookUpItemClass;
	private final Database mDatabase = CLZApplication.Companion.getInstance().getDatabase();

	public MultipleValueAutoCompletePicker(Fragment host, Class<? extends LookUpItem> lookUpItemClass)
	{
		mHost = host;
		mLookUpItemClass = lookUpItemClass;
	}

	@Override
	public void onClick(MultipleValueAutoComplete multipleValueAutoComplete)
	{
		// Without pick-list info for the class there is nothing to open, so the tap does nothing.
		ManagePickListInfo info = CLZApplication.Companion.getInstance().getPickListInfoProvider().getPickListInfoForClass(mLookUpItemClass);
		if (info == null) {
			return;
		}

		MultipleLookUpItemPickerFragment picker = info.newMultipleValuePickerFragment();
		// The picker starts with the field's values, so they show as already selected.
		picker.setExistingValues(multipleValueAutoComplete.getValues());
		picker.setValueTitle(multipleValueAutoComplete.getValueTitle());
		picker.setListener(new MultipleLookUpItemPickerFragment.Listener()
		{
			@Override
			public void didPickValues(MultipleLookUpItemPickerFragment fragment, List<String> values)
			{
				// The keyboard is hidden while the dialog is still up; the dialog is dismissed
				// last, after the field has its values.
				fragment.dismissKeyboardFromDialog();
				for (String value : values) {
					// Each picked value, typed or chosen, is run through getOrInsertLookUpItem
					// before the field is set.
					mDatabase.getOrInsertLookUpItem(mLookUpItemClass, value);
				}
				multipleValueAutoComplete.setValues(values);
				fragment.dismiss();
			}

			@Override
			public void addButtonPushed(MultipleLookUpItemPickerFragment fragment)
			{
				// No lookup item is passed, only the text typed in the picker's search, so the
				// name dialog starts with what the user was looking for.
				ManagePickListDetailDisplayNameFragment detailFragment = ManagePickListDetailDisplayNameFragment.Companion.newInstance(info, null, fragment.getQuery());
				detailFragment.setHideWarning(true);
				detailFragment.setManagePickListDetailFragmentListener((ManagePickListDetailFragment.Listener) managePickListDetailFragment -> {
					managePickListDetailFragment.dismiss();
					String displayName = managePickListDetailFragment.getLookUpItem().getDisplayName();
					// The selection and scroll target are set before the reload below, so they
					// apply to the refreshed list.
					fragment.setSelectItem(displayName);
					fragment.setScrollToItem(displayName);
					mDatabase.getLookupItems(mLookUpItemClass, fragment);
				});
				detailFragment.show(mHost.getChildFragmentManager(), FRAGMENT_TAG_DETAIL);
			}
		});
		// The items are requested before the picker is shown; the same call is repeated after an
		// Add.
		mDatabase.getLookupItems(mLookUpItemClass, picker);
		picker.show(mHost.getChildFragmentManager(), FRAGMENT_TAG_PICKER);
	}
}
