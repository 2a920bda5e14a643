package com.renvinia.android.add;

import android.content.res.Configuration;
import android.view.View;

import com.renvinia.android.CoreSearchResult;

/**
 * Base of the add tabs whose panes a {@link LayoutManager} places: one for phones, one for
 * tablets (see {@link #determineLayout()}).
 */
public abstract class AddAutoTabFragment extends AddTabFragment {

	public enum Layout {
		PHONE,
		TABLET
	}

	/**
	 * Places the panes of the tab in its view for one layout, and shows a search result's details
	 * there.
	 */
	public abstract static class LayoutManager {
		public abstract int getLayoutResourceId();

		public abstract void onViewCreated(View view);

		public abstract void onViewDestroy();

		public abstract void showDetailsFragment();

		public abstract void loadSearchResultInDetailsFragment(CoreSearchResult searchResult);
	}

	/**
	 * The layout of the hint shown while {@link #shouldShowOnboardingView()} holds.
	 */
	protected abstract int getOnboardingLayoutId();

	@Override
	public int getGetOnboardingLayoutId() {
		return getOnboardingLayoutId();
	}

	/**
	 * The tablet layout on a screen at least 600dp wide at its narrowest, else the phone layout.
	 */
	protected Layout determineLayout() {
		return getResources().getConfiguration().smallestScreenWidthDp >= 600 ? Layout.TABLET : Layout.PHONE;
	}

	protected boolean isInPortraitMode() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
