/*
 * Compound view for editing a game's completeness: a segmented group with loose, CIB, new and NA
 * choices, plus box and manual switches. Only the group gets a listener, so choosing loose in the
 * UI turns both switches off, and CIB or new turns both on. Setting the choice from code detaches
 * that listener first, which leaves the switches unchanged. Switch values set from code are posted
 * and apply later.
 */
package com.renvinia.android.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.renvinia.android.enums.GameCompleteness;
import com.renvinia.javamobile.android.games.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public class EditCompletenessViewOLD extends LinearLayout {


	private SegmentedGroup mSegmentedGroup;
	private SwitchCompat mHasBoxCheckBox;
	private SwitchCompat mHasManualCheckBox;

	/**
	 * NA, or any other id, leaves both switches as they are.
	 */
	private RadioGroup.OnCheckedChangeListener mOnGroupCheckedChangedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The listeners are removed during the switch updates and restored afterwards, so
			// these updates fire no other handlers.
			detachListeners();
			if (checkedId == R.id.buttonloose) {
				mHasBoxCheckBox.setChecked(false);
				mHasManualCheckBox.setChecked(false);
			} else if (checkedId == R.id.buttoncib || checkedId == R.id.buttonnew) {
				mHasBoxCheckBox.setChecked(true);
				mHasManualCheckBox.setChecked(true);
			}
			attachListeners();
		}
	};

	public EditCompletenessViewOLD(Context context) {
		super(context);
		init();
	}

	public EditCompletenessViewOLD(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditCompletenessViewOLD(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * The group listener is detached while the button is checked, so box and manual keep their
	 * values; null leaves the current selection in place.
	 */
	public void setCompleteness(GameCompleteness completeness) {
		detachListeners();

		if (completeness == GameCompleteness.LOOSE) {
			mSegmentedGroup.check(R.id.buttonloose);
		} else if (completeness == GameCompleteness.CIB) {
			mSegmentedGroup.check(R.id.buttoncib);
		} else if (completeness == GameCompleteness.NEW) {
			mSegmentedGroup.check(R.id.buttonnew);
		} else if (completeness == GameCompleteness.NA) {
			mSegmentedGroup.check(R.id.buttonna);
		}
		attachListeners();
	}

	/**
	 * post queues the change instead of applying it now, so getHasBox may still return the old
	 * value until the runnable runs.
	 */
	public void setHasBox(final boolean hasBox) {
		mHasBoxCheckBox.post(new Runnable() {
			@Override
			public void run() {
				mHasBoxCheckBox.setChecked(hasBox);
			}
		});
	}

	public void setHasManual(final boolean hasManual) {
		mHasManualCheckBox.post(new Runnable() {
			@Override
			public void run() {
				mHasManualCheckBox.setChecked(hasManual);
			}
		});
	}

	/**
	 * Resets to CIB with both switches off; CIB does not turn them on here because setCompleteness
	 * runs with the listener detached.
	 */
	public void clear() {
		setCompleteness(GameCompleteness.CIB);
		setHasBox(false);
		setHasManual(false);
	}

	/**
	 * Returns null when no button is checked (id -1) or when the checked id is none of the four.
	 */
	public GameCompleteness getCompleteness() {
		int radioButtonID = mSegmentedGroup.getCheckedRadioButtonId();
		if (radioButtonID == R.id.buttonloose) {
			return GameCompleteness.LOOSE;
		} else if (radioButtonID == R.id.buttoncib) {
			return GameCompleteness.CIB;
		} else if (radioButtonID == R.id.buttonnew) {
			return GameCompleteness.NEW;
		} else if (radioButtonID == R.id.buttonna) {
			return GameCompleteness.NA;
		}
		return null;
	}

	public boolean getHasBox() {
		return mHasBoxCheckBox.isChecked();
	}

	public boolean getHasManual() {
		return mHasManualCheckBox.isChecked();
	}

	/**
	 * The layout is inflated into this view before the lookups, because findViewById searches only
	 * this view's inflated children.
	 */
	private void init() {
		View.inflate(getContext(), R.layout.edit_completeness, this);

		setOrientation(LinearLayout.VERTICAL);

		mSegmentedGroup = (SegmentedGroup) findViewById(R.id.segmentedgroup);
		mHasBoxCheckBox = (SwitchCompat) findViewById(R.id.hasBoxCheckBox);
		mHasManualCheckBox = (SwitchCompat) findViewById(R.id.hasManualCheckBox);

		attachListeners();
	}

	private void attachListeners() {
		mSegmentedGroup.setOnCheckedChangeListener(mOnGroupCheckedChangedListener);
	}

	private void detachListeners() {
		mSegmentedGroup.setOnCheckedChangeListener(null);
		mHasBoxCheckBox.setOnCheckedChangeListener(null);
		mHasManualCheckBox.setOnCheckedChangeListener(null);
	}
}
