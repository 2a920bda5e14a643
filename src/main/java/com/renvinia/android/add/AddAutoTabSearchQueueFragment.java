/*
 * Keeps the queued barcode searches in mCoreSearches and in a serialized file, and feeds them to a
 * child queue fragment whose listener this tab becomes. onCreate loads the file and finds, or adds
 * by tag, the scan, queue and (without a camera) help children. onViewCreated then hands the queue
 * a copy of the list and sets scanning from mIsActive. A scanned or handed-over barcode goes
 * through searchBarcode to doSearch, whose network callback fills the search, rewrites the file
 * and opens the submit screen or the details. The inner layout managers split the scan and queue
 * views and store the split position in Prefs for each orientation.
 */
package com.renvinia.android.add;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvinia.android.CLZApplication;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.fragment.AddAutoDetailFragment;
import com.renvinia.android.iap.IapHelper;
import com.renvinia.android.search.CoreSearchParameters;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.QueryExecutor;
import com.renvinia.android.view.DraggableSplitView;
import com.renvinia.android.view.DraggableSplitViewEndDraggingListener;
import com.renvinia.android.view.DraggableSplitViewOrientation;
import com.renvinia.android.view.ResizableController;
import com.renvinia.android.view.Size;
import com.renvinia.javamobile.android.games.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Add tab that searches Core for the barcodes its camera reads. Each barcode becomes a search in
 * the queue, which is kept in a file so that it survives leaving the screen; a barcode that Core
 * doesn't know goes to the submit screen, a single result to the details. The layout managers put
 * the camera and the queue one above the other (phone) or side by side (tablet), split where the
 * user last left the split; the tablet layout shows full covers itself.
 */
public abstract class AddAutoTabSearchQueueFragment<T extends CoreSearch> extends AddAutoTabFragment
		implements BarcodeScanFragment.Listener, CoreFragment.CoreFragmentListener, CoreSearchFragment.CoreSearchFragmentListener {
	/**
	 * Tags let onCreate find the children restored with the tab, so that recreation reuses them
	 * rather than adding a second set.
	 */
	private static final String FRAGMENT_TAG_SCAN = "FRAGMENT_TAG_SCAN";
	private static final String FRAGMENT_TAG_HELP = "FRAGMENT_TAG_HELP";
	private static final String FRAGMENT_TAG_QUEUE = "FRAGMENT_TAG_QUEUE";
	private static final String FRAGMENT_TAG_FULL_IMAGE = "FRAGMENT_TAG_FULL_IMAGE";

	private Prefs mPrefs;
	private IapHelper mIapHelper;
	private AddAutoActivity.AddTabListener mAddTabListener;
	private BarcodeScanFragment mBarcodeScanFragment;
	private BarcodeHelpFragment mBarcodeHelpFragment;
	private AddAutoBarcodeQueueInterface mCoreSearchFragment;
	/**
	 * The queue as this tab owns it; the queue fragment only ever receives copies, and saveQueue
	 * writes the whole list each time.
	 */
	private final List<T> mCoreSearches = new ArrayList<>();
	/**
	 * Set by SplitLayoutManager.onViewCreated and cleared in onViewDestroy; shouldShowFullCover
	 * checks its type to pick where a cover is shown.
	 */
	private SplitLayoutManager mActiveLayoutManager;
	/**
	 * Toggled by willBecomeActive and willBecomeInactive; updateScanning starts the camera only
	 * while this is true and no help pane exists.
	 */
	private boolean mIsActive = false;

	/**
	 * The search for a barcode read, or null for none.
	 */
	public abstract T createSearch(String barcode);

	/**
	 * Called from the doSearch callback when canSubmit holds for the finished search, instead of
	 * coreSearchDidEnd.
	 */
	protected abstract void showSubmitBarcodeScreen(CoreSearch coreSearch);

	/**
	 * Shown in place of the camera on a device that has none.
	 */
	protected abstract BarcodeHelpFragment getNewBarcodeHelpFragment();

	protected abstract int getLayoutResourceId();

	/**
	 * shouldAddSearchResultsFromCoreFragment calls this with the results after
	 * prepareSearchResultsForAdding has given them their barcodes.
	 */
	public abstract AddSearchResultsServiceOptions getAddSearchResultsOptions(List<CoreSearchResult> searchResults);

	/**
	 * searchBarcode asks this first, so a barcode already in the queue is neither created nor
	 * searched again.
	 */
	protected abstract boolean doesBarcodeSearchExist(List<T> coreSearches, String barcode);

	/**
	 * Whether an add-on barcode read beside a barcode is searched with it.
	 */
	public abstract boolean shouldScanExtensionBarcodes();

	public abstract Class<? extends AddAutoDetailFragment<?>> getAddAutoDetailFragmentClass();

	/**
	 * coreSearchDidEnd calls dismissDetailSheet, then loadSearchResultInDetailsFragment, then
	 * this, in that order.
	 */
	protected abstract void showDetailsFragment();

	public abstract void loadSearchResultInDetailsFragment(CoreSearchResult searchResult);

	public abstract void dismissDetailSheet();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = CLZApplication.Companion.getInstance().getPrefs();
		mIapHelper = CLZApplication.Companion.getInstance().getIapHelper();
		// Loaded before the queue fragment gets its items in onViewCreated, so a queue left from
		// an earlier visit reappears.
		loadQueue();

		// The panes are added without a container: the layout manager places their views.
		FragmentManager fm = getChildFragmentManager();
		mBarcodeScanFragment = (BarcodeScanFragment) fm.findFragmentByTag(FRAGMENT_TAG_SCAN);
		mCoreSearchFragment = (AddAutoBarcodeQueueInterface) fm.findFragmentByTag(FRAGMENT_TAG_QUEUE);
		// The scan pane's presence stands for both panes: if it was not restored, a new scan pane
		// and a new queue are created and added together.
		if (mBarcodeScanFragment == null) {
			mBarcodeScanFragment = new BarcodeScanFragmentGame();
			mCoreSearchFragment = getNewCoreSearchFragment();
			fm.beginTransaction()
					.add(mBarcodeScanFragment, FRAGMENT_TAG_SCAN)
					.add(mCoreSearchFragment.getFragment(), FRAGMENT_TAG_QUEUE)
					.commit();
		}
		// The help pane exists only on a device without any camera; its presence then picks the
		// scan pane view and keeps updateScanning from starting.
		if (!requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
			mBarcodeHelpFragment = (BarcodeHelpFragment) fm.findFragmentByTag(FRAGMENT_TAG_HELP);
			if (mBarcodeHelpFragment == null) {
				mBarcodeHelpFragment = getNewBarcodeHelpFragment();
				fm.beginTransaction().add(mBarcodeHelpFragment, FRAGMENT_TAG_HELP).commit();
			}
		}
		// The camera starts stopped; it starts only once willBecomeActive calls updateScanning.
		mBarcodeScanFragment.stopScanning();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(getLayoutResourceId(), container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs the asynchronous commit from onCreate now, so the children are attached before the
		// queue is configured and scanning is toggled.
		getChildFragmentManager().executePendingTransactions();
		mCoreSearchFragment.setListener(this);
		mCoreSearchFragment.setCoreFragmentListener(this);
		// A copy, so later changes to mCoreSearches reach the queue only through
		// addCoreItemsAndScrollDownLol or setCoreItemsLol.
		mCoreSearchFragment.setCoreItemsLol(new ArrayList<>(mCoreSearches));
		updateScanning();
	}

	/**
	 * The queue of searches; a list of Core searches unless the subclass gives its own.
	 */
	public AddAutoBarcodeQueueInterface getNewCoreSearchFragment() {
		return new CoreSearchFragmentGames();
	}

	public AddAutoBarcodeQueueInterface getCoreSearchFragment() {
		return mCoreSearchFragment;
	}

	public BarcodeScanFragment getBarcodeScanFragment() {
		return mBarcodeScanFragment;
	}

	public AddAutoActivity.AddTabListener getAddTabListener() {
		return mAddTabListener;
	}

	protected IapHelper getIapHelper() {
		return mIapHelper;
	}

	public int getNumberOfSearchesInQueue() {
		return mCoreSearches.size();
	}

	private void updateScanning() {
		// Both conditions are needed: an inactive tab and a camera-less device each leave the
		// scanner stopped.
		if (mIsActive && mBarcodeHelpFragment == null) {
			mBarcodeScanFragment.startScanning();
		} else {
			mBarcodeScanFragment.stopScanning();
		}
	}

	// ==========
	// = Search =
	// ==========

	@Override
	public void barcodeScanFragmentDidScan(@NonNull BarcodeScanFragment fragment, @NonNull List<ScanResult> results) {
		for (ScanResult result : results) {
			// With extension scanning on, the add-on is appended with no separator: barcode "123"
			// with extension "45" is searched as "12345"; with it off, the extension is dropped.
			String barcode = shouldScanExtensionBarcodes() && result.getExtension() != null ? result.getBarcode() + result.getExtension() : result.getBarcode();
			searchBarcode(barcode);
		}
	}

	private void searchBarcode(String barcode) {
		// A repeat read of a queued barcode is ignored without notice; a null from createSearch
		// also ends here with nothing queued.
		if (doesBarcodeSearchExist(mCoreSearches, barcode)) {
			return;
		}
		T coreSearch = createSearch(barcode);
		if (coreSearch != null) {
			doSearch(requireContext(), coreSearch);
		}
	}

	/**
	 * Queues the search and runs it; the results go into the search and the queue file.
	 */
	protected void doSearch(Context context, final T coreSearch) {
		hideOnboardingView();
		// The search is marked as running and queued before the query starts, so isLoading reports
		// true and the queue shows the new row at once.
		coreSearch.setSearching(true);
		mCoreSearches.add(coreSearch);
		mCoreSearchFragment.addCoreItemsAndScrollDownLol(new ArrayList<>(Collections.singletonList(coreSearch)));

		final CoreSearchParameters parameters = coreSearch.getCoreSearchParameters();
		QueryExecutor.executeQuery(context, parameters.getSearchUrlString(), parameters.getXmlQueryString(), QueryExecutor.QueryType.POST, true,
				new CoreSearch.CoreSearchResponseParser(), (responseString, response) -> {
					// Cleared on both the error and the success path, before either is handled.
					coreSearch.setSearching(false);
					if (response.isError()) {
						// Without a tab listener, an error response is dropped after the flag is
						// cleared.
						if (mAddTabListener != null) {
							mAddTabListener.handleResponseError(response);
						}
					} else {
						// A null response body is parsed as an empty string.
						List<CoreSearchResult> results = parameters.parseSearchResultsFromXml(responseString == null ? "" : responseString);
						for (CoreSearchResult result : results) {
							// Every result carries the barcode of the search that found it, which
							// the add path relies on.
							result.setOverrideBarcodeWithSearch(coreSearch);
						}
						// Exactly one result is preselected; with zero or several, none is.
						if (results.size() == 1) {
							results.get(0).setIsSelected(true);
						}
						coreSearch.setCoreSearchResults(results);
						coreSearch.setResultXml(responseString);
						// Saved before the isAdded check, so the results reach the file even if
						// the tab left its activity while the query ran.
						saveQueue();
						if (mAddTabListener != null) {
							mAddTabListener.didChangeSelection(this);
						}

						// The submit screen and the details need the fragment attached; a detached
						// tab stops here with its results already stored.
						if (!isAdded()) {
							return;
						}
						if (canSubmit(coreSearch)) {
							showSubmitBarcodeScreen(coreSearch);
						} else {
							coreSearchDidEnd(coreSearch, response);
						}
					}
					// The row is redrawn after an error as well as after success, but only while
					// the tab is attached.
					if (isAdded()) {
						mCoreSearchFragment.reloadCellForSearch(coreSearch);
					}
				});
	}

	/**
	 * A single result is shown in the details straight away.
	 */
	protected void coreSearchDidEnd(CoreSearch coreSearch, CLZResponse response) {
		// Both checks are needed: exactly one result, and getSearchResult returning it; otherwise
		// the user picks from the queue.
		CoreSearchResult searchResult = coreSearch.getSearchResult();
		if (coreSearch.getCoreSearchResults().size() == 1 && searchResult != null) {
			dismissDetailSheet();
			loadSearchResultInDetailsFragment(searchResult);
			showDetailsFragment();
		}
	}

	protected boolean canSubmit(CoreSearch coreSearch) {
		return coreSearch.canSubmit();
	}

	// =========
	// = Queue =
	// =========

	protected String getSearchQueuePersistFileString() {
		// Subclasses can override this path to keep their queue in another file; save and load
		// both read it.
		return CLZApplication.Companion.getInstance().getFilePathHelper().getSearchQueueFileString();
	}

	public void saveQueue() {
		// Writes a copy of the whole queue, replacing the file's contents; an IOException is only
		// printed, and the queue in memory is kept as it is.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getSearchQueuePersistFileString()))) {
			out.writeObject(new ArrayList<>(mCoreSearches));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadQueue() {
		// No file means an empty queue, which is what a first visit has.
		File file = new File(getSearchQueuePersistFileString());
		if (!file.exists()) {
			return;
		}
		try (FileInputStream fileIn = new FileInputStream(file); ObjectInputStream in = new ObjectInputStream(fileIn)) {
			// addAll runs only after readObject succeeds, so on any exception the queue stays
			// empty rather than holding part of the file.
			mCoreSearches.addAll((List<T>) in.readObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shouldRemoveSearches(@NonNull List<? extends CoreSearch> coreSearches) {
		// Removal goes by equality. The queue view, the file, the tab listener and the onboarding
		// hint are then all brought up to date in turn.
		mCoreSearches.removeAll(coreSearches);
		mCoreSearchFragment.setCoreItemsLol(new ArrayList<>(mCoreSearches));
		saveQueue();
		if (mAddTabListener != null) {
			mAddTabListener.didChangeSelection(this);
		}
		showOnboardingViewIfNeeded();
	}

	/**
	 * Each result takes the barcode of the queued search that found it.
	 */
	public void prepareSearchResultsForAdding(List<CoreSearchResult> searchResults) {
		// Each result found in a queued search's list takes that search's barcode. If a result is
		// in two searches' lists, the later search in the queue wins, because it is set last.
		for (T coreSearch : mCoreSearches) {
			for (CoreSearchResult searchResult : searchResults) {
				if (coreSearch.getCoreSearchResults().contains(searchResult)) {
					searchResult.setOverrideBarcodeWithSearch(coreSearch);
				}
			}
		}
	}

	public void shouldAddSearchResults(List<CoreSearchResult> searchResults, CollectionStatus collectionStatus, AddSearchResultsServiceOptions options) {
		if (mAddTabListener != null) {
			mAddTabListener.shouldAddSearchResults(searchResults, collectionStatus, options);
		}
	}

	@Override
	public void shouldAddSearchResultsFromCoreFragment(@NonNull CoreFragment<?> coreFragment, @NonNull List<? extends CoreSearchResult> searchResults, @NonNull CollectionStatus addMode) {
		// Copied into a list of the exact type the helper methods take, which also keeps the
		// caller's list unchanged.
		List<CoreSearchResult> results = new ArrayList<>(searchResults);
		prepareSearchResultsForAdding(results);
		shouldAddSearchResults(results, addMode, getAddSearchResultsOptions(results));
	}

	@Override
	public void coreFragmentDidStartScrolling(@NonNull CoreFragment<?> coreFragment) {
		hideOnboardingView();
	}

	@Override
	public void shouldShowAddAutoCollectionStatusDialogFragment(@NonNull View source) {
		if (mAddTabListener != null) {
			mAddTabListener.shouldShowAddAutoCollectionStatusDialogFragment(source);
		}
	}

	/**
	 * The tablet layout shows the cover over the tab; on a phone the add screen shows it.
	 */
	@Override
	public void shouldShowFullCover(@NonNull CoreSearchFragment<?> coreSearchFragment, @NonNull String url, @NonNull View from) {
		// Only a tablet dual-panel manager can show the cover itself; with a phone manager or none
		// active, the request goes to the tab listener if one is set.
		if (mActiveLayoutManager instanceof TabletLayoutManagerBarcodeDualPanel) {
			((TabletLayoutManagerBarcodeDualPanel) mActiveLayoutManager).showImageFullScreen(url);
		} else if (mAddTabListener != null) {
			mAddTabListener.shouldShowFullCover(this, url, from);
		}
	}

	// ==========
	// = AddTab =
	// ==========

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public String getAddTabTitle() {
		return "Barcode";
	}

	@Override
	public int getNumberOfUnsavedBarcodeResults() {
		// Counts searches with at least one result, not results: searches with 3, 0 and 1 results
		// give 2.
		int count = 0;
		for (T coreSearch : mCoreSearches) {
			if (!coreSearch.getCoreSearchResults().isEmpty()) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean isInActionMode() {
		return mCoreSearchFragment.isInActionMode();
	}

	@Override
	public void setAddTabListener(AddAutoActivity.AddTabListener listener) {
		mAddTabListener = listener;
	}

	@Override
	public void willBecomeActive() {
		mIsActive = true;
		updateScanning();
	}

	@Override
	public void willBecomeInactive() {
		mIsActive = false;
		updateScanning();
	}

	/**
	 * A barcode handed over is searched as if it were read.
	 */
	@Override
	public void setInstaSearchParameters(String barcode, String searchParam) {
		// A null or empty barcode is ignored, and so is any barcode while the tab is detached; the
		// search parameter plays no part here.
		if (!TextUtils.isEmpty(barcode) && isAdded()) {
			searchBarcode(barcode);
		}
	}

	@Override
	public boolean popBackStack() {
		// Only the child back stack counts; false lets the caller handle back itself.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStack();
			return true;
		}
		return false;
	}

	@Override
	public boolean isLoading() {
		// True while any search's query is still pending.
		for (T coreSearch : mCoreSearches) {
			if (coreSearch.isSearching()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setBlockScanning(boolean blockScanning) {
		// Pauses or resumes decoding only; mIsActive and the start or stop set by updateScanning
		// are left as they are.
		if (blockScanning) {
			mBarcodeScanFragment.pauseDecoding();
		} else {
			mBarcodeScanFragment.resumeDecoding();
		}
	}

	/**
	 * The searches whose results were added leave the queue.
	 */
	@Override
	public void activityAddedSearchResults(List<CoreSearchResult> coreSearchResults) {
		// Null means nothing was added and the queue is left alone.
		if (coreSearchResults == null) {
			return;
		}
		List<T> added = new ArrayList<>();
		for (T coreSearch : mCoreSearches) {
			// A search leaves if any of its results was added: a search holding A and B is removed
			// when only B was added.
			if (!Collections.disjoint(coreSearch.getCoreSearchResults(), coreSearchResults)) {
				added.add(coreSearch);
			}
		}
		shouldRemoveSearches(added);
		// After the queue is pruned, any open detail sheet is closed.
		dismissDetailSheet();
	}

	@Override
	public OnboardingViewAddable getFragmentForOnboarding() {
		// The onboarding hint is drawn inside the queue fragment.
		return mCoreSearchFragment.getOnboardingViewAddable();
	}

	// ===========
	// = Layouts =
	// ===========

	private static ResizableController paneController(final View pane) {
		return new ResizableController() {
			@Override
			public View getResizableView() {
				return pane;
			}

			@Override
			public Size getMinimumSizeDp() {
				// Neither pane can be dragged below 150 by 150 dp.
				return new Size(150, 150);
			}
		};
	}

	/**
	 * The camera, or the help on a device without one.
	 */
	private View getScanPaneView() {
		// requireView throws if the pane has no view yet, so this needs the children's views to
		// exist, as they do once onViewCreated has run their transactions.
		return (mBarcodeHelpFragment != null ? mBarcodeHelpFragment : mBarcodeScanFragment).requireView();
	}

	/**
	 * The scan pane and the queue, split by {@link #mSplitView1}, whose position is kept per orientation under
	 * {@link #getAddAutoSplitterSettingsId()}.
	 */
	protected abstract class SplitLayoutManager extends LayoutManager {
		/**
		 * Created anew on each onViewCreated and set to null on onViewDestroy.
		 */
		protected DraggableSplitView mSplitView1;

		public abstract String getAddAutoSplitterSettingsId();

		protected abstract DraggableSplitViewOrientation getSplitOrientation();

		@Override
		public void onViewCreated(View view) {
			// Registered first so shouldShowFullCover can find the active manager.
			mActiveLayoutManager = this;
			Context context = view.getContext();
			mSplitView1 = new DraggableSplitView(context);
			// Handles for both orientations are inflated; setOrientation decides which is used.
			mSplitView1.setHorizontalDragView(LayoutInflater.from(context).inflate(R.layout.custom_title_splitter_view_horizontal, mSplitView1, false));
			mSplitView1.setVerticalDragView(LayoutInflater.from(context).inflate(R.layout.custom_title_splitter_view_vertical, mSplitView1, false));
			mSplitView1.setOrientation(getSplitOrientation());
			mSplitView1.setFirstController(paneController(getScanPaneView()));
			mSplitView1.setSecondController(paneController(mCoreSearchFragment.getFragment().requireView()));
			// The position is stored only when a drag ends, not on each move.
			mSplitView1.setListener(new DraggableSplitViewEndDraggingListener() {
				@Override
				public void onDraggableSplitViewDidEndDragging(DraggableSplitView draggableSplitView) {
					saveSplitterPositions();
				}
			});
			((FrameLayout) view.findViewById(R.id.rootFrameLayout)).addView(mSplitView1);
			// Restored after the split view is in the layout, from the settings stored under this
			// manager's id.
			restoreSplitterPositions(mPrefs.getAddAutoSplitterSettingsForID(getAddAutoSplitterSettingsId()));
		}

		/**
		 * The panes' views leave the split view, so that a new view of the tab can take them.
		 */
		@Override
		public void onViewDestroy() {
			// A view can have only one parent, so the panes must leave this split view before a
			// split view built for a new view of the tab can take them.
			mSplitView1.removeAllViews();
			mSplitView1 = null;
			mActiveLayoutManager = null;
		}

		/**
		 * Puts the split where it was left in the current orientation; -1 marks none saved.
		 */
		protected void restoreSplitterPositions(@Nullable Prefs.AddAutoSplitterSettings splitterSettings) {
			if (splitterSettings == null) {
				return;
			}
			// The float is truncated to whole pixels: a stored 312.7 becomes 312.
			float position = isInPortraitMode() ? splitterSettings.getSpl1Portrait() : splitterSettings.getSpl1Landscape();
			if (position != -1f) {
				mSplitView1.setSplitPosition((int) position);
			}
		}

		private void saveSplitterPositions() {
			// Read, change and write back, so saving in portrait leaves the stored landscape
			// position as it was, and the other way round.
			Prefs.AddAutoSplitterSettings splitterSettings = mPrefs.getAddAutoSplitterSettingsForID(getAddAutoSplitterSettingsId());
			if (splitterSettings == null) {
				splitterSettings = new Prefs.AddAutoSplitterSettings();
			}
			if (isInPortraitMode()) {
				splitterSettings.setSpl1Portrait(mSplitView1.getSplitPosition());
			} else {
				splitterSettings.setSpl1Landscape(mSplitView1.getSplitPosition());
			}
			mPrefs.setAddAutoSplitterSettingsForID(splitterSettings, getAddAutoSplitterSettingsId());
		}
	}

	/**
	 * The camera above the queue.
	 */
	public abstract class PhoneLayoutManagerBarcode extends SplitLayoutManager {
		@Override
		protected DraggableSplitViewOrientation getSplitOrientation() {
			return DraggableSplitViewOrientation.HORIZONTAL;
		}
	}

	/**
	 * Two panels side by side: the camera and the queue.
	 */
	public abstract class TabletLayoutManagerBarcodeDualPanel extends SplitLayoutManager {
		@Override
		protected DraggableSplitViewOrientation getSplitOrientation() {
			return DraggableSplitViewOrientation.VERTICAL;
		}

		/**
		 * Shows the image at the address over the tab; a tap closes it.
		 */
		public void showImageFullScreen(String imageUrl) {
			WebImagePopUpFragment popUp = new WebImagePopUpFragment();
			popUp.setImageUrlString(imageUrl);
			// The tag identifies the pop-up among the tab's children.
			popUp.show(getChildFragmentManager(), FRAGMENT_TAG_FULL_IMAGE);
		}
	}
}
