package com.renvinia.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A field holding one pick-list value. It shows the value, or its title as a hint when empty; a
 * tap asks the listener to pick a value and a long press on a value asks it to edit that value.
 */
public class SingleValueAutoComplete extends AppCompatTextView
{
	public interface SingleValueAutoCompleteListener
	{
		void onClick(SingleValueAutoComplete singleValueAutoComplete);

		void editSelected(SingleValueAutoComplete singleValueAutoComplete);
	}

	private String mValueTitle;
	private SingleValueAutoCompleteListener mListener;

	public SingleValueAutoComplete(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(v -> {
			if (mListener != null) {
				mListener.onClick(this);
			}
		});
		setOnLongClickListener(v -> {
			if (mListener == null || getValue() == null) {
				return false;
			}
			mListener.editSelected(this);
			return true;
		});
	}

	public void initialize(String valueTitle, SingleValueAutoCompleteListener listener)
	{
		mValueTitle = valueTitle;
		mListener = listener;
		setHint(valueTitle);
	}

	/**
	 * The name of the value, e.g. "Platform"; the hint when initialize was not called.
	 */
	public String getValueTitle()
	{
		if (mValueTitle == null && getHint() != null) {
			return getHint().toString();
		}
		return mValueTitle;
	}

	/**
	 * The value, or null when the field is empty.
	 */
	public String getValue()
	{
		String value = getText().toString();
		return TextUtils.isEmpty(value) ? null : value;
	}

	public void setValue(String value)
	{
		setText(value);
	}
}
