/*
 * Runs the games screen where a user searches for titles to add, either through full searches or
 * through type-ahead suggestions drawn over the result list. Typing passes through
 * ChangedTextWatcher to mInstantSearchManager, whose results fill mInstantSearchResults, and
 * updateListViews attaches the suggestion RecyclerView to mListsContainer only while there are
 * suggestions. The search button, the keyboard search key and the "show all" row all call
 * createSearch, which builds a CoreSearchGames and hands it to addCoreSearch; coreSearchDidEnd
 * then loads the results into MyAdapter. Tapping a result pushes either a nested results fragment
 * or a detail fragment onto the parent tab fragment. The platform filter is kept as an ID in
 * GamePrefs and set through a picker dialog, whose platform list comes from a
 * GamePlatformSyncService that is bound in onCreate and unbound in onDestroy.
 */
package com.renvinia.android.fragment;

import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinia.CLZStringUtils;
import com.renvinia.CLZUtils;
import com.renvinia.R;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchGames;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultGames;
import com.renvinia.android.database.Database;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.enums.FormatIcon;
import com.renvinia.android.search.CoreSearchParametersBase;
import com.renvinia.android.search.CoreSearchParametersTitleSearch;
import com.renvinia.android.search.InstantSearchManager;
import com.renvinia.android.search.InstantSearchManagerGames;
import com.renvinia.android.search.InstantSearchResult;
import com.renvinia.android.search.InstantSearchResultGames;
import com.renvinia.android.service.BackgroundRoboService;
import com.renvinia.android.service.GamePlatformSyncService;
import com.renvinia.android.util.CLZArrayAdapter;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.CLZSnackBar;
import com.renvinia.android.util.ConnectivityTester;
import com.renvinia.android.view.DividerItemDecoration;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

/**
 * Acts as the listener for the platform picker dialog; the pick callbacks store the platform ID in
 * mPrefs, where createSearch and the instant-search watcher read it back, with 0 meaning no
 * platform filter.
 */
public class AddAutoTitleSearchFragmentGames extends AddAutoSearchFragment implements GamePlatformDialogFragment.OnGamePlatformPickListener {

    @Inject
    private GamePrefs mPrefs;

    @Inject
    private Database mDatabase;

    @Inject
    private ConnectivityTester mConnectivityTester;

    @Inject
    private Injector mInjector;

    @Inject
    private InputMethodManager mInputMethodManager;

    /**
     * Runs the type-ahead lookups started by mChangedTextWatcher; each lookup's results replace
     * mInstantSearchResults.
     */
    @Inject
    private InstantSearchManager mInstantSearchManager;

    @InjectView(tag = "addauto_searchbar1")
    private EditText mTitleSearchBar;

    @InjectView(tag = "addauto_platformbutton")
    private AppCompatButton mPlatformButton;

    @InjectView(tag = "addauto_searchlistview")
    private ListView mListView;

    @InjectView(tag = "addauto_searchbutton")
    private Button mSearchButton;

    /**
     * Overlay list for suggestions; onViewCreated detaches it from mListsContainer, and
     * updateListViews re-attaches it only while suggestions exist.
     */
    @InjectView(tag = "recyclerView")
    private RecyclerView mRecyclerView;

    @InjectView(tag = "searchBarContainer")
    private ViewGroup mSearchBarContainer;

    /**
     * Parent of both the full-result ListView and the suggestion RecyclerView, so the overlay can
     * be added and removed as a child and animated in by this container's LayoutTransition.
     */
    @InjectView(tag = "listsContainer")
    private FrameLayout mListsContainer;

    private MyAdapter mArrayAdapter;

    /**
     * The single active full search; getCoreSearches reports only this one and
     * onLowMemoryForcedImplementation frees only its data.
     */
    private CoreSearch mCurrentCoreSearch;
    /**
     * Kept on the fragment rather than the view so onViewCreated can refill a recreated adapter
     * with the last results.
     */
    private List<CoreSearchResult> mCurrentSearchResults;
    /**
     * Suggestions shown in the overlay; null and empty both mean the overlay is detached, and
     * InstantSearchAdapter reads this list directly by index.
     */
    private List<InstantSearchResult> mInstantSearchResults;

    private static final String LOG = AddAutoTitleSearchFragmentGames.class.getSimpleName();

    // platform picker dialog
    private static final String FRAGMENT_TAG_PLATFORM_DIALOG = "FRAGMENT_TAG_PLATFORM_DIALOG";
    /**
     * Re-found by tag in onCreate so a dialog that is still showing keeps reporting picks to this
     * fragment instance.
     */
    private GamePlatformDialogFragment mGamePlatformDialogFragment;

    /**
     * Set in onServiceConnected and cleared on disconnect or destroy; the platform button does
     * nothing while it is null.
     */
    private GamePlatformSyncService mGamePlatformSyncService;
    /**
     * Holds the return value of bindService, so onDestroy unbinds only a connection that was
     * actually made.
     */
    private boolean mGamePlatformSyncServiceBound;

    /**
     * The overlay's margins and width depend on the search bar's measured top, height and width,
     * so they are recomputed on every layout of the root view.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View inV, int inLeft, int inTop, int inRight, int inBottom, int inOldLeft, int inOldTop, int inOldRight, int inOldBottom) {
            positionInstantSearch();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inInflater, ViewGroup inContainer, Bundle inSavedInstanceState) {
        super.onCreateView(inInflater, inContainer, inSavedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inInflater.inflate(R.layout.fragment_titlesearch, inContainer, false);
    }

    @Override
    protected void addCoreSearch(CoreSearch inCoreSearch) {
        super.addCoreSearch(inCoreSearch);

        // Stored before starting so coreSearchDidEnd and getCoreSearches already see this search.
        this.mCurrentCoreSearch = inCoreSearch;

        // The search runs in the background and reports back through coreSearchDidStart and
        // coreSearchDidEnd.
        inCoreSearch.startSearchingInBackground(this);

        // Moving focus off the search bar and clearing the suggestions detaches the overlay while
        // the full results load.
        this.mListView.requestFocus();
        this.mInstantSearchResults = null;
        updateListViews();

        this.getParentTabFragment().setMenuFragment(this.getParentTabFragment().getMenuFragment());
    }

    @Override
    public void onLowMemoryForcedImplementation() {
        // Null until the first full search is created.
        if(this.mCurrentCoreSearch != null) {
            this.mCurrentCoreSearch.freeMemory();
        }
    }

    @Override
    public List<CoreSearch> getCoreSearches() {
        // A new list on each call, holding zero or one search.
        List<CoreSearch> tList = new ArrayList<CoreSearch>();
        if(this.mCurrentCoreSearch != null) {
            tList.add(this.mCurrentCoreSearch);
        }
        return tList;
    }

    private ServiceConnection mGamePlatformSyncServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is unwrapped through BackgroundRoboService's binder type to reach the
            // service instance.
            BackgroundRoboService.BackgroundServiceBinder binder = (BackgroundRoboService.BackgroundServiceBinder) service;
            mGamePlatformSyncService = (GamePlatformSyncService) binder.getService();
            // The connection can complete before or after onViewCreated; both places label the
            // button, so whichever runs second sees both the view and the service.
            if(mPlatformButton != null) {
                GamePlatformSyncService.GamePlatform.setButton(mPlatformButton, mGamePlatformSyncService.getPlatformForID(mPrefs.getChosenAddAutoPlatformID()), "All Platforms");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared, the platform button click does nothing until the service
            // connects again.
            mGamePlatformSyncService = null;
        }
    };

    @Override
    public void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);

        // The service is started as well as bound, so it stays running apart from this fragment's
        // binding.
        Intent intent = new Intent(getActivity(), GamePlatformSyncService.class);


        if(mGamePlatformSyncService == null) {
            getActivity().startService(intent);
            mGamePlatformSyncServiceBound = getActivity().bindService(intent, mGamePlatformSyncServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // A platform dialog that is still showing from an earlier instance of this fragment is
        // found by its tag and pointed back here, so its picks reach onGamePlatformPicked.
        mGamePlatformDialogFragment = (GamePlatformDialogFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PLATFORM_DIALOG);
        if(mGamePlatformDialogFragment != null) {
            mGamePlatformDialogFragment.setMOnGamePlatformPickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag is reset after unbinding so a later call does not unbind a second time.
        if(mGamePlatformSyncServiceBound) {
            getActivity().unbindService(mGamePlatformSyncServiceConnection);
            mGamePlatformSyncServiceBound = false;
            mGamePlatformSyncService = null;
        }
    }

    @Override
    public void refreshList() {
        // Redraws the full-result list from the adapter's current items.
        mArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View inView, Bundle inSavedInstanceState) {
        super.onViewCreated(inView, inSavedInstanceState);

        // The overlay starts detached; updateListViews adds it back when suggestions arrive.
        mListsContainer.removeView(mRecyclerView);

        // Removed again in onDestroyView so the listener is not left on the old view.
        getView().addOnLayoutChangeListener(this.mOnLayoutChangeListener);

        this.mSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so with no network the snackbar shows even when
                // the search bar is empty.
                if(!mConnectivityTester.isConnected()) {
                    CLZSnackBar.showSnackBar(getActivity(), "Not connected", 0);
                }
                else if(canSearch()) {
                    mInputMethodManager.hideSoftInputFromWindow(mTitleSearchBar.getWindowToken(), 0);
                    createSearch();
                }
            }
        });

        mTitleSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Both the keyboard's search action and a hardware Enter key-down trigger a
                // search; any other action returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if(!mConnectivityTester.isConnected()) {
                        CLZSnackBar.showSnackBar(getActivity(), "Not connected", 0);
                        handled = true;
                    }
                    else if(mTitleSearchBar.getText() != null && StringUtils.isNotEmpty(mTitleSearchBar.getText().toString())) {
                        mInputMethodManager.hideSoftInputFromWindow(mTitleSearchBar.getWindowToken(), 0);
                        createSearch();
                        handled = true;
                    }
                    else {
                        // Empty text still consumes the key so that nothing else handles it.
                        handled = true;
                    }
                }
                return handled;
            }
        });

        mTitleSearchBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // Returning false lets the EditText still handle the touch itself, for focus
                    // and cursor placement.
                    getParentTabFragment().expandMenuFragment();
                }
                return false;
            }
        });

        // The row layout comes from a different R class than the fragment layout.
        mArrayAdapter = new MyAdapter(getActivity(), com.renvinia.javamobile.android.games.R.layout.search_listviewitem);
        mListView.setAdapter(mArrayAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while the parent tab fragment reports that it is loading.
                if(!getParentTabFragment().isLoading()){
                    CoreSearchResult tCoreSearchResult = (CoreSearchResult)mArrayAdapter.getItem(position);
                    // Results that group sub-results open a nested results list seeded with only
                    // this one result; the others open the detail screen directly. For example, a
                    // result with 3 sub-results pushes AddAutoSearchResultsFragmentGames, and one
                    // with 0 pushes AddAutoDetailFragmentGames.
                    if(tCoreSearchResult.getNumberOfSubResults() > 0) {
                        AddAutoSearchResultsFragmentGames results = mInjector.getInstance(AddAutoSearchResultsFragmentGames.class);

                        List<CoreSearchResult> tList = new ArrayList<CoreSearchResult>();
                        tList.add(tCoreSearchResult);
                        results.setCoreSearchResultList(tList);
                        dismissKeyboard();

                        getParentTabFragment().addFragment(AddAutoTitleSearchFragmentGames.this, results);

                    } else {
                        AddAutoDetailFragmentGames detail = mInjector.getInstance(AddAutoDetailFragmentGames.class);
                        // Like MyAdapter.getView, this cast expects every list item to be a
                        // CoreSearchResultGames.
                        detail.setCoreSearchResult((CoreSearchResultGames) tCoreSearchResult);

                        dismissKeyboard();
                        getParentTabFragment().addFragment(AddAutoTitleSearchFragmentGames.this, detail);
                    }
                }

            }
        });

        if(((AddAutoActivity) getActivity()).inTabletMode()) {
            // Single choice mode keeps the tapped row checked in tablet mode.
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // The adapter reads mInstantSearchResults on every bind, so updating that field and
        // calling updateListViews is enough to refresh the overlay.
        this.mRecyclerView.setAdapter(new InstantSearchAdapter());
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1, 2));

        // Refills a recreated view with the results kept from before.
        mArrayAdapter.setItems(mCurrentSearchResults);

        // Covers the case where the service connected before this view existed; otherwise
        // onServiceConnected labels the button.
        if(this.mGamePlatformSyncService != null) {
            GamePlatformSyncService.GamePlatform.setButton(this.mPlatformButton, this.mGamePlatformSyncService.getPlatformForID(mPrefs.getChosenAddAutoPlatformID()), "All Platforms");
        }
        mPlatformButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until the service is bound and has grouped platforms to offer.
                if(mGamePlatformSyncService != null && mGamePlatformSyncService.getGroupedPlatforms() != null) {
                    // Passing this fragment as the listener routes the choice to
                    // onGamePlatformPicked or onAllPlatformsPicked.
                    mGamePlatformDialogFragment = GamePlatformDialogFragment.Companion.newInstance(AddAutoTitleSearchFragmentGames.this, mGamePlatformSyncService.getGroupedPlatforms(), new ArrayList<String>(), true, new ArrayList<String>());
                    mGamePlatformDialogFragment.show(getChildFragmentManager(), FRAGMENT_TAG_PLATFORM_DIALOG);
                }
            }
        });

        // The search bar is focused and the soft keyboard forced open so the user can type at
        // once.
        this.mTitleSearchBar.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        // Only APPEARING is customised: a view added to mListsContainer, here the suggestion
        // overlay, fades from alpha 0 to 1 while scaling from 0.9 to full size over 200 ms. The
        // animators have a null target because LayoutTransition points them at the appearing view.
        LayoutTransition transition = new LayoutTransition();
        AnimatorSet animIn = new AnimatorSet();
        animIn.setStartDelay(0);
        animIn.playTogether(
                ObjectAnimator.ofFloat(null, View.SCALE_X, 0.9f, 1.0f),
                ObjectAnimator.ofFloat(null, View.SCALE_Y, 0.9f, 1.0f),
                ObjectAnimator.ofFloat(null, View.ALPHA, 0, 1.0f)
        );

        transition.setDuration(LayoutTransition.APPEARING, 200);
        transition.setAnimator(LayoutTransition.APPEARING, animIn);
        transition.setStartDelay(LayoutTransition.APPEARING, 0);

        mListsContainer.setLayoutTransition(transition);
        // Applies the current suggestion state to the new view.
        updateListViews();

        positionInstantSearch();

        // Touching the result list while suggestions are shown dismisses them: the list is
        // replaced by an empty one and the touch is consumed, so the first touch only closes the
        // overlay and does not scroll or select a row.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean returnValue = false;
                if(ListUtils.emptyIfNull(mInstantSearchResults).size() > 0) {
                    mInstantSearchResults = new ArrayList<InstantSearchResult>();
                    returnValue = true;
                }
                updateListViews();
                return returnValue;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the addOnLayoutChangeListener call in onViewCreated.
        getView().removeOnLayoutChangeListener(this.mOnLayoutChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached only between onResume and onPause, so edits trigger instant searches only while
        // the fragment is in the foreground.
        this.mTitleSearchBar.addTextChangedListener(mChangedTextWatcher);
        positionInstantSearch();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mTitleSearchBar.removeTextChangedListener(mChangedTextWatcher);
    }

    private void updateListViews() {
        // The overlay is attached only when there is at least one suggestion, and bringToFront
        // puts it above the ListView in the FrameLayout.
        if(ListUtils.emptyIfNull(this.mInstantSearchResults).size() > 0) {
            // The parent checks make adding and removing repeatable; adding a view that already
            // has a parent throws IllegalStateException.
            if(this.mRecyclerView.getParent() == null) {
                this.mListsContainer.addView(mRecyclerView);
                this.mRecyclerView.bringToFront();
            }
        }
        else {
            if(this.mRecyclerView.getParent() != null) {
                this.mListsContainer.removeView(mRecyclerView);
            }
        }
        // Notified in both branches so the adapter's row count follows mInstantSearchResults.
        this.mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Places the overlay so it overlaps the bottom of the search bar. Example, with
     * convertDpToPixel(16) giving 32, 12 giving 24 and 8 giving 16: container top 40 and height
     * 120 give topMargin 160 - 32 = 128; width 600 gives 510 + 24 = 534; leftMargin is -16,
     * pulling the overlay left.
     */
    private void positionInstantSearch() {
        int yOffset = this.mSearchBarContainer.getTop();
        yOffset += this.mSearchBarContainer.getHeight();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.mRecyclerView.getLayoutParams();
        int minOffset = (int) CLZUtils.convertDpToPixel(16);
        params.topMargin = yOffset - minOffset;
        params.width = (int) ((int) ((float) this.mSearchBarContainer.getWidth() * 0.85) + (int) CLZUtils.convertDpToPixel(12));
        params.leftMargin = -(int) CLZUtils.convertDpToPixel(8);
    }

    /**
     * True for any non-empty text, including whitespace only; createSearch sends the text
     * untrimmed.
     */
    private boolean canSearch() {
        String tText = mTitleSearchBar.getText().toString();
        boolean tCanSearch = !TextUtils.isEmpty(tText);

        return tCanSearch;
    }

    @Override
    public void coreSearchDidStart(CoreSearch inCoreSearch) {
        super.coreSearchDidStart(inCoreSearch);
    }

    @Override
    public void coreSearchDidEnd(CoreSearch inCoreSearch, CLZResponse inResponse) {
        // The base class handles the shared end-of-search work first; this fragment then records
        // the search and shows its results.
        super.coreSearchDidEnd(inCoreSearch, inResponse);

        mCurrentCoreSearch = inCoreSearch;

        // The adapter and mCurrentSearchResults get the same list so a recreated view can show it
        // again.
        mArrayAdapter.setItems(inCoreSearch.getCoreSearchResults());
        mCurrentSearchResults = inCoreSearch.getCoreSearchResults();

        // Scrolls back to the top for the new results.
        mListView.setSelectionAfterHeaderView();

        // Errors show the response message; a successful search with null or empty results shows
        // "No results found".
        if(inResponse.isError()) {
            CLZSnackBar.showSnackBar(getActivity(),inResponse.getResponseMessage(), 0);
        }
        else {
            if(inCoreSearch.getCoreSearchResults() == null || inCoreSearch.getCoreSearchResults().size() == 0) {
                CLZSnackBar.showSnackBar(getActivity(), "No results found", 0);
            }
        }
    }

    @Override
    public boolean supportsBarcodeScanning() {
        return false;
    }

    private void createSearch() {
        // Each call builds a new search from the raw bar text and the stored currency code. A
        // stored platform ID of 0 or less is sent as null, so there is no platform filter; an ID
        // of 12 is sent as the string "12".
        CoreSearchGames tCoreSearch = this.mInjector.getInstance(CoreSearchGames.class);
        tCoreSearch.setTitle(mTitleSearchBar.getText().toString());
        tCoreSearch.setQueryType(CoreSearchGames.QueryType.GAME_SEARCH);
        int platformID = mPrefs.getChosenAddAutoPlatformID();
        tCoreSearch.setCoreSearchParameters(new CoreSearchParametersTitleSearch(new CoreSearchParametersBase(getContext(), CLZApplication.Companion.getInstance().getIapHelper(), mPrefs),
                tCoreSearch.getTitle(), mPrefs.getCurrentClzCurrency().getCurrencyCode(), platformID > 0 ? "" + platformID : null));
        addCoreSearch(tCoreSearch);
    }

    @Override
    public void onGamePlatformPicked(GamePlatformDialogFragment inFragment, GamePlatformSyncService.GamePlatform inPlatform) {
        int platformID = 0;
        if(inPlatform != null) {
            GamePlatformSyncService.GamePlatform.setButton(mPlatformButton, inPlatform, "All Platforms");
            platformID = inPlatform.getCLZPlatformID();
        }
        this.mPrefs.setChosenAddAutoPlatform(platformID);
    }

    @Override
    public void onGamePlatformDialogCanceled(GamePlatformDialogFragment inFragment) {
    }

    @Override
    public void onAllPlatformsPicked(GamePlatformDialogFragment inFragment) {
        // A null platform makes the button show the "All Platforms" label, and 0 clears the stored
        // filter.
        GamePlatformSyncService.GamePlatform.setButton(mPlatformButton, null, "All Platforms");
        this.mPrefs.setChosenAddAutoPlatform(0);
    }

    private void dismissKeyboard() {
        // Guards against calls after detach or after the view is destroyed, such as from an
        // asynchronous load completing.
        if(this.getActivity() != null && this.getView() != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
        }
    }

    ////////////////////////
    // INSTANT SEARCH

    private ChangedTextWatcher mChangedTextWatcher = new ChangedTextWatcher() {
        // Runs only when the text really changed (see ChangedTextWatcher), searching the trimmed
        // text with the current platform filter. Each result set replaces mInstantSearchResults,
        // hides the database limit view and refreshes the overlay.
        @Override
        void textDidChange(String text) {
            mInstantSearchManager.doSearch(mTitleSearchBar.getText().toString().trim(), new InstantSearchManagerGames.InstantSearchSettingsGames(mPrefs.getChosenAddAutoPlatformID(), false), new InstantSearchManager.InstantSearchManagerListener() {
                @Override
                public void didGetResults(List<InstantSearchResult> searchResults) {
                    mInstantSearchResults = searchResults;
                    hideDatabaseLimitView();
                    updateListViews();
                }
            });
        }
    };

    /**
     * Filters afterTextChanged so textDidChange runs only when the text differs from the last text
     * this watcher saw; for example, setting "halo" again while the bar already shows "halo" does
     * not start another lookup.
     */
    private abstract static class ChangedTextWatcher implements TextWatcher {

        private String mText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String newText = s.toString();
            if(CLZStringUtils.equals(mText, newText) == false) {
                mText = newText;
                textDidChange(mText);
            }
        }

        abstract void textDidChange(String text);
    }

    /**
     * Holder for row 0 of the overlay, the "Show all results" entry.
     */
    private class ShowAllViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;
        public ShowAllViewHolder(View itemView) {
            super(itemView);
            this.mTextView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    private class InstantSearchViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TextView mTitleView;
        private TextView mPlatformView;

        public InstantSearchViewHolder(View itemView) {
            super(itemView);

            this.mImageView = (ImageView) itemView.findViewById(android.R.id.icon);
            this.mTitleView = (TextView) itemView.findViewById(android.R.id.text1);
            this.mPlatformView = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }

    /**
     * When there are suggestions, row 0 is the "show all" entry and rows 1 to n map to
     * mInstantSearchResults indexes 0 to n-1; for example, 3 suggestions give 4 rows, and 0
     * suggestions give no rows at all.
     */
    private class InstantSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int ITEM_TYPE_RESULT = 0;
        private static final int ITEM_TYPE_SHOW_ALL = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any other view type yields null; getItemViewType only produces the two handled here.
            RecyclerView.ViewHolder holder = null;
            if(viewType == ITEM_TYPE_RESULT) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.instant_search_item, parent, false);
                holder = new InstantSearchViewHolder(v);
            }
            else if (viewType == ITEM_TYPE_SHOW_ALL) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.instant_show_all, parent, false);
                holder = new ShowAllViewHolder(v);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder inHolder, int position) {
            if(getItemViewType(position) == ITEM_TYPE_RESULT) {
                final InstantSearchViewHolder holder = (InstantSearchViewHolder) inHolder;
                // position 0 is the "show all" row
                final InstantSearchResultGames result = (InstantSearchResultGames) mInstantSearchResults.get(position - 1);

                holder.mTitleView.setText(result.getTitle());
                holder.mPlatformView.setText(result.getPlatform());

                // Uses the cover URL when there is one; otherwise the placeholder drawable itself
                // is loaded as the image.
                if(TextUtils.isEmpty(result.getDisplayCoverURL()) == false) {
                    Picasso.get().load(result.getDisplayCoverURL()).placeholder(com.renvinia.javamobile.android.games.R.drawable.cover_placeholder_thumb).into(holder.mImageView);
                }
                else {
                    Picasso.get().load(com.renvinia.javamobile.android.games.R.drawable.cover_placeholder_thumb).into(holder.mImageView);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turns the suggestion into full search results asynchronously, showing a
                        // loading dialog until it finishes.
                        result.getCoreSearchResult(new InstantSearchResult.ResultLoadListener() {
                            @Override
                            public void onLoading() {
                                showLoadingDialog("Loading...", null);
                            }

                            @Override
                            public void onStopLoading() {
                                hideLoadingDialog();
                            }

                            @Override
                            public void onComplete(List<CoreSearchResult> results) {
                                // The results become both the nested fragment's list and this
                                // fragment's own list, and the suggestions are cleared so the
                                // overlay is gone when the user comes back.
                                AddAutoSearchResultsFragmentGames resultsFragment = mInjector.getInstance(AddAutoSearchResultsFragmentGames.class);
                                resultsFragment.setCoreSearchResultList(results);
                                mArrayAdapter.setItems(results);
                                mCurrentSearchResults = results;
                                mInstantSearchResults = null;
                                updateListViews();
                                dismissKeyboard();
                                getParentTabFragment().addFragment(AddAutoTitleSearchFragmentGames.this, resultsFragment);
                            }
                        });
                    }
                });
            }
            else if (getItemViewType(position) == ITEM_TYPE_SHOW_ALL) {
                final ShowAllViewHolder holder = (ShowAllViewHolder) inHolder;
                // Shows the bar's text as typed, untrimmed.
                holder.mTextView.setText("Show all results for \"" + mTitleSearchBar.getText().toString() + "\"");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs the same full search as the search button, from the current bar
                        // text.
                        createSearch();
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the "show all" row whenever there is any row at all.
            return (getItemCount() > 0 && position == 0) ? ITEM_TYPE_SHOW_ALL : ITEM_TYPE_RESULT;
        }

        @Override
        public int getItemCount() {
            int count = ListUtils.emptyIfNull(mInstantSearchResults).size();
            // Adds one row for the "show all" entry, but only when there is at least one
            // suggestion.
            return (count > 0) ? count + 1 : 0;
        }
    }

    ////////////////////////////
    // ADAPTER
    private class MyAdapter extends CLZArrayAdapter<CoreSearchResult> {

        public MyAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, CoreSearchResult item) {
            // Casts each item to CoreSearchResultGames to read its platform and sub-result count.
            CoreSearchResultGames coreSearchResult = (CoreSearchResultGames) item;

            TextView primaryView = (TextView) convertView.findViewById(com.renvinia.javamobile.android.games.R.id.search_listviewitem_title);
            TextView secondaryView = (TextView) convertView.findViewById(com.renvinia.javamobile.android.games.R.id.search_listviewitem_detail);
            TextView numResultsView = (TextView) convertView.findViewById(com.renvinia.javamobile.android.games.R.id.search_listviewitem_numresults);
            ImageView platformIcon = (ImageView) convertView.findViewById(com.renvinia.javamobile.android.games.R.id.search_listviewitem_platformicon);
            ImageView thumb = (ImageView) convertView.findViewById(com.renvinia.javamobile.android.games.R.id.search_thumb);

            Picasso.get()
                    .load(item.getThumbURLString())
                    .placeholder(com.renvinia.javamobile.android.games.R.drawable.cover_placeholder_thumb)
                    .into(thumb);


            // setup text
            primaryView.setText(item.getPrimaryDetailsString());
            secondaryView.setText(item.getSecondaryDetailsString());

            setHighLightedIfExists(item, false, primaryView);
            setHighLightedIfExistsSecondary(item, false, secondaryView);

            // Maps the platform name to an icon; when no icon matches, the resource is cleared and
            // the icon hidden so a recycled row does not keep the previous icon.
            FormatIcon tIcon = FormatIcon.iconForFormatName(coreSearchResult.getPlatform());
            if(tIcon != null) {
                platformIcon.setImageResource(tIcon.getResourceID());
                platformIcon.setVisibility(View.VISIBLE);
            }
            else {
                platformIcon.setImageResource(0);
                platformIcon.setVisibility(View.GONE);
            }

            // Concatenating with "" turns the count into a String; passing an int to setText would
            // make it look the number up as a string resource ID.
            numResultsView.setText("" + coreSearchResult.getNumberOfSubResults());

            return convertView;
        }
    }
}
