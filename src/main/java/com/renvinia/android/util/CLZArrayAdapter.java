package com.renvinia.android.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of items that it keeps (not a copy): after changing the list, notify
 * the adapter. Each row is inflated from the layout and handed, with its item, to
 * {@link #getView(int, View, ViewGroup, Object)} to fill.
 */
public abstract class CLZArrayAdapter<T> extends BaseAdapter {
	private final Context mContext;
	private final int mLayoutResID;
	private List<T> mItems;

	public CLZArrayAdapter(Context context, int layoutResID) {
		mContext = context;
		mLayoutResID = layoutResID;
	}

	/**
	 * Fills the inflated row for the item.
	 */
	public abstract View getView(int position, View convertView, ViewGroup parent, T item);

	/**
	 * Null shows no rows.
	 */
	public void setItems(List<T> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	protected int getLayoutResID(int position) {
		return mLayoutResID;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(getLayoutResID(position), parent, false);
		}
		return getView(position, view, parent, getItem(position));
	}
}
