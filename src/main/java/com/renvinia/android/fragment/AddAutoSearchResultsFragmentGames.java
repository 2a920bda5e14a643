/*
 * Shows games search results as a list: the first row is the matched title and the remaining rows
 * are its editions, all taken from the inherited result list. Each row loads a thumbnail and
 * highlights text for items that already exist. Each row also has quick-add buttons that send that
 * one result to the parent tab, for the collection or the wish list. Tapping a row pushes a games
 * detail fragment for it onto the parent's panes. On resume, a manual popup is shown when the
 * prefs ask for it, unless one is already attached.
 */
package com.renvinia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultGames;
import com.renvinia.android.database.Database;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.enums.FormatIcon;
import com.renvinia.android.service.AddAutoService;
import com.renvinia.android.util.CLZEditionArrayAdapter;
import com.renvinia.android.util.Prefs;
import com.renvinia.javamobile.android.games.R;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

public class AddAutoSearchResultsFragmentGames extends AddAutoSearchResultsFragment  {

	private static final String LOG = AddAutoSearchResultsFragmentGames.class.getSimpleName();
	private CoreSearchResult mCoreSearchResult;
	private MyAdapter mListAdapter;

	@Inject private Injector mInjector;
	@Inject private Database mDatabase;
	@Inject private Prefs mPrefs;

	/**
	 * Built with one layout for the top row and another for edition rows; getView fills whichever
	 * view it is handed.
	 */
	private class MyAdapter extends CLZEditionArrayAdapter {
		public MyAdapter(Context context, int layout, int layoutEdition) {
			super(context, layout, layoutEdition);
		}

		public View getView(final int position, View convertView, ViewGroup parent, final CoreSearchResult item) {
			// The cast needs every item to be a CoreSearchResultGames; any other result type
			// throws ClassCastException.
			CoreSearchResultGames result = (CoreSearchResultGames)item;

			TextView title = (TextView)convertView.findViewById(R.id.searchresults_title);
			TextView detail = (TextView)convertView.findViewById(R.id.searchresults_detail);
			ImageView thumbImage = (ImageView)convertView.findViewById(R.id.search_thumb);
			ImageView platformImageView = (ImageView)convertView.findViewById(R.id.search_listviewitem_platformicon);

			Picasso.get().load(item.getThumbURLString()).placeholder(R.drawable.cover_placeholder_thumb).into(thumbImage);


			// Row 0 is the main result, with both detail lines and a platform icon looked up by
			// platform name. Later rows show only the parsed edition string and clear the detail
			// line.
			if (position==0) {
				title.setText(item.getPrimaryDetailsString());
				detail.setText(item.getSecondaryDetailsString());

				FormatIcon formatIcon = FormatIcon.iconForFormatName(result.getPlatform());
				if (null != formatIcon) {
					platformImageView.setImageResource(formatIcon.getResourceID());
					platformImageView.setVisibility(View.VISIBLE);
				}
				else {
					// Resource 0 clears the image before the icon view is hidden.
					platformImageView.setImageResource(0);
					platformImageView.setVisibility(View.GONE);
				}

			}
			else {
				title.setText(result.getParsedDetailString());
				detail.setText(null);
			}

			setHighLightedIfExists(item, true, title);
			setHighLightedIfExistsSecondary(item, true, detail);

			final ImageButton quickAddCollection = (ImageButton)convertView.findViewById(R.id.quickadd_collection);
			final ImageButton quickAddWishlist = (ImageButton)convertView.findViewById(R.id.quickadd_wishlist);

			// Quick-add buttons are looked up for each row and may be missing from a layout, hence
			// the null checks.
			if(quickAddCollection != null) {
				quickAddCollection.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Wraps the single item in a one-element list, so insertSearchResults,
						// which ignores empty lists, always passes it on.
						getParentTabFragment().insertSearchResults(Arrays.asList(new CoreSearchResult[] { item }), AddAutoService.InsertCollectionStatus.COLLECTION);
					}
				});
			}

			if(quickAddWishlist != null) {
				quickAddWishlist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getParentTabFragment().insertSearchResults(Arrays.asList(new CoreSearchResult[] { item }), AddAutoService.InsertCollectionStatus.WISH_LIST);
					}
				});
			}

			return convertView;
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

	}



	/**
	 * Works only after onViewCreated has built the adapter.
	 */
	public void refreshList() {
		mListAdapter.notifyDataSetChanged();
	}

	public void onResume() {
		super.onResume();
		if(mPrefs.shouldShowManualAddAuto()) {
			// The tag check stops a second popup from being stacked when the fragment resumes
			// while one is still attached.
			if(getChildFragmentManager().findFragmentByTag("flets") == null) {
				ManualPopupDialogFragment fragment = new ManualPopupDialogFragment();
				fragment.setManualPage(ManualPopupDialogFragment.ManualPage.ADD_SCREEN);

				fragment.show(getChildFragmentManager(), "flets");
			}
		}

	}

	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With a null or empty list, mCoreSearchResult keeps its current value (null on first
		// creation), and the adapter gets that.
		if(null != mCoreSearchResultList && mCoreSearchResultList.size() > 0) {
			mCoreSearchResult = mCoreSearchResultList.get(0);
		}
		mListAdapter = new MyAdapter(getActivity(), R.layout.searchresults_top_listviewitem, R.layout.searchresults_edition_listviewitem);
		mListAdapter.setCoreSearchResult(mCoreSearchResult);
		mListView.setAdapter(mListAdapter);
		mListView.setFastScrollEnabled(false);
		// The cast needs the host to be AddAutoActivity; in tablet mode, single choice keeps one
		// row checked.
		if (((AddAutoActivity)getActivity()).inTabletMode()) {
			mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				CoreSearchResult searchResult = mListAdapter.getItem(position);

				// The detail fragment comes from the injector so its fields are injected.
				// addFragment places it after this fragment and then refreshes the add buttons.
				AddAutoDetailFragmentGames fragment = mInjector.getInstance(AddAutoDetailFragmentGames.class);
				fragment.setCoreSearchResult((CoreSearchResultGames) searchResult);
				getParentTabFragment().addFragment(AddAutoSearchResultsFragmentGames.this, fragment);
			}
		});

	}	
}
