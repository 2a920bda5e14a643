/*
 * Lists one background barcode search per distinct scanned barcode and, when a row is tapped,
 * opens a detail, result-list or missing-barcode screen depending on how many results that search
 * holds. createSearch builds a CoreSearchGames for a barcode not yet listed, and addCoreSearch
 * appends it to the shared getCoreSearches() list and starts it, passing this fragment to
 * startSearchingInBackground. When coreSearchDidEnd runs, the first loaded result is preselected,
 * the row is redrawn, and the missing-barcode activity opens under request code 473 if canSubmit()
 * is true. onActivityResult reads the result handed back through the static MissingBarcodeResult
 * field, and mCurrentMissingBarcodeSearch ties that screen to the search that opened it. MyAdapter
 * draws each row using the same result-count cases as the tap handler.
 */
package com.renvinia.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import com.renvinia.android.CLZApplication;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchGames;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultGames;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.add.MissingBarcodeResult;
import com.renvinia.android.add.SearchMissingBarcodeActivityGames;
import com.renvinia.android.enums.FormatIcon;
import com.renvinia.android.search.CoreSearchParametersBarcodeSearch;
import com.renvinia.android.search.CoreSearchParametersBase;
import com.renvinia.android.util.CLZArrayAdapter;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.CLZSnackBar;
import com.renvinia.javamobile.android.games.R;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class AddAutoBarocodeSearchFragmentGames extends AddAutoBarcodeSearchFragment {

    private static final String LOG = AddAutoBarocodeSearchFragmentGames.class.getSimpleName();

    @Inject
    private InputMethodManager mInputMethodManager;
    @Inject
    private Injector mInjector;

    private MyAdapter mArrayAdapter;

    /**
     * The search that opened the missing-barcode screen; set in showMissingBarcodeScreen and
     * cleared once request 473 returns.
     */
    private CoreSearch mCurrentMissingBarcodeSearch;

    @Override
    protected void addCoreSearch(CoreSearch movieSearch) {
        super.addCoreSearch(movieSearch);

        // Returns early when a listed search has the same barcode, so each barcode is added and
        // started once; StringUtils.equals also treats two null barcodes as equal. Both casts
        // require every listed search to be a CoreSearchGames.
        for (CoreSearch existingMovieSearch : getCoreSearches()) {
            if (StringUtils.equals(((CoreSearchGames) movieSearch).getBarcode(), ((CoreSearchGames) existingMovieSearch).getBarcode())) {
                return;
            }
        }
        getCoreSearches().add(movieSearch);

        // Starts only after the search is in the list; this fragment is passed to the search, and
        // coreSearchDidEnd below reacts when the search finishes.
        movieSearch.startSearchingInBackground(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass still runs, but its returned view is discarded and the barcode layout is
        // used instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_barcodesearch, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built here rather than in onCreateView because the list view is only
        // reachable once the view exists.
        mArrayAdapter = new MyAdapter(getActivity(), R.layout.barcodesearch_listviewitem);

        getListView().setAdapter(mArrayAdapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the parent tab reports loading. The keyboard is hidden
                // before any navigation.
                if (!getParentTabFragment().isLoading()) {
                    mInputMethodManager.hideSoftInputFromWindow(getListView().getWindowToken(), 0);

                    CoreSearch movieSearch = mArrayAdapter.getItem(position);
                    // Four cases by result count: zero results opens the missing-barcode screen
                    // (only if canSubmit()), one result without children opens its detail, one
                    // result with children opens a list holding only that result, and anything
                    // more opens the multiple-results list. For example, 3 results take the last
                    // branch.
                    if (movieSearch.getCoreSearchResults().size() == 0) {
                        if (movieSearch.canSubmit()) {
                            showMissingBarcodeScreen(movieSearch);
                        }
                    } else if (movieSearch.getCoreSearchResults().size() == 1 && !movieSearch.getCoreSearchResults().get(0).hasChildren()) {
                        // Fragments come from the injector so that their @Inject fields are
                        // filled.
                        AddAutoDetailFragment detailFragment = mInjector.getInstance(AddAutoDetailFragmentGames.class);
                        detailFragment.setCoreSearchResult(movieSearch.getCoreSearchResults().get(0));

                        if (getParentTabFragment() != null) {
                            getParentTabFragment().addFragment(AddAutoBarocodeSearchFragmentGames.this, detailFragment);
                        }
                    } else if (movieSearch.getCoreSearchResults().size() == 1) {
                        AddAutoSearchResultsFragmentGames searchResultsFragment = mInjector.getInstance(AddAutoSearchResultsFragmentGames.class);
                        List<CoreSearchResult> newList = new ArrayList<>();
                        newList.add(movieSearch.getCoreSearchResults().get(0));
                        searchResultsFragment.setCoreSearchResultList(newList);

                        if (getParentTabFragment() != null) {
                            getParentTabFragment().addFragment(AddAutoBarocodeSearchFragmentGames.this, searchResultsFragment);
                        }
                    } else {
                        AddAutoMultipleBarcodeResultsFragment searchResultsFragmentGames = mInjector.getInstance(AddAutoMultipleBarcodeResultsFragment.class);
                        searchResultsFragmentGames.setCoreSearchResultList(movieSearch.getCoreSearchResults());

                        if (getParentTabFragment() != null) {
                            getParentTabFragment().addFragment(AddAutoBarocodeSearchFragmentGames.this, searchResultsFragmentGames);
                        }
                    }
                }
            }
        });
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The adapter is given the same shared search list that createSearch and onActivityResult
        // change.
        mArrayAdapter.setItems(getCoreSearches());

        if (getParentTabFragment() != null) {
            getParentTabFragment().updateButtons();
        }
        // Asks for the soft keyboard to be shown when this window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void coreSearchDidStart(CoreSearch movieSearch) {
        super.coreSearchDidStart(movieSearch);

    }

    @Override
    public void coreSearchDidEnd(CoreSearch movieSearch, CLZResponse response) {
        super.coreSearchDidEnd(movieSearch, response);

        // Preselects the first result only after it has loaded; an empty result list skips this.
        if (movieSearch.getCoreSearchResults().size() > 0 && movieSearch.getCoreSearchResults().get(0).isLoaded()) {
            movieSearch.getCoreSearchResults().get(0).setIsSelected(true);
        }

        if (getParentTabFragment() != null) {
            getParentTabFragment().updateButtons();
        }
        mArrayAdapter.notifyDataSetChanged();

        // Errors are reported after the row has been redrawn, so the row already shows its final
        // state.
        if (response.isError()) {
            CLZSnackBar.showSnackBar(getActivity(), response.getResponseMessage(), Snackbar.LENGTH_LONG);
        }

        // Opens the missing-barcode screen automatically, as a tap on a zero-result row would.
        if (movieSearch.canSubmit()) {
            showMissingBarcodeScreen(movieSearch);
        }
    }

    @Override
    protected CoreSearch createSearch(String rawString) {

        // Linear scan by barcode. A barcode already in the list makes this return null and adds
        // nothing; for example, scanning the same code twice leaves one row.
        boolean alreadyInList = false;
        for (int i = 0; i < getCoreSearches().size(); i++) {
            CoreSearchGames existingSearch = (CoreSearchGames) getCoreSearches().get(i);
            if (StringUtils.equals(existingSearch.getBarcode(), rawString)) {
                alreadyInList = true;
                break;
            }
        }

        if (!alreadyInList) {
            CoreSearchGames movieSearch = mInjector.getInstance(CoreSearchGames.class);
            movieSearch.setBarcode(rawString);
            movieSearch.setQueryType(CoreSearchGames.QueryType.GAME_SEARCH);
            CLZApplication application = CLZApplication.Companion.getInstance();
            // The parameters carry the context, IAP helper and prefs, the barcode and the currency
            // code of the current currency in the prefs.
            movieSearch.setCoreSearchParameters(new CoreSearchParametersBarcodeSearch(new CoreSearchParametersBase(getContext(), application.getIapHelper(), application.getPrefs()),
                    rawString, application.getPrefs().getCurrentClzCurrency().getCurrencyCode()));
            // addCoreSearch repeats the duplicate check, which passes here because it was just
            // done.
            addCoreSearch(movieSearch);
            return movieSearch;
        }
        return null;
    }

    @Override
    public void refreshList() {
        // Re-binds the adapter to the search list before notifying, so rows added or removed
        // elsewhere show up.
        mArrayAdapter.setItems(getCoreSearches());
        mArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public List<CoreSearchResult> getSelectedCoreSearchResults() {
        // Flattens the checked results of every search, in list order, into one new list.
        List<CoreSearchResult> returnList = new ArrayList<>();
        for (CoreSearch movieSearch : getCoreSearches()) {
            returnList.addAll(movieSearch.getCheckedSearchResults());
        }
        return returnList;
    }

    /**
     * The barcode goes to the activity as an extra; request code 473 is the one onActivityResult
     * checks for.
     */
    private void showMissingBarcodeScreen(CoreSearch movieSearch) {
        CoreSearchGames movieSearchGames = (CoreSearchGames) movieSearch;
        Intent intent = new Intent(getActivity(), SearchMissingBarcodeActivityGames.class);
        intent.putExtra("INTENT_EXTRA_STRING_BARCODE", movieSearchGames.getBarcode());
        startActivityForResult(intent, 473);
        mCurrentMissingBarcodeSearch = movieSearch;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code are left to the superclass alone.
        if (requestCode == 473) {

            // The chosen result arrives through a static field, not the intent, and is cleared at
            // once so a later return cannot reuse it. This branch is checked before resultCode, so
            // a pending result wins whatever the code.
            if (MissingBarcodeResult.MISSING_BARCODE_SEARCHRESULT != null) {
                CoreSearchResultGames coreSearchResultGames = (CoreSearchResultGames) MissingBarcodeResult.MISSING_BARCODE_SEARCHRESULT;
                MissingBarcodeResult.MISSING_BARCODE_SEARCHRESULT = null;

                coreSearchResultGames.setIsSelected(true);
                CoreSearchGames movieSearchGames = (CoreSearchGames) mCurrentMissingBarcodeSearch;
                // Ties the picked result to the barcode that was scanned for it.
                coreSearchResultGames.setOverrideBarcodeWithSearch(movieSearchGames.getBarcode());

                // Appending the result means the row now counts as having results when drawn and
                // tapped.
                mCurrentMissingBarcodeSearch.getCoreSearchResults().add(coreSearchResultGames);

                mArrayAdapter.notifyDataSetChanged();
            } else if (resultCode == 45) {

                getCoreSearches().remove(mCurrentMissingBarcodeSearch);

                if (data != null) {
                    String snackbarMessage = data.getStringExtra("ACTIVITY_RESULT_SNACKBARMESSAGE");
                    int lastAddedID = data.getIntExtra("ACTIVITY_RESULT_LASTADDEDID", -1);
                    CLZSnackBar.showSnackBar(getActivity(), snackbarMessage, Snackbar.LENGTH_SHORT);

                    if (lastAddedID != -1 && getActivity() instanceof AddAutoActivity) {
                        AddAutoActivity act = (AddAutoActivity) getActivity();
                        act.setLastAddedID(lastAddedID);
                    }
                }

                mArrayAdapter.notifyDataSetChanged();
            }
            // Cleared for every return of request 473, whichever branch ran.
            mCurrentMissingBarcodeSearch = null;
        }
    }

    private class MyAdapter extends CLZArrayAdapter<CoreSearch> {

        public MyAdapter(Context context, int layoutResID) {
            super(context, layoutResID);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup, CoreSearch item) {

            CoreSearchGames barcodeSearchGames = (CoreSearchGames) item;
            TextView title = (TextView) convertView.findViewById(R.id.search_listviewitem_title);
            TextView platform = (TextView) convertView.findViewById(R.id.search_listviewitem_detail);
            TextView barcode = (TextView) convertView.findViewById(R.id.search_listviewitem_barcode);
            ImageView platformIcon = (ImageView) convertView.findViewById(R.id.search_listviewitem_platformicon);
            ImageView thumb = (ImageView) convertView.findViewById(R.id.search_thumb);
            TextView numResults = (TextView) convertView.findViewById(R.id.search_listviewitem_numresults);

            // A null thumbnail URL (no search result yet) leaves the placeholder image in place.
            Picasso.get()
                    .load(item.getSearchResult() != null ? item.getSearchResult().getThumbURLString() : null)
                    .placeholder(R.drawable.cover_placeholder_thumb)
                    .into(thumb);

            // Colors and the count badge are reset on each call because rows are reused and
            // highlighting may have recolored a reused row.
            setDefaultTextColor(title);
            setDefaultTextColorSecondary(platform, barcode);

            String platformString = null;

            String barcodeString = barcodeSearchGames.getBarcode();
            numResults.setVisibility(View.GONE);

            // Row cases follow the tap handler: searching, no results, one leaf result, one result
            // with children (badge shows its sub-result count), and several results.
            if (item.isSearching()) {
                title.setText("Searching");
                barcode.setText(barcodeString);
            } else if (item.getCoreSearchResults().size() == 0) {
                title.setText("No results");
                barcode.setText(barcodeString);
            } else if (item.getCoreSearchResults().size() == 1
                    && !item.getCoreSearchResults().get(0).hasChildren()) {
                CoreSearchResultGames movieSearchResult = (CoreSearchResultGames) item.getSearchResult();
                title.setText(movieSearchResult.getTitle());

                platformString = movieSearchResult.getPlatform();

                barcode.setText(barcodeString);

                // forceMedia is true here; the multiple-results list passes false.
                setHighLightedIfExists(movieSearchResult, true, title);
                setHighLightedIfExistsSecondary(movieSearchResult, true, platform, barcode);


            } else if (item.getCoreSearchResults().size() == 1) {
                CoreSearchResultGames movieSearchResult = (CoreSearchResultGames) item.getSearchResult();
                title.setText(movieSearchResult.getTitle());

                platformString = movieSearchResult.getPlatform();

                barcode.setText(barcodeString);

                setHighLightedIfExists(movieSearchResult, true, title);
                setHighLightedIfExistsSecondary(movieSearchResult, true, platform, barcode);

                numResults.setVisibility(View.VISIBLE);
                numResults.setText("" + movieSearchResult.getNumberOfSubResults());
            } else {
                // With several results the barcode becomes the title and the detail line reads the
                // count; 3 results give "3 results" and a badge of "3".
                title.setText(barcodeString);
                platformString = item.getCoreSearchResults().size() + " results";
                barcode.setText(null);
                numResults.setVisibility(View.VISIBLE);
                numResults.setText("" + item.getCoreSearchResults().size());
            }

            platform.setText(platformString);
            // platformString stays null for the searching and no-results rows; a null icon lookup
            // hides the icon.
            FormatIcon formatIcon = FormatIcon.iconForFormatName(platformString);
            if (formatIcon != null) {
                platformIcon.setImageResource(formatIcon.getResourceID());
                platformIcon.setVisibility(View.VISIBLE);
            } else {
                platformIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
