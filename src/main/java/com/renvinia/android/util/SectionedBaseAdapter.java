/*
 * Flattens sections into one ListView list in which each section is a header row followed by its
 * item rows. The final adapter methods map a flat position to a section and an index within it by
 * walking the sections from the first. They then hand off to the abstract per-section methods.
 * Header rows get view type 1, a null item and id 0, so the list recycles header views and item
 * views separately.
 */
package com.renvinia.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter made of sections: each section is a header row followed by its items. Subclasses
 * give the sections and their rows; the list positions are mapped onto them here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_HEADER = 1;

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public final int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			// The + 1 counts the header row, so sections of 2 and 0 items give 3 + 1 = 4 rows.
			count += getCountForSection(section) + 1;
		}
		return count;
	}

	/**
	 * The section of the list position.
	 */
	public int getSectionForPosition(int position) {
		int sectionStart = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int sectionEnd = sectionStart + getCountForSection(section) + 1;
			if (position < sectionEnd) {
				return section;
			}
			sectionStart = sectionEnd;
		}
		// Positions past the end fall back to the last section, and with no sections this gives
		// -1.
		return getSectionCount() - 1;
	}

	/**
	 * The position within its section of the item at the list position, or -1 for a header row.
	 */
	public int getPositionInSectionForPosition(int position) {
		int sectionStart = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			int sectionEnd = sectionStart + getCountForSection(section) + 1;
			if (position < sectionEnd) {
				// With sections of 2 and 3 items, position 4 lies in section 1 (rows 3 to 6) and
				// gives 4 - 3 - 1 = 0, while position 3 gives -1, the header.
				return position - sectionStart - 1;
			}
			sectionStart = sectionEnd;
		}
		// Positions past the end also return -1, so isSectionHeader treats them as headers.
		return -1;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public final Object getItem(int position) {
		return isSectionHeader(position) ? null : getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final long getItemId(int position) {
		return isSectionHeader(position) ? 0 : getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int position) {
		return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}
}
