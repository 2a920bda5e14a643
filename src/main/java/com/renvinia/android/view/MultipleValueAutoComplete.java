package com.renvinia.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A field holding several pick-list values, shown in their order separated by commas, or its title
 * as a hint when empty. A tap asks the listener to pick the values.
 */
public class MultipleValueAutoComplete extends AppCompatTextView
{
	public interface MultipleValueAutoCompleteListener
	{
		void onClick(MultipleValueAutoComplete multipleValueAutoComplete);
	}

	private final List<String> mValues = new ArrayList<>();
	private String mValueTitle;
	private MultipleValueAutoCompleteListener mListener;

	public MultipleValueAutoComplete(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(v -> {
			if (mListener != null) {
				mListener.onClick(this);
			}
		});
	}

	public void initialize(String valueTitle, MultipleValueAutoCompleteListener listener)
	{
		mValueTitle = valueTitle;
		mListener = listener;
		setHint(valueTitle);
	}

	public String getValueTitle()
	{
		return mValueTitle;
	}

	/**
	 * The values without empty ones, in the order they were set.
	 */
	public List<String> getValues()
	{
		return new ArrayList<>(mValues);
	}

	public void setValues(List<String> values)
	{
		mValues.clear();
		if (values != null) {
			for (String value : values) {
				if (!TextUtils.isEmpty(value)) {
					mValues.add(value);
				}
			}
		}
		setText(TextUtils.join(", ", mValues));
	}
}
