/*
 * Hosts the add-auto flow in a panes layout: a root search fragment serves as the menu pane, and
 * result or detail fragments are pushed after it. A tablet or phone delegate is picked from the
 * activity's layout. The class also owns the loading fragment and tracks a barcode scanner
 * fragment, both found by tag in the activity's fragment manager. While a scanner is open, loading
 * start and end only refresh its list; otherwise they add or remove the loading fragment. Barcodes
 * are normalized and sent on to the menu fragment, and pane changes re-evaluate the add buttons
 * through the subclass.
 */
package com.renvinia.android.fragment;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvinia.CLZXingAndroid.CaptureFragment;
import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.interf.LoadingListener;
import com.renvinia.android.service.AddAutoService;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.zxing.BarcodeFormat;
import com.mapsaurus.paneslayout.NoDrawerPhoneFragmentDelegate;
import com.mapsaurus.paneslayout.PanesFragment;
import com.mapsaurus.paneslayout.PanesLayout;
import com.mapsaurus.paneslayout.TabletFragmentDelegate;

import java.util.List;

import javax.annotation.Nullable;

import org.apache.commons.collections4.ListUtils;

import roboguice.inject.InjectView;

@Deprecated
public abstract class AddAutoTabFragment extends PanesFragment implements FragmentManager.OnBackStackChangedListener, CaptureFragment.BarcodeCaptureListener {
	public static final String FRAGMENT_TAG_BARCODESCANNER = "FRAGMENT_TAG_BARCODESCANNER";
	private static final String FRAGMENT_TAG_LOADING = "FRAGMENT_TAG_LOADING";

	public abstract List<CoreSearchResult> getSelectedCoreSearchResults();
	@Deprecated
	public abstract List<CoreSearch> getSelectedCoreSearches();

	public abstract Class<? extends AddAutoSearchFragment> getRootFragmentClass();
	public abstract boolean shouldEnableAddbuttons();

	public abstract void serviceDidAddSearchResults(List<CoreSearchResult> esr);

	@Inject private AppConstants mAppConstants;
	@Inject private Prefs mPrefs;
	@Inject private Injector mInjector;
	@Nullable
	@InjectView(tag = "pl_panes") private PanesLayout mPanesLayout;




	private AddAutoLoadingFragment mAddAutoLoadingFragment;
	private BarcodeScanFragment mBarcodeScanFragment;

	/**
	 * Becomes true the first time the loading screen is shown with no scanner open; nothing in
	 * this class sets it back to false.
	 */
	private boolean mDidSearch = false;
	public boolean didSearch() {
		return mDidSearch;
	}



	// View init
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout view;
		// The layout is inflated into a plain FrameLayout made here, and that FrameLayout becomes
		// the root view.
		view = new FrameLayout(getActivity());
		inflater.inflate(R.layout.fragment_addauto, view, true);

		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Listens to the activity's back stack, where the scanner and loading fragments are looked
		// up; the listener is removed again in onDestroyView.
		getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);


		// The presence of pl_panes in the activity picks the tablet delegate over the phone one;
		// the delegate's onCreate has to run after setPaneDelegate.
		if(getActivity().findViewById(R.id.pl_panes) != null) {
			setPaneDelegate(new TabletFragmentDelegate(this));
		}
		else {
			setPaneDelegate(new NoDrawerPhoneFragmentDelegate(this));
		}
		getPaneDelegate().onCreate(savedInstanceState);

		setPaneSizer(new PanesFragment.DefaultPaneSizer());



	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// An instance that already has a menu fragment keeps it, so the root search fragment is
		// only created when none exists, through the injector so its fields are injected.
		if(getMenuFragment() == null) {
			setMenuFragment(mInjector.getInstance(getRootFragmentClass()));
		}

	}
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained; the loading and scanner references are then read again by tag
		// from the activity's fragment manager.
		setRetainInstance(true);

		mAddAutoLoadingFragment = (AddAutoLoadingFragment)getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOADING);
		mBarcodeScanFragment = (BarcodeScanFragment)getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BARCODESCANNER);
		if(mBarcodeScanFragment != null) {
			// A scanner found at creation gets the root fragment's searches as its history list.
			mBarcodeScanFragment.setHistoryList(((AddAutoSearchFragment)getMenuFragment()).getCoreSearches());
		}

	}

	// Loading
	public void showLoadingScreen() {
		// With a scanner open, loading only refreshes its list, and mDidSearch is left as it is.
		if (mBarcodeScanFragment != null) {
			mBarcodeScanFragment.updateList();
		} else {
			// The loading fragment is added only when none is held, into the activity's
			// coordinatorLayout under a tag, so it can be found again.
			if (null == mAddAutoLoadingFragment) {
				mAddAutoLoadingFragment = new AddAutoLoadingFragment();
				getActivity().getSupportFragmentManager().beginTransaction().add(R.id.coordinatorLayout, mAddAutoLoadingFragment, FRAGMENT_TAG_LOADING).commit();
			}
			if (mBarcodeScanFragment != null) {
				mBarcodeScanFragment.updateList();
			}

			mDidSearch = true;
		}
	}
	public void hideLoadingScreen() {
		if (mBarcodeScanFragment != null) {
			mBarcodeScanFragment.updateList();
		} else {



			// A lost reference is looked up again by tag; getActivity is checked because it can be
			// null here.
			if(mAddAutoLoadingFragment == null && getActivity() != null) {
				mAddAutoLoadingFragment = (AddAutoLoadingFragment)getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOADING);
			}

			if (mAddAutoLoadingFragment != null && getActivity() != null) {


				getActivity().getSupportFragmentManager().beginTransaction().remove(mAddAutoLoadingFragment).commit();
			}
			// Cleared even when nothing was removed, so the next showLoadingScreen adds a new
			// loading fragment.
			mAddAutoLoadingFragment = null;
		}
	}

	public boolean isLoading() {
		// Checks the tag in the fragment manager rather than the field.
		return getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOADING) != null;
	}

	public boolean isAddAuto() {
		return true;
	}

	public void save() {
	}

	public int getLastAddedCollectibleID() {
		return -1;
	}


	public void onDetach() {
		super.onDetach();
	}
	public void onPause() {
		super.onPause();
	}

	/**
	 * Each back stack change re-evaluates the add buttons and updates the action bar: it is shown
	 * once the scanner is gone and hidden while the scanner is open on a layout without pl_panes.
	 */
	public void onBackStackChanged() {
		super.onBackStackChanged();
		updateButtons();

		if (getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BARCODESCANNER)==null) {
			// barcode scanner has been closed. remove reference to fragment
			mBarcodeScanFragment = null;

			((AppCompatActivity)getActivity()).getSupportActionBar().show();
		} else if(getActivity().findViewById(R.id.pl_panes) == null) {
			((AppCompatActivity)getActivity()).getSupportActionBar().hide();
		}
	}

	// New Add Methods

	public void insertSearchResults(List<CoreSearchResult> esrList, AddAutoService.InsertCollectionStatus cs) {
			// Empty lists are ignored; the cast needs the host to be AddAutoActivity.
			if (esrList.size()>0) {
				((AddAutoActivity)getActivity()).addSearchResults(esrList, cs);
			}
	}

	public void updateButtons() {
		shouldEnableAddbuttons();
	}

	public void refreshLists() {
		List<Fragment> fragments =  getChildFragmentManager().getFragments();

		// emptyIfNull turns a null fragment list into an empty loop; only AddAutoFragment children
		// are refreshed.
		for(Fragment f : ListUtils.emptyIfNull(fragments)) {

			if(f instanceof AddAutoFragment){
				((AddAutoFragment)f).refreshList();
			}
		}
	}

	
	public void expandMenuFragment() {

		// Does nothing when the layout has no panes view.
		if(mPanesLayout != null) {
			mPanesLayout.setIndex(0);
		}

	}




	/**
	 * The menu fragment must implement BarcodeCaptureListener; it receives the value and format
	 * after any rewrite below.
	 */
	public void onBarcodeRead(CaptureFragment captureFragment, String value, BarcodeFormat format, String suggested_errorcorrection_level, BarcodeFormat errorCorrectionFormat) {

		// a 13-digit EAN starting with 0 is a UPC-A code
		if (format == BarcodeFormat.EAN_13  && value.length()==13 ) {
			if (value.charAt(0) == '0') {
				// Example: 0012345678905 becomes 012345678905, the 12-digit UPC-A form.
				value = value.substring(1);
				format = BarcodeFormat.UPC_A;
			}
		}
		((CaptureFragment.BarcodeCaptureListener)getMenuFragment()).onBarcodeRead(captureFragment,value, format, suggested_errorcorrection_level, errorCorrectionFormat);


		// After the barcode is passed on, an open scanner refreshes its list.
		if (mBarcodeScanFragment!=null) {
			mBarcodeScanFragment.updateList();
		}
	}

	/**
	 * Returns true when the child back stack had an entry and a pop was requested, false when the
	 * child stack is empty; FragmentManager.popBackStack runs the pop asynchronously.
	 */
	public boolean popBackStack() {
		boolean returnValue = true;
		if (getChildFragmentManager().getBackStackEntryCount() >= 1) {
			getChildFragmentManager().popBackStack();
		}
		else {
			returnValue = false;
		}
		return returnValue;
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getChildFragmentManager().popBackStack();
    }


	public void onResume() {
		super.onResume();
		updateButtons();

	}


	public void onStart() {
		super.onStart();

		if(getActivity() instanceof AddAutoActivity) {
		}
	}

	/**
	 * Like clearFragments and addFragment below, this calls updateButtons after the base change,
	 * so the add buttons follow the new top fragment.
	 */
	public void setMenuFragment(Fragment f) {
		super.setMenuFragment(f);
		updateButtons();
	}

	public void clearFragments() {
		super.clearFragments();
		updateButtons();
	}

	public void addFragment(Fragment prevFragment, Fragment newFragment) {
		super.addFragment(prevFragment, newFragment);
		updateButtons();
	}

	public boolean isInActionMode() {
		return false;
	}

	public int getNumberOfSelectionsInActionMode() {
		return 0;
	}

	public void deleteButtonPushed() {

	}

	public void setLoadingListener(LoadingListener loadingListener) {

	}

	public void willBecomeActive() {

	}

	public void willBecomeInactive() {

	}

	public void setAddTabListener(AddAutoActivity.AddTabListener addTabListener) {

	}

	public void activityAddedSearchResults(List<CoreSearchResult> esrList) {

	}

	public void tabDidSearch() {

	}
}
