/*
 * A compound button that shows a game platform's display name and matching icon, or a fixed "All
 * Platforms" label with no icon when no platform is set. Both constructors inflate the same layout
 * into this LinearLayout and cache its image and text children. setGamePlatform stores the
 * platform and refreshes those views at once.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvinia.android.enums.FormatIcon;
import com.renvinia.android.service.GamePlatformSyncService;
import com.renvinia.android.util.ViewUtil;
import com.renvinia.javamobile.android.games.R;

public class PlatformButton extends LinearLayout
{

	private ImageView mImageView;
	private TextView mTextView;

	private GamePlatformSyncService.GamePlatform mGamePlatform;

	public PlatformButton(Context context) {
		super(context);
		init();
	}
	public PlatformButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Inflating with this view as root attaches the layout's children directly, so the
	 * findViewById calls below search the newly inflated views.
	 */
	private void init() {
		inflate(getContext(), R.layout.btn_platform, this);

		mImageView = (ImageView) findViewById(android.support.design.R.id.image);
		mTextView = (TextView) findViewById(R.id.text1);
	}

	public void setGamePlatform(GamePlatformSyncService.GamePlatform inGamePlatform)
	{
		mGamePlatform = inGamePlatform;
		updateButton();
	}

	/**
	 * The icon is looked up by the same display name shown as text. The image view is hidden when
	 * no icon matches or no platform is set. Both branches check the image view for null, since
	 * its lookup may find nothing.
	 */
	private void updateButton()
	{
		FormatIcon formatIcon = null;
		if (mGamePlatform != null) {
			ViewUtil.safeSet(mTextView, mGamePlatform.getDisplayName());
			formatIcon = FormatIcon.iconForFormatName(mGamePlatform.getDisplayName());
		} else {
			ViewUtil.safeSet(mTextView, "All Platforms");
		}

		if (formatIcon != null && mImageView != null) {
			mImageView.setImageResource(formatIcon.getResourceID());
			mImageView.setVisibility(View.VISIBLE);
		} else if (mImageView != null) {
			mImageView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
	}
}
