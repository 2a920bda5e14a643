/*
 * Feeds a spinner the collection statuses in the order CollectionStatus.orderedCollectionStatus
 * gives them. The closed spinner and its drop-down list both take their row view from
 * ArrayAdapter, then replace its text with the status's pretty name.
 */
package com.renvinia.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvinia.android.enums.CollectionStatus;

/**
 * The collection statuses in picking order for a spinner; each row shows the status's name. The
 * items are the statuses themselves.
 */
public class CollectionStatusSpinnerAdapter extends ArrayAdapter<CollectionStatus>
{
	public CollectionStatusSpinnerAdapter(Context context)
	{
		super(context, android.R.layout.simple_spinner_item, CollectionStatus.orderedCollectionStatus());
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent)
	{
		return showPrettyName(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
	{
		return showPrettyName(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * Both platform layouts used here have a TextView at their root, so the cast holds. The text
	 * ArrayAdapter set from the item's toString is overwritten.
	 */
	private View showPrettyName(View view, int position)
	{
		((TextView) view).setText(getItem(position).getPrettyName());
		return view;
	}
}
