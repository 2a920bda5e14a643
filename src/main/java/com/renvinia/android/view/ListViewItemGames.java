/*
 * Binds one game row in a list. setUpView caches the child views by id, then setCollectible fills
 * them from a PartialResultGame and the active sort option. setUpView must run before
 * setCollectible, because setCollectible writes to the cached fields. A null result resets the row
 * through prepareForReuse instead. The sort option decides whether the year is shown, and whether
 * the row shows its sort block (field text and icon) or the completed/collection-status block.
 */
package com.renvinia.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvinia.android.database.PartialResult;
import com.renvinia.android.database.PartialResultGame;
import com.renvinia.android.enums.FormatIcon;
import com.renvinia.android.sorting.SortOption;
import com.renvinia.android.sorting.SortOptionProviderGames;
import com.renvinia.javamobile.android.games.R;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class ListViewItemGames extends ListViewItem
{
	private ImageView mCoverImageView;
	private TextView mTitleTextView;
	private TextView mYearTextView;
	private ImageView mFormatIconTextView;
	private TextView mPlatformTextView;
	private ImageView mCollectionStatusImageView;
	private TextView mIndexTextView;
	private ImageView mSeenItImageView;
	private ViewGroup mSeenItCollectionStatusBlock;

	private ImageView mSortFieldImageView;
	private TextView mSortFieldTextView;

	private ViewGroup mSortingBlock;

	@Inject
	public ListViewItemGames(final Context context)
	{
		super(context);
	}

	public ListViewItemGames(final Context context, final AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public ListViewItemGames(final Context context, final AttributeSet attributeSet, final int defStyle)
	{
		super(context, attributeSet, defStyle);
	}

	@Override
	public void setUpView()
	{
		// Each lookup runs once against the layout already attached to this view. Every field set
		// here is used without null checks in setCollectible.
		mCoverImageView = (ImageView)findViewById(R.id.listviewitemcover);
		mTitleTextView = (TextView)findViewById(R.id.listviewitemtitle);
		mYearTextView = (TextView)findViewById(R.id.listviewitemyear);
		mFormatIconTextView = (ImageView)findViewById(R.id.listviewitemformaticon);
		mPlatformTextView = (TextView)findViewById(R.id.listviewitemplatform);
		mCollectionStatusImageView = (ImageView)findViewById(R.id.listviewitemcollectionstatus);
		mIndexTextView = (TextView)findViewById(R.id.listviewitemindex);
		mSeenItImageView = (ImageView)findViewById(R.id.listviewitemseenit);
		mSeenItCollectionStatusBlock = (ViewGroup)findViewById(R.id.listviewitemseenitstatusblock);

		mSortingBlock = (ViewGroup)findViewById(R.id.listviewitemsortblock);

		mSortFieldImageView = (ImageView)findViewById(R.id.listviewitemsortimageview);

		mSortFieldTextView = (TextView)findViewById(R.id.listviewitemsortfield);
	}

	@Override
	public void setCollectible(final PartialResult inPartialResult, final SortOption inSortOption)
	{
		// A null result clears the row, so a recycled view shows no stale data.
		if (inPartialResult == null) {
			prepareForReuse();

			return;
		}

		// The cast assumes every non-null result passed here is a game. Any other PartialResult
		// subtype throws ClassCastException.
		PartialResultGame game = (PartialResultGame)inPartialResult;
        // A non-empty cover path loads that file from local storage. Otherwise the placeholder
        // drawable is loaded, which also replaces any cover left from an earlier binding.
        if (StringUtils.isNotEmpty(game.getDisplayCoverPath())) {
            Picasso.get().load(new File(game.getDisplayCoverPath())).into(mCoverImageView);
        } else {
            Picasso.get().load(R.drawable.cover_placeholder_thumb).into(mCoverImageView);
        }
		mTitleTextView.setText(game.getTitle());

		// Years of zero or less render as empty text. For example, 0 gives "" and 2004 gives
		// "2004".
		mYearTextView.setText("" + (game.getReleaseYear() > 0 ? game.getReleaseYear() : ""));
		// The year is hidden when sorting by a date, since the sort block shows it then
		mYearTextView.setVisibility((inSortOption == SortOptionProviderGames.SORT_OPTION_RELEASE_DATE ||
			inSortOption == SortOptionProviderGames.SORT_OPTION_PLATFORM_RELEASE_DATE ||
			inSortOption == SortOptionProviderGames.SORT_OPTION_PURCHASE_DATE ||
			inSortOption == SortOptionProviderGames.SORT_OPTION_COMPLETED_DATE) ? View.GONE : View.VISIBLE);

		// -1 means no icon. It stays -1 when the platform is empty or has no matching FormatIcon,
		// and the icon view is then hidden.
		int imageResID = -1;
		if (StringUtils.isNotEmpty(game.getPlatform())) {
			FormatIcon formatIcon = FormatIcon.iconForFormatName(game.getPlatform());
			if (formatIcon != null) {
				imageResID = formatIcon.getResourceID();
			}
		}

		if (imageResID != -1) {
			mFormatIconTextView.setImageResource(imageResID);
			mFormatIconTextView.setVisibility(View.VISIBLE);
		} else {
			mFormatIconTextView.setVisibility(View.GONE);
		}
		mPlatformTextView.setText(game.getPlatform());

		// Clearing the drawable when the status is null keeps a reused row from showing the
		// previous game's status.
		if (game.getCollectionStatus() != null) {
			mCollectionStatusImageView.setImageResource(game.getCollectionStatus().getResIDForListIcon());
		} else {
			mCollectionStatusImageView.setImageDrawable(null);
		}

        // The index is shown with a hash prefix; for example, 12 becomes "#12".
        mIndexTextView.setText("#" + game.getIndex());
        if (game.isCompleted()) {
            mSeenItImageView.setImageResource(com.renvinia.R.drawable.ic_completed);
        } else {
            mSeenItImageView.setImageResource(com.renvinia.R.drawable.ic_notcompleted);
        }

		// Both sort-block views are filled every time. Only the visibility set below decides
		// whether they appear.
		mSortFieldTextView.setText(game.getCellField());
		mSortFieldImageView.setImageResource(game.getImageResource());

		// The two blocks are mutually exclusive: exactly one is visible, chosen by
		// shouldShowInListView. Unlike inPartialResult, inSortOption must be non-null here.
		mSortingBlock.setVisibility(inSortOption.shouldShowInListView() ? View.VISIBLE : View.GONE);
		mSeenItCollectionStatusBlock.setVisibility(inSortOption.shouldShowInListView() ? View.GONE : View.VISIBLE);
	}

}
