/*
 * Base search screen for the add-auto flow. It inflates the search layout and keeps a
 * database-limit banner with an unlock link up to date. It also passes search start and end
 * callbacks to the parent tab fragment's loading screen. The banner is refreshed after the
 * activity is created, on every resume, and whenever an EventBus DidRefreshDBLimitEvent arrives.
 * Bus registration in onCreate is paired with unregistration in onDestroy. Subclasses supply the
 * searches, barcode support and low-memory cleanup.
 */
package com.renvinia.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.AppPermissionsManager;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.database.Database;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.iap.IAPActivity;
import com.renvinia.android.util.CLZResponse;
import com.google.inject.Inject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import roboguice.inject.InjectView;

@Deprecated
public abstract class AddAutoSearchFragment extends AddAutoFragment implements CoreSearch.CoreSearchListener {
	private static final String LOG = AddAutoSearchFragment.class.getSimpleName();


	@Inject private Database mDatabase;
	@Inject private AppConstants mAppConstants;
	@Inject private AppPermissionsManager mAppPermissionsManager;
	@InjectView(tag = "addauto_dblimitview") private LinearLayout mDatabaseLimitView;
	@InjectView(tag = "addauto_dblimittextview") private TextView mDatabaseLimitTextView;
	@InjectView(tag = "addauto_dblimitlink") private TextView mDatabaseLimitLink;


	private EventBus mBus = EventBus.getDefault();

	public abstract boolean supportsBarcodeScanning();
	/**
	 * This method will be called from the individual types when the AddAutoSearchFragment has a low memory event.
	 * The actual type should null out references and free up memory
	 */
	public abstract void onLowMemoryForcedImplementation();

	public abstract List<CoreSearch> getCoreSearches();


	/**
	 * Subclasses call this as a search is added; the banner is hidden whatever the argument is.
	 */
	protected void addCoreSearch(CoreSearch search) {
		// hide the database limit message once a search starts
		mDatabaseLimitView.setVisibility(View.GONE);
	}

	public void onDestroy() {
		super.onDestroy();
		mBus.unregister(this);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBus.register(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);


		return inflater.inflate(R.layout.fragment_addauto_search, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		refreshDBLimitCell();

	}

	public void onResume() {
		super.onResume();
		refreshDBLimitCell();

	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}
	/**
	 * Count of searches started minus searches ended, kept by the two callbacks below.
	 */
	private int mNumberOfLoadingElements = 0;

	@Override
	public void coreSearchDidStart(CoreSearch coreSearch) {
		++mNumberOfLoadingElements;

		// getParentTabFragment can return null here, so each callback checks it before touching
		// the loading screen.
		if(getParentTabFragment() != null) {
			getParentTabFragment().showLoadingScreen();
		}

	}

	@Override
	public void coreSearchDidEnd(final CoreSearch coreSearch, CLZResponse result) {
		--mNumberOfLoadingElements;

		if(getParentTabFragment() != null) {
			getParentTabFragment().hideLoadingScreen();
		}


	}



	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The system low-memory signal goes to the subclass hook after the framework's own
		// handling.
		onLowMemoryForcedImplementation();
	}





	/**
	 * EventBus delivers this only while the fragment is registered, which is between onCreate and
	 * onDestroy.
	 */
	@Subscribe
	public void onEvent(AppPermissionsManager.DidRefreshDBLimitEvent event) {
		refreshDBLimitCell();
	}
	/**
	 * Shows the banner only when the limit is not -1 and no search has run; otherwise it is
	 * hidden. Example: a limit of 100 with 37 collectibles stored reads "... limited to 100 ...
	 * (63 left)".
	 */
	private void refreshDBLimitCell() {

		// The injected views may not be bound yet, in which case the whole refresh is skipped.
		if(mDatabaseLimitView != null) {
			boolean didSearch = false;

			// Only an AddAutoActivity host is asked whether a search already ran; any other host
			// counts as not searched.
			if(getActivity() instanceof AddAutoActivity) {
				didSearch = getParentTabFragment().didSearch();
			}


			int dbLimit = mAppPermissionsManager.getCurrentDatabaseLimit();
			// The total is narrowed to int so it can be subtracted from the limit in the message.
			int total = (int) mDatabase.getTotalNumberOfCollectibles();
			if(dbLimit != -1 && !didSearch) {
				mDatabaseLimitTextView.setText("This " + mAppConstants.getAppPrettyName() + " app is limited to " + dbLimit + " " + mAppConstants.getCollectibleNamePlural().toLowerCase() + " (" + (dbLimit - total) + " left)");
				final String increaseString = "Unlock Full App (no limits)";
				SpannableString spannable = new SpannableString(increaseString);

				// Tapping the link opens the in-app purchase screen.
				ClickableSpan span = new ClickableSpan() {
					@Override
					public void onClick(View view)
					{
						startActivity(new Intent(getActivity(), IAPActivity.class));
					}
				};

				// The span covers the whole link text; the LinkMovementMethod set below is what
				// makes the TextView pass taps to the span.
				spannable.setSpan(span, 0, increaseString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				mDatabaseLimitLink.setText(spannable);

				mDatabaseLimitLink.setMovementMethod(LinkMovementMethod.getInstance());

				if (getParentTabFragment().didSearch()) {
					mDatabaseLimitView.setVisibility(View.GONE);
				}

			}
			else {
				mDatabaseLimitView.setVisibility(View.GONE);
			}

		}



	}

	/**
	 * Null-checked so the call does nothing when the view is not bound.
	 */
	protected void hideDatabaseLimitView() {
		if(mDatabaseLimitView != null) {
			mDatabaseLimitView.setVisibility(View.GONE);
		}
	}

}
