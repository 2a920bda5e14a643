package com.renvinia.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * The date field of the edit screen's layouts: the edit screen's date field, built from a layout,
 * with the layout's android:hint and android:tag. The calendar button tells the pick-date listener.
 */
public class EditDateView extends com.renvinia.android.edit.EditDateView
{
	public interface OnPickDateListener
	{
		void pickDate(EditDateView editDateView);
	}

	private final PickDateForwarder mPickDateForwarder;

	public EditDateView(Context context, AttributeSet attrs)
	{
		this(context, attributeOf(context, attrs, android.R.attr.hint, "Date"), new PickDateForwarder());
		// The text field's own construction passes no attributes on, so the tag is set here.
		setTag(attributeOf(context, attrs, android.R.attr.tag, null));
	}

	private EditDateView(Context context, String hint, PickDateForwarder pickDateForwarder)
	{
		super(context, hint, pickDateForwarder);
		mPickDateForwarder = pickDateForwarder;
		pickDateForwarder.mEditDateView = this;
	}

	private static String attributeOf(Context context, AttributeSet attrs, int attribute, String defaultValue)
	{
		TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] { attribute });
		String value = attributes.getString(0);
		attributes.recycle();
		return value != null ? value : defaultValue;
	}

	public void setOnPickDateListener(OnPickDateListener listener)
	{
		mPickDateForwarder.mListener = listener;
	}

	/**
	 * Hands the calendar button's taps to the listener set after construction.
	 */
	private static class PickDateForwarder implements EditDateViewListener
	{
		private EditDateView mEditDateView;
		private OnPickDateListener mListener;

		@Override
		public void pickDateButtonPushed()
		{
			if (mListener != null) {
				mListener.pickDate(mEditDateView);
			}
		}
	}
}
