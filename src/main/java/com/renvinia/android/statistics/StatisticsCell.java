package com.renvinia.android.statistics;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.renvinia.CLZUtils;
import com.renvinia.android.util.ThemeUtil;

/**
 * A statistics card: a top bar with the title and a detail text, a content area that subclasses
 * fill, and a "no data" text that subclasses show when they have nothing to show.
 */
public abstract class StatisticsCell extends FrameLayout
{
	private FrameLayout contentView;
	private TextView noDataTextView;

	public StatisticsCell(Context context)
	{
		super(context);
		init();
	}

	public StatisticsCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public StatisticsCell(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	public abstract String topBarTitleText();

	public abstract String topBarDetailText();

	public abstract String noDataTextText();

	private void init()
	{
		int padding = CLZUtils.convertDpToPixel(8);
		CardView card = new CardView(getContext());
		card.setRadius(CLZUtils.convertDpToPixel(4));
		addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout column = new LinearLayout(getContext());
		column.setOrientation(LinearLayout.VERTICAL);
		card.addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout topBar = new LinearLayout(getContext());
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		topBar.setPadding(padding * 2, padding, padding * 2, padding);
		column.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView titleTextView = new TextView(getContext());
		titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
		titleTextView.setText(topBarTitleText());
		topBar.addView(titleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		TextView detailTextView = new TextView(getContext());
		detailTextView.setTextSize(12);
		detailTextView.setTextColor(ThemeUtil.INSTANCE.getTextColorSecondary(getContext()));
		detailTextView.setText(topBarDetailText());
		topBar.addView(detailTextView);

		contentView = new FrameLayout(getContext());
		column.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		noDataTextView = new TextView(getContext());
		noDataTextView.setGravity(Gravity.CENTER);
		noDataTextView.setPadding(padding, padding * 2, padding, padding * 3);
		noDataTextView.setTextColor(ThemeUtil.INSTANCE.getTextColorSecondary(getContext()));
		noDataTextView.setText(noDataTextText());
		noDataTextView.setVisibility(GONE);
		column.addView(noDataTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public ViewGroup getContentView()
	{
		return contentView;
	}

	public TextView getNoDataTextView()
	{
		return noDataTextView;
	}
}
