/*
 * Edits the default values for new game entries. The injected views are wired in initFields,
 * filled from GamePrefs by fillFieldsFromPrefs and written back by saveFieldsToPrefs. Two
 * listeners tie the "completed" and "set today as completion date" checkboxes together: the date
 * box can only stay checked while completed is checked. Both prefs methods cast the given Prefs to
 * GamePrefs, so they need a GamePrefs instance.
 */
package com.renvinia.android.fragment;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.renvinia.android.GamePrefs;
import com.renvinia.android.edit.EditCompletenessViewOLD;
import com.renvinia.android.entity.Format;
import com.renvinia.android.entity.Genre;
import com.renvinia.android.entity.Location;
import com.renvinia.android.entity.Owner;
import com.renvinia.android.entity.Platform;
import com.renvinia.android.entity.StorageDevice;
import com.renvinia.android.entity.Store;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.util.CollectionStatusSpinnerAdapter;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.RatingSliderView;
import com.renvinia.android.view.SingleValueAutoComplete;

import java.util.Arrays;

import roboguice.inject.InjectView;

public class FieldDefaultsFragmentGames extends FieldDefaultsFragment {

	/**
	 * Every field is found by its view tag, so each tag must exist in the inflated layout.
	 */
	@InjectView(tag = "fielddefaults_genre")
	private SingleValueAutoComplete mGenreField;
	@InjectView(tag = "fielddefaults_format")
	private SingleValueAutoComplete mFormatField;
	@InjectView(tag = "fielddefaults_platform")
	private SingleValueAutoComplete mPlatformField;
	@InjectView(tag = "fielddefaults_storagedevice")
	private SingleValueAutoComplete mStorageDeviceField;
	@InjectView(tag = "fielddefaults_store")
	private SingleValueAutoComplete mStoreField;
	@InjectView(tag = "fielddefaults_owner")
	private SingleValueAutoComplete mOwnerField;
	@InjectView(tag = "fielddefaults_location")
	private SingleValueAutoComplete mLocationField;
	@InjectView(tag = "fielddefaults_collection_status")
	private Spinner mCollectionStatusSpinner;
	@InjectView(tag = "fielddefaults_my_rating")
	private RatingSliderView mRatingSliderView;
	@InjectView(tag = "fielddefaults_completed")
	private CheckBox mCompletedCheckBox;
	@InjectView(tag = "fielddefaults_set_today_completiondate")
	private CheckBox mTodayCompletionDateCheckBox;
	@InjectView(tag = "fielddefaults_set_today_purchasedate")
	private CheckBox mTodayPurchaseDateCheckBox;
	@InjectView(tag = "fielddefaults_completeness")
	private EditCompletenessViewOLD mEditCompletenessView;

	/**
	 * Checking "today as completion date" also checks completed, because a completion date implies
	 * the game is completed.
	 */
	private CompoundButton.OnCheckedChangeListener mTodayCompletedCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				mCompletedCheckBox.setChecked(true);
			}
		}
	};
	
	/**
	 * Unchecking completed clears "today as completion date". Together with the listener above,
	 * this keeps the date box from being checked while completed is off.
	 */
	private CompoundButton.OnCheckedChangeListener mCompletedCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!isChecked) {
				mTodayCompletionDateCheckBox.setChecked(false);
			}
		}
	};
	
	@Override
	protected void initFields() {
		// Each autocomplete gets a display label and a listener built for the entity class whose
		// values it holds.
		mGenreField.initialize("Genre", new SingleValueAutoCompleteListenerImpl(Genre.class));
		mFormatField.initialize("Format", new SingleValueAutoCompleteListenerImpl(Format.class));
		mPlatformField.initialize("Platform", new SingleValueAutoCompleteListenerImpl(Platform.class));
		mStorageDeviceField.initialize("Storage Device", new SingleValueAutoCompleteListenerImpl(StorageDevice.class));
		mStoreField.initialize("Store", new SingleValueAutoCompleteListenerImpl(Store.class));
		mOwnerField.initialize("Owner", new SingleValueAutoCompleteListenerImpl(Owner.class));
		mLocationField.initialize("Location", new SingleValueAutoCompleteListenerImpl(Location.class));
		mCollectionStatusSpinner.setAdapter(new CollectionStatusSpinnerAdapter(getContext()));
		mCollectionStatusSpinner.setOnItemSelectedListener(new OnSpinnerItemClickListenerImpl());
		
		mRatingSliderView.setListener(new OnRatingChangedImpl());
		
		// The listeners are attached here, so they also fire while fillFieldsFromPrefs sets the
		// checkboxes.
		mCompletedCheckBox.setOnCheckedChangeListener(mCompletedCheckedListener);
		mTodayCompletionDateCheckBox.setOnCheckedChangeListener(mTodayCompletedCheckedListener);
		mTodayPurchaseDateCheckBox.setOnCheckedChangeListener(new OnCheckedChangedImpl());
	}

	@Override
	protected void fillFieldsFromPrefs(Prefs prefs) {
		GamePrefs gamePrefs = (GamePrefs)prefs;
		
		mGenreField.setValue(gamePrefs.getFieldDefaultGenre());
		mFormatField.setValue(gamePrefs.getFieldDefaultFormat());
		mPlatformField.setValue(gamePrefs.getFieldDefaultPlatform());
		mStorageDeviceField.setValue(gamePrefs.getFieldDefaultStorageDevice());
		mStoreField.setValue(gamePrefs.getFieldDefaultStore());
		mOwnerField.setValue(gamePrefs.getFieldDefaultOwner());
		mLocationField.setValue(gamePrefs.getFieldDefaultLocation());

		// fill in coll status
		mCollectionStatusSpinner.setSelection(Arrays.asList(CollectionStatus.orderedCollectionStatus())
				.indexOf(gamePrefs.getFieldDefaultCollectionStatus()));
		
		// fill in rating
		mRatingSliderView.setCurrentRating(gamePrefs.getFieldDefaultMyRating());

		// The order matters because the listeners fire. With stored completed=false and
		// todayCompleted=true, completed is first set false, then checking the date box sets
		// completed back to true. The screen then shows both boxes checked.
		mCompletedCheckBox.setChecked(gamePrefs.getFieldDefaultCompleted());
		mTodayCompletionDateCheckBox.setChecked(gamePrefs.getFieldDefaultTodayCompleted());
		mTodayPurchaseDateCheckBox.setChecked(gamePrefs.getFieldDefaultTodayPurchase());
		
		// Completeness, box and manual are all kept in the single completeness view.
		mEditCompletenessView.setCompleteness(gamePrefs.getFieldDefaultCompleteness());
		mEditCompletenessView.setHasBox(gamePrefs.getFieldDefaultHasBox());
		mEditCompletenessView.setHasManual(gamePrefs.getFieldDefaultHasManual());
	}

	@Override
	protected void saveFieldsToPrefs(Prefs prefs) {
		GamePrefs gamePrefs = (GamePrefs)prefs;
		
		gamePrefs.setFieldDefaultGenre(mGenreField.getValue());
		gamePrefs.setFieldDefaultFormat(mFormatField.getValue());
		gamePrefs.setFieldDefaultPlatform(mPlatformField.getValue());
		gamePrefs.setFieldDefaultStorageDevice(mStorageDeviceField.getValue());
		gamePrefs.setFieldDefaultStore(mStoreField.getValue());
		gamePrefs.setFieldDefaultOwner(mOwnerField.getValue());
		gamePrefs.setFieldDefaultLocation(mLocationField.getValue());
		// Reads the selected item back as a CollectionStatus, so the adapter's items must be
		// CollectionStatus values.
		gamePrefs.setFieldDefaultCollectionStatus((CollectionStatus)mCollectionStatusSpinner.getSelectedItem());
		gamePrefs.setFieldDefaultMyRating(mRatingSliderView.getCurrentRating());

		// Saves the checkbox states as shown on screen, after the listeners have enforced their
		// rule.
		gamePrefs.setFieldDefaultCompleted(mCompletedCheckBox.isChecked());
		gamePrefs.setFieldDefaultTodayCompleted(mTodayCompletionDateCheckBox.isChecked());
		gamePrefs.setFieldDefaultTodayPurchase(mTodayPurchaseDateCheckBox.isChecked());
		gamePrefs.setFieldDefaultCompleteness(mEditCompletenessView.getCompleteness());
		gamePrefs.setFieldDefaultHasBox(mEditCompletenessView.getHasBox());
		gamePrefs.setFieldDefaultHasManual(mEditCompletenessView.getHasManual());
	}

}
