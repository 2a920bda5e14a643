package com.renvinia.android.add;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinia.R;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.fragment.RoboORMSherlockFragment;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.search.CoreSearchParameters;
import com.renvinia.android.search.CoreSearchParametersBase;
import com.renvinia.android.search.InstantSearchManagerGames;
import com.renvinia.android.search.InstantSearchResult;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.QueryExecutor;

import java.util.List;

/**
 * Searches Core by title for a barcode that Core didn't recognise: typing shows suggestions, a
 * search lists its results, and the result picked goes to the {@link SearchMissingBarcodeActivity}.
 */
public abstract class SearchMissingBarcodeFragment extends RoboORMSherlockFragment implements InstantSearchHelper.InstantSearchSettingsProvider {
	protected EditText mSearchEditText;
	protected String mBarcode;

	private InstantSearchHelper mInstantSearchHelper;
	private InputMethodManager mInputMethodManager;

	/**
	 * The title search for the text typed.
	 */
	protected abstract CoreSearch createSearch();

	protected abstract CoreSearchResultAdapter<?, ?> getCoreSearchResultAdapter();

	protected abstract InstantSearchAdapter<?, ?> getInstantSearchAdapter();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBarcode = requireActivity().getIntent().getStringExtra(SearchMissingBarcodeActivity.INTENT_EXTRA_STRING_BARCODE);
		mInstantSearchHelper = new InstantSearchHelper(new InstantSearchManagerGames());
		mInputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_missing_barcode, container, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView barcodeNotRecognizedTextView = view.findViewById(R.id.barcodeNotRecognizedTextView);
		barcodeNotRecognizedTextView.setText("Barcode " + mBarcode + " was not recognized. Search for it by title:");

		RecyclerView searchResultRecyclerView = view.findViewById(R.id.searchResultRecyclerView);
		searchResultRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		searchResultRecyclerView.setAdapter(getCoreSearchResultAdapter());

		RecyclerView instantSearchRecyclerView = view.findViewById(R.id.instantSearchRecyclerView);
		instantSearchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		instantSearchRecyclerView.setAdapter(getInstantSearchAdapter());

		mSearchEditText = view.findViewById(R.id.addauto_searchbar1);
		mSearchEditText.setOnEditorActionListener((textView, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				doSearch(createSearch());
				return true;
			}
			return false;
		});
		view.findViewById(R.id.addauto_searchbutton).setOnClickListener(v -> doSearch(createSearch()));

		mInstantSearchHelper.attach((FrameLayout) view, mSearchEditText, view.findViewById(R.id.instantSearchRecyclerViewContainer),
				(InstantSearchAdapter<InstantSearchResult, ?>) getInstantSearchAdapter(), view.findViewById(R.id.instantSearchDimmingView));
		mInstantSearchHelper.setInstantSearchSettingsProvider(this);
	}

	@Override
	public void onDestroyView() {
		mInstantSearchHelper.detach();
		super.onDestroyView();
	}

	/**
	 * Runs the search and lists its results; an error shows in a dialog.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void doSearch(CoreSearch coreSearch) {
		mInstantSearchHelper.forceHide();
		mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);

		final SearchMissingBarcodeActivity activity = (SearchMissingBarcodeActivity) requireActivity();
		final CoreSearchParameters parameters = coreSearch.getCoreSearchParameters();
		activity.mLoadingListener.showLoading();
		QueryExecutor.executeQuery(activity, parameters.getSearchUrlString(), parameters.getXmlQueryString(), QueryExecutor.QueryType.POST, true,
				new CoreSearch.CoreSearchResponseParser(), (responseString, response) -> {
					activity.mLoadingListener.hideLoading();
					if (!isAdded()) {
						return;
					}
					if (response.isError()) {
						ThreeButtonDialogFragment.newInstance("Error", response.getResponseMessage()).show(getChildFragmentManager());
						return;
					}
					List<CoreSearchResult> results = parameters.parseSearchResultsFromXml(responseString == null ? "" : responseString);
					((CoreSearchResultAdapter) getCoreSearchResultAdapter()).setSearchResults(results);
				});
	}

	protected void pickSearchResult(CoreSearchResult searchResult) {
		mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
		((SearchMissingBarcodeActivity) requireActivity()).searchFragmentDidPickSearchResult(this, searchResult);
	}

	/**
	 * A suggestion picked runs the search for that suggestion.
	 */
	protected void didSelectResult(InstantSearchResult result) {
		Prefs prefs = CLZApplication.Companion.getInstance().getPrefs();
		CoreSearch coreSearch = createSearch();
		coreSearch.setCoreSearchParameters(result.generateSearchParameters(
				new CoreSearchParametersBase(requireContext(), CLZApplication.Companion.getInstance().getIapHelper(), prefs), prefs));
		doSearch(coreSearch);
	}

	protected void didSelectShowAll() {
		doSearch(createSearch());
	}
}
