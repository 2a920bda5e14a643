/*
 * Runs a quick search against the injected Database and hands the results to a listener. doSearch
 * wraps the database query as a LazyLoader task with a result limit. The completion callback logs
 * the count and forwards the list unchanged to the caller's listener.
 */
package com.renvinia.android.quicksearch;

import android.util.Log;

import com.renvinia.android.database.Database;
import com.renvinia.android.database.QuickSearchResult;
import com.renvinia.android.util.LazyLoader;
import com.google.inject.Inject;

import java.util.List;

public abstract class QuickSearchManager
{
	private static final String LOG = QuickSearchManager.class.getSimpleName();

	private static final int MAX_RESULTS = 5;

	@Inject
	private Database mDatabase;

	/**
	 * One loader per manager instance; each doSearch call passes this manager as the owner of the
	 * load.
	 */
	private final LazyLoader<QuickSearchManager, List<QuickSearchResult>> mLazyLoader = new LazyLoader<>();
	
	//-----------------------------------------------------------------------------------------
	
	public void doSearch(final String query, final OnQuickSearchResultListener resultListener) 
	{
		mLazyLoader.lazyLoad(this, 
			new LazyLoader.Task<List<QuickSearchResult>>() {
				
				@Override
				public List<QuickSearchResult> returnValue()
				{
					// The limit passed to the database is MAX_RESULTS, which is 5.
					return mDatabase.getQuickSearchResultsForString(query, MAX_RESULTS);
				}
			},
			new LazyLoader.CompletionCallback<QuickSearchManager, List<QuickSearchResult>>() {
				
				@Override
				public void onComplete(QuickSearchManager lazyLoader, List<QuickSearchResult> data)
				{
					Log.d(LOG, data.size() + " quick results");
					// The listener gets the same list object the database call returned.
					resultListener.didGetResults(data);
				}
			});
	}

	//-----------------------------------------------------------------------------------------
	
	public interface OnQuickSearchResultListener
	{
		void didGetResults(List<QuickSearchResult> results);
	}
}
