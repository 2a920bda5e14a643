/*
 * Builds a vertical menu of four add modes in code and places its dialog just above the view that
 * opened it. The caller sets the source view, the current status and the listener before the
 * dialog is shown. onCreateView reads the current status to bold its row, and setDialogPosition
 * reads the source to anchor the window. A tap on a row hands that row's status, with the fragment
 * itself, to the listener.
 */
package com.renvinia.android.add;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.CLZUtils;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.fragment.PopUpDialogFragment;

/**
 * Pop-up over an add button to pick the add mode: the collection status that added items get.
 */
public class AddMenuDialogFragment extends PopUpDialogFragment {

	public interface Listener {
		void addMenuDialogFragmentDidPickCollectionStatus(AddMenuDialogFragment addMenuDialogFragment, CollectionStatus collectionStatus);
	}

	/**
	 * The view the menu is anchored to; when it is null, positioning falls back to the superclass.
	 */
	private View mSource;
	/**
	 * Compared with each row's status to bold the current mode; null bolds no row.
	 */
	private CollectionStatus mCurrentCollectionStatus;
	/**
	 * May stay null, and taps are then ignored.
	 */
	private Listener mListener;

	public void setSource(View source) {
		mSource = source;
	}

	public void setCurrentCollectionStatus(CollectionStatus currentCollectionStatus) {
		mCurrentCollectionStatus = currentCollectionStatus;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LinearLayout menu = new LinearLayout(inflater.getContext());
		menu.setOrientation(LinearLayout.VERTICAL);
		TypedValue background = new TypedValue();
		// With resolveRefs true, a theme reference is followed to its final value, and that
		// value's data becomes the background colour.
		inflater.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		menu.setBackgroundColor(background.data);
		// 16 dp in pixels is the padding around each row, and half of it (8 dp) separates the icon
		// from the text.
		int padding = CLZUtils.convertDpToPixel(16);
		// Fixed top-to-bottom order of the rows; no other status is offered.
		for (CollectionStatus collectionStatus : new CollectionStatus[]{CollectionStatus.IN_COLLECTION, CollectionStatus.ON_WISH_LIST, CollectionStatus.ON_ORDER, CollectionStatus.FOR_SALE}) {
			TextView item = new TextView(inflater.getContext());
			// A count of 1 gives the button wording for a single item in this status.
			item.setText(AddAutoAddButton.getDefaultAddAutoButtonStringFor(1, collectionStatus));
			item.setCompoundDrawablesRelativeWithIntrinsicBounds(collectionStatus.getResIDForListIcon(), 0, 0, 0);
			item.setCompoundDrawablePadding(padding / 2);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setPadding(padding, padding, padding, padding);
			if (collectionStatus == mCurrentCollectionStatus) {
				item.setTypeface(Typeface.DEFAULT_BOLD);
			}
			// The lambda captures this row's status, so each row reports its own.
			item.setOnClickListener(v -> {
				if (mListener != null) {
					mListener.addMenuDialogFragmentDidPickCollectionStatus(this, collectionStatus);
				}
			});
			menu.addView(item);
		}
		return menu;
	}

	/**
	 * Just above the source view, left-aligned with it.
	 */
	@Override
	protected void setDialogPosition() {
		if (mSource == null) {
			super.setDialogPosition();
			return;
		}
		int[] location = new int[2];
		mSource.getLocationOnScreen(location);
		// requireDialog throws if the fragment has no dialog.
		Window window = requireDialog().getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// With bottom gravity, y is the distance up from the bottom edge to the dialog's bottom
		// edge, and x is the offset from the start edge.
		attributes.gravity = Gravity.BOTTOM | Gravity.START;
		attributes.x = location[0];
		// Example: a root view 2000 px tall with the source's top at 1500 gives y = 500, so the
		// dialog's bottom sits at the source's top when the root view spans the screen.
		attributes.y = mSource.getRootView().getHeight() - location[1];
		window.setAttributes(attributes);
	}
}
