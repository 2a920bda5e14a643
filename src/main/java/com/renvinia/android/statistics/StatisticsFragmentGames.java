/*
 * Shows game collection statistics as a list: one totals row followed by one row per platform.
 * updateGameStatistics reads the statistics on a background thread and posts the result to the
 * main thread, where it is cached and the adapter refreshed. While a cached value exists, further
 * calls do nothing until clearGameStatistics drops it. The host activity supplies a
 * LoadingListener for the loading overlay and a StatisticsFragmentGamesListener, to which the
 * update menu item hands off the refresh of game values. The fragment is retained across
 * recreation, so the cache survives rotation.
 */
package com.renvinia.android.statistics;

import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.AppConstantsGames;
import com.renvinia.android.database.DatabaseHelperGames;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.enums.FormatIcon;
import com.renvinia.android.interf.LoadingListener;
import com.renvinia.android.view.DividerItemDecoration;
import com.renvinia.javamobile.android.games.R;
import com.google.inject.Inject;
import com.google.inject.Injector;

import roboguice.inject.InjectView;

public class StatisticsFragmentGames extends StatisticsFragment
{
	public interface StatisticsFragmentGamesListener
	{
		/**
		 * Called when the user picks the update item in the options menu; the host is expected to
		 * refresh stored game values.
		 */
		void shouldUpdateGameValues(StatisticsFragmentGames statisticsFragmentGames);
	}
	
	@Inject private GameDatabase mDatabase;
	@Inject private Injector mInjector;
	@Inject private AppConstantsGames mAppConstantsGames;
	
	private StatisticsFragmentGamesListener mListener;
	@InjectView(tag="recyclerview") private RecyclerView mRecyclerView;
	/**
	 * Null means not loaded: getItemCount then returns 0, and updateGameStatistics only starts a
	 * load while it is null.
	 */
	private DatabaseHelperGames.GameStatistics mGameStatistics;
	private LoadingListener mLoadingListener;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
	 * activity creates it in onCreate, so posted results run on the main thread.
	 */
	private Handler mMainThreadHandler = new Handler();
	
	public void setLoadingListener(LoadingListener mLoadingListener) {
		this.mLoadingListener = mLoadingListener;
	}
	
	public void setListener(StatisticsFragmentGamesListener listener)
	{
		this.mListener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps mGameStatistics across recreation, so a rotation redisplays
		// cached statistics instead of querying again.
		setRetainInstance(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{	
		inflater.inflate(R.menu.fragment_statistics_menu,menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The update item only forwards to the host; without a listener set, the tap is consumed
		// and nothing happens.
		if(item.getItemId() == R.id.statistics_menu_update) {
			updateAllCollectibles();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_statistics, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// The adapter reads mGameStatistics directly, so it is ready before loading; on a retained
		// recreation the load below is skipped and cached data shows at once.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false));
		mRecyclerView.setAdapter(new Adapter());
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, 2));
		
		updateGameStatistics();
	}
	
	public void clearGameStatistics() {
		this.mGameStatistics = null;
	}
	
	public void updateGameStatistics() {
		if(mGameStatistics == null) {
			if(mLoadingListener != null) {
				mLoadingListener.shouldShowLoading();
			}
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The database query runs off the main thread; the field is only assigned
					// inside the posted runnable, so the adapter never sees it change on another
					// thread.
					final DatabaseHelperGames.GameStatistics statistics = mDatabase.getGameStatistics();
					mMainThreadHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							mGameStatistics = statistics;
							// The view may have been destroyed before the result arrives; the
							// value is still cached for the next view.
							if(mRecyclerView != null && mRecyclerView.getAdapter() != null) {
								mRecyclerView.getAdapter().notifyDataSetChanged();
							}
							if(mLoadingListener != null) {
								mLoadingListener.shouldHideLoading();
							}
						}
					});
				}
			}).start();
		}
	}
	
	private void updateAllCollectibles() {
		if(mListener != null) {
			mListener.shouldUpdateGameValues(this);
		}
	}
	
	private class Adapter extends RecyclerView.Adapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			// View type 0 is the totals row and 1 a platform row, matching getItemViewType.
			if(viewType == 0) {
				return TotalsCellViewHolder.newViewHolder(viewGroup);
			}
			else if(viewType == 1) {
				return PlatformCellViewHolder.newViewHolder(viewGroup);
			}
			return null;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
		{
			if(i == 0) {
				TotalsCellViewHolder holder = (TotalsCellViewHolder)viewHolder;
				// For 3 games this shows "3 " followed by the collection name the constants give
				// for a count of 3, lowercased.
				holder.mNumGamesTextView.setText(mGameStatistics.getNumGamesInCollection() + " " +
						mAppConstantsGames.collNameLowerCaseForCount(mGameStatistics.getNumGamesInCollection()).toLowerCase());
				holder.mGameValueTextView.setText(CLZStringUtils.usDollarCentsToDisplayString(mGameStatistics.getTotalValueCents()));
			}
			else {
				PlatformCellViewHolder holder = (PlatformCellViewHolder)viewHolder;
				// Row 0 is the totals row, so positions shift by one: position 1 shows platform
				// index 0.
				holder.updateWithPlatformStatistics((DatabaseHelperGames.PlatformStatistics) mGameStatistics.getPlatformStatistics().get(i - 1));
			}
		}
		
		@Override
		public int getItemCount()
		{
			if(mGameStatistics != null && mGameStatistics.getPlatformStatistics() != null) {
				// For 4 platforms this gives 5 rows; with no statistics or no platform list the
				// list is empty and no row is bound.
				return 1 + mGameStatistics.getPlatformStatistics().size();
			}
			return 0;
		}
		
		@Override
		public int getItemViewType(int position)
		{
			// Only the first position is the totals row; every later position is a platform row.
			if(position == 0) {
				return 0;
			}
			else {
				return 1;
			}
		}
	}
	
	private static class PlatformCellViewHolder extends RecyclerView.ViewHolder
	{
		private TextView mPlatformTextView;
		private TextView mNumGamesTextView;
		private TextView mGameValueTextView;
		private ImageView mFormatImageView;

		PlatformCellViewHolder(View itemView)
		{
			super(itemView);
			
			// The icon is found by the platform ID android.R.id.icon and the texts by app IDs in
			// the statistics_cell_platform layout.
			mFormatImageView = (ImageView) itemView.findViewById(android.R.id.icon);
			mPlatformTextView = (TextView) itemView.findViewById(R.id.platformText);
			mNumGamesTextView = (TextView) itemView.findViewById(R.id.numGamesTextView);
			mGameValueTextView = (TextView) itemView.findViewById(R.id.gameValueTextView);
		}
		
		static PlatformCellViewHolder newViewHolder(ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.statistics_cell_platform,parent,false);
			return new PlatformCellViewHolder(view);
		}
		
		void updateWithPlatformStatistics(DatabaseHelperGames.PlatformStatistics platformStatistics) {
			// The icon is chosen by the platform's title; INVISIBLE rather than GONE keeps the
			// image's space in the layout when no icon matches.
			FormatIcon icon = FormatIcon.iconForFormatName(platformStatistics.getTitle());
			if (icon != null)
			{
				mFormatImageView.setImageResource(icon.getResourceID());
				mFormatImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				mFormatImageView.setImageResource(0);
				mFormatImageView.setVisibility(View.INVISIBLE);
			}
			
			mPlatformTextView.setText(platformStatistics.getTitle());
			// The count picks singular only for exactly 1: 1 shows "1 game", 0 shows "0 games".
			mNumGamesTextView.setText("" + platformStatistics.getNumGames() + (platformStatistics.getNumGames() == 1 ? " game" : " games"));
			// Values are held in cents and formatted as US dollars by the shared string helper.
			mGameValueTextView.setText(CLZStringUtils.usDollarCentsToDisplayString(platformStatistics.getTotalValueCents()));
		}
	}

	private static class TotalsCellViewHolder extends RecyclerView.ViewHolder
	{
		private TextView mNumGamesTextView;
		private TextView mGameValueTextView;
		
		TotalsCellViewHolder(View itemView)
		{
			super(itemView);
			mNumGamesTextView = (TextView) itemView.findViewById(R.id.numGamesTextView);
			mGameValueTextView = (TextView) itemView.findViewById(R.id.gameValueTextView);
		}
		
		static TotalsCellViewHolder newViewHolder(ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.statistics_cell_totals,parent,false);
			return new TotalsCellViewHolder(view);
		}
	}
}
