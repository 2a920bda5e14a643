/*
 * Maps the ListView's flat positions onto the sections of a SectionedBaseAdapter. A click is
 * turned into a section and a position in that section, then sent to one of the two listener
 * callbacks. Drawing paints the header of the first visible row's section over the list's top,
 * reusing the one header view it keeps.
 */
package com.renvinia.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * List view of a {@link SectionedBaseAdapter} whose clicks are told by section and position in the
 * section. While headers are pinned (the default), the header of the section at the top stays
 * drawn over the top of the list.
 */
public class PinnedHeaderListView extends ListView {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}

	private boolean mPinHeaders = true;
	private View mPinnedHeader;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinHeaders(boolean pinHeaders) {
		mPinHeaders = pinHeaders;
		invalidate();
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
				SectionedBaseAdapter adapter = sectionedAdapter();
				// Raw positions count the list's own header views first; with one header view, raw
				// position 3 becomes adapter position 2. Clicks on those header views or past the
				// adapter's end are dropped.
				int position = rawPosition - getHeaderViewsCount();
				if (adapter == null || position < 0 || position >= adapter.getCount()) {
					return;
				}
				int section = adapter.getSectionForPosition(position);
				if (adapter.isSectionHeader(position)) {
					listener.onSectionClick(parent, view, section, id);
				} else {
					listener.onItemClick(parent, view, section, adapter.getPositionInSectionForPosition(position), id);
				}
			}
		});
	}

	/**
	 * ListView wraps its adapter when header or footer views are added, so the wrapped adapter is
	 * checked. Any other adapter type gives null, which stops both click mapping and pinning.
	 */
	private SectionedBaseAdapter sectionedAdapter() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		SectionedBaseAdapter adapter = sectionedAdapter();
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (!mPinHeaders || adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		// Passing the previous header view lets the adapter reuse it rather than build one each
		// frame.
		mPinnedHeader = adapter.getSectionHeaderView(adapter.getSectionForPosition(position), mPinnedHeader, this);
		if (mPinnedHeader == null) {
			return;
		}
		// The header is measured at the list's exact width with free height, placed at the
		// top-left and drawn after the rows, so it covers them.
		mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinnedHeader.layout(0, 0, getWidth(), mPinnedHeader.getMeasuredHeight());
		mPinnedHeader.draw(canvas);
	}
}
