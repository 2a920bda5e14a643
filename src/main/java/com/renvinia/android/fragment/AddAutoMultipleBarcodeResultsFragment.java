/*
 * Shows the several results of one barcode search, given through the inherited
 * setCoreSearchResultList, and opens a nested result list or a detail screen for the tapped
 * result. A result with sub-results goes to AddAutoSearchResultsFragmentGames wrapped in a
 * one-element list; any other result goes to AddAutoDetailFragmentGames. Rows are highlighted
 * through the base class's database-existence check with forceMedia false. The host must be an
 * AddAutoActivity, and the result list must be set before the view is created, as the barcode
 * fragment does before adding this one.
 */
package com.renvinia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultGames;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.enums.FormatIcon;
import com.renvinia.android.util.CLZArrayAdapter;
import com.renvinia.javamobile.android.games.R;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AddAutoMultipleBarcodeResultsFragment extends AddAutoSearchResultsFragment {

    @Inject
    private Injector mInjector;

    private MyAdapter mArrayAdapter;

    /**
     * Only notifies the adapter; unlike the barcode fragment, items are not re-set here.
     */
    @Override
    public void refreshList() {
        mArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mArrayAdapter = new MyAdapter(getActivity(), R.layout.search_listviewitem);

        mListView.setAdapter(mArrayAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the parent tab reports loading. For example, a result
                // with 4 sub-results opens the nested list, and one with 0 opens its detail.
                if (!getParentTabFragment().isLoading()) {
                    CoreSearchResult searchResult = mArrayAdapter.getItem(position);
                    if (searchResult.getNumberOfSubResults() > 0) {

                        AddAutoSearchResultsFragmentGames searchResultsFragment = mInjector.getInstance(AddAutoSearchResultsFragmentGames.class);
                        List<CoreSearchResult> newList = new ArrayList<>();
                        newList.add(searchResult);
                        searchResultsFragment.setCoreSearchResultList(newList);

                        getParentTabFragment().addFragment(AddAutoMultipleBarcodeResultsFragment.this, searchResultsFragment);
                    } else {
                        AddAutoDetailFragmentGames detailFragment = mInjector.getInstance(AddAutoDetailFragmentGames.class);
                        // The cast requires every listed result to be a CoreSearchResultGames.
                        detailFragment.setCoreSearchResult((CoreSearchResultGames) searchResult);

                        getParentTabFragment().addFragment(AddAutoMultipleBarcodeResultsFragment.this, detailFragment);
                    }
                }
            }
        });
        // Single-choice highlighting is turned on only in tablet mode; the cast fails if the host
        // is not an AddAutoActivity.
        if (((AddAutoActivity) getActivity()).inTabletMode()) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        mArrayAdapter.setItems(getCoreSearchResultList());
    }

    private class MyAdapter extends CLZArrayAdapter<CoreSearchResult> {

        public MyAdapter(Context context, int layoutResID) {
            super(context, layoutResID);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup, CoreSearchResult item) {
            CoreSearchResultGames searchResult = (CoreSearchResultGames) item;

            TextView primary = (TextView) convertView.findViewById(R.id.search_listviewitem_title);
            TextView secondary = (TextView) convertView.findViewById(R.id.search_listviewitem_detail);
            TextView numResults = (TextView) convertView.findViewById(R.id.search_listviewitem_numresults);
            ImageView platformIcon = (ImageView) convertView.findViewById(R.id.search_listviewitem_platformicon);
            ImageView thumb = (ImageView) convertView.findViewById(R.id.search_thumb);

            Picasso.get()
                    .load(item.getThumbURLString())
                    .placeholder(R.drawable.cover_placeholder_thumb)
                    .into(thumb);

            primary.setText(item.getPrimaryDetailsString());
            secondary.setText(item.getSecondaryDetailsString());

            // forceMedia is false here, unlike the true passed by the barcode fragment's rows.
            setHighLightedIfExists(item, false, primary);
            setHighLightedIfExistsSecondary(item, false, secondary);

            FormatIcon formatIcon = FormatIcon.iconForFormatName(searchResult.getPlatform());

            if (formatIcon != null) {
                platformIcon.setImageResource(formatIcon.getResourceID());
                platformIcon.setVisibility(View.VISIBLE);
            } else {
                // The image is cleared before hiding so a reused row does not keep an earlier
                // icon.
                platformIcon.setImageResource(0);
                platformIcon.setVisibility(View.GONE);
            }
            // The count is always written, "0" included; this adapter never changes the badge's
            // visibility.
            numResults.setText("" + searchResult.getNumberOfSubResults());
            return convertView;
        }
    }
}
