package com.renvinia.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvinia.R;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.edit.SingleValueAutoCompletePicker;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.TagViewInjector;
import com.renvinia.android.view.RatingSliderView;

/**
 * The screen of the values a manually added item starts with. Its fields (the layout's views with
 * the tags of the fields marked @InjectView) are filled from the prefs, and every change goes back
 * to the prefs at once; leaving the screen saves them too.
 */
public abstract class FieldDefaultsFragment extends Fragment
{
	private final Prefs mPrefs = CLZApplication.Companion.getInstance().getPrefs();
	private boolean mFillingFields;

	protected abstract void initFields();

	protected abstract void fillFieldsFromPrefs(Prefs prefs);

	protected abstract void saveFieldsToPrefs(Prefs prefs);

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_field_defaults, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		TagViewInjector.injectViews(this, view);
		initFields();
		// Filling sets the fields one by one; saving part-filled fields would lose the others.
		mFillingFields = true;
		fillFieldsFromPrefs(mPrefs);
		mFillingFields = false;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		saveFields();
	}

	private void saveFields()
	{
		if (!mFillingFields) {
			saveFieldsToPrefs(mPrefs);
		}
	}

	/**
	 * Picks the value of a field from the pick list of a class.
	 */
	protected class SingleValueAutoCompleteListenerImpl extends SingleValueAutoCompletePicker
	{
		public SingleValueAutoCompleteListenerImpl(Class<? extends LookUpItem> lookUpItemClass)
		{
			super(FieldDefaultsFragment.this, lookUpItemClass, FieldDefaultsFragment.this::saveFields);
		}
	}

	protected class OnSpinnerItemClickListenerImpl implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			saveFields();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			saveFields();
		}
	}

	protected class OnRatingChangedImpl implements RatingSliderView.OnRatingChangedListener
	{
		@Override
		public void onRatingChanged(RatingSliderView ratingSliderView, int rating)
		{
			saveFields();
		}
	}

	protected class OnCheckedChangedImpl implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			saveFields();
		}
	}
}
