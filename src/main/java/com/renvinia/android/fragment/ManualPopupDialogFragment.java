/*
 * Shows a frameless dialog that cannot be cancelled and displays the help image for one
 * ManualPage. Its single button closes the dialog and switches off the preference for that page.
 * setManualPage must run before the dialog is shown, because onViewCreated reads the page from the
 * arguments bundle it stores.
 */
package com.renvinia.android.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvinia.R;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;

import roboguice.inject.InjectView;

public class ManualPopupDialogFragment extends RoboORMSherlockDialogFragment {
	private static final String ARG_MANUALPAGE = "ARG_MANUALPAGE";
	
	/**
	 * Each page maps to the drawable resource shown in the image view.
	 */
	public enum ManualPage {
		MAIN_SCREEN_INITIAL(R.drawable.manual_mainscreenpopup),
		ADD_SCREEN(R.drawable.manual_addscreenclean),
		BACKUP(R.drawable.manual_backuphelp);
		
		private final int mResourceID;
		
		private ManualPage(int resourceID) {
			this.mResourceID = resourceID;
		}
	}
	
	@InjectView(tag = "manualpopup_root")
	private LinearLayout mRootLinearLayout;
	
	@InjectView(tag = "manualpopup_image")
	private ImageView mImageView;
	
	@InjectView(tag = "manualpopup_button")
	private Button mButton;
	
	@Inject
	private Prefs mPrefs;
	
	private ManualPage mManualPage;
	
	/**
	 * The page is kept both in the field and in the arguments. onViewCreated reads only the
	 * arguments.
	 */
	public void setManualPage(ManualPage manualPage) {
		this.mManualPage = manualPage;

		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_MANUALPAGE, manualPage);
		setArguments(bundle);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Removes the dialog frame before the layout is inflated into the container.
		setStyle(STYLE_NO_FRAME, 0);
		return inflater.inflate(R.layout.manualpopup, container);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ManualPage manualPage;
		if (getArguments() != null) {
			manualPage = (ManualPage)getArguments().getSerializable(ARG_MANUALPAGE);
		} else {
			manualPage = null;
		}
		
		// Back presses and outside touches do not close the dialog; only the button does.
		setCancelable(false);
		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mImageView.setImageResource(manualPage.mResourceID);
		
		// A final copy is needed so the anonymous click listener can read the page.
		final ManualPage finalPage = manualPage;
		
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Closes the dialog first, then stores that this page's manual should no longer be
				// shown.
				dismiss();
				if (finalPage == ManualPage.MAIN_SCREEN_INITIAL) {
					mPrefs.setShouldShowManualMain(false);
				} else if (finalPage == ManualPage.ADD_SCREEN) {
					mPrefs.setShouldShowManualAddAuto(false);
				} else if (finalPage == ManualPage.BACKUP) {
					mPrefs.setShouldShowManualBackup(false);
				}
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the page under the same key that the arguments use.
		outState.putSerializable(ARG_MANUALPAGE, mManualPage);
	}
}
