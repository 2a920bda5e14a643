// Stand-in for the PanesLayout library's class of this name (the library is not served): the members the app calls.
package com.mapsaurus.paneslayout;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A menu fragment and the fragments opened from it, each in a pane of its own, in this fragment's
 * child fragment manager; the delegate decides how many panes show at once. Each fragment opened
 * goes on the back stack, so back closes it.
 */
public class PanesFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {
	private static final String TAG_PANE = "PANE_";

	public interface PaneSizer {
		int getPaneWidth(int index, int visiblePaneCount, int parentWidth);
	}

	/**
	 * Beside other panes the menu pane takes two fifths of the width, the others share the rest.
	 */
	public static class DefaultPaneSizer implements PaneSizer {
		@Override
		public int getPaneWidth(int index, int visiblePaneCount, int parentWidth) {
			if (visiblePaneCount <= 1) {
				return parentWidth;
			}
			int menuWidth = parentWidth * 2 / 5;
			return index == 0 ? menuWidth : (parentWidth - menuWidth) / (visiblePaneCount - 1);
		}
	}

	private FragmentDelegate mPaneDelegate;
	private PaneSizer mPaneSizer = new DefaultPaneSizer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getChildFragmentManager().addOnBackStackChangedListener(this);
	}

	public void setPaneDelegate(FragmentDelegate paneDelegate) {
		mPaneDelegate = paneDelegate;
	}

	public FragmentDelegate getPaneDelegate() {
		return mPaneDelegate;
	}

	public void setPaneSizer(PaneSizer paneSizer) {
		mPaneSizer = paneSizer;
		panesLayoutDidChange();
	}

	private PanesLayout getPanesLayout() {
		return mPaneDelegate == null ? null : mPaneDelegate.getPanesLayout();
	}

	void panesLayoutDidChange() {
		PanesLayout panesLayout = getPanesLayout();
		if (panesLayout != null) {
			panesLayout.setPaneSizer(mPaneSizer);
			panesLayout.setPaneCount(getFragmentCount());
		}
	}

	private Fragment getFragment(int index) {
		return getChildFragmentManager().findFragmentByTag(TAG_PANE + index);
	}

	private int getFragmentCount() {
		int count = 0;
		while (getFragment(count) != null) {
			count++;
		}
		return count;
	}

	public Fragment getMenuFragment() {
		return getFragment(0);
	}

	/**
	 * The last fragment opened, or the menu fragment when none is open.
	 */
	public Fragment getTopFragment() {
		int count = getFragmentCount();
		return count == 0 ? null : getFragment(count - 1);
	}

	public void setMenuFragment(Fragment fragment) {
		clearFragments();
		showInPane(0, fragment);
	}

	public void clearFragments() {
		FragmentManager fragmentManager = getChildFragmentManager();
		fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Fragment menuFragment = getMenuFragment();
		if (menuFragment != null) {
			fragmentManager.beginTransaction().remove(menuFragment).commitNow();
		}
		panesLayoutDidChange();
	}

	/**
	 * Opens the fragment in the pane after the one of prevFragment, closing those past it.
	 */
	public void addFragment(Fragment prevFragment, Fragment newFragment) {
		int index = 0;
		while (getFragment(index) != null && getFragment(index) != prevFragment) {
			index++;
		}
		// Each fragment opened is one back stack entry.
		while (getFragmentCount() > index + 1) {
			if (!getChildFragmentManager().popBackStackImmediate()) {
				break;
			}
		}
		showInPane(getFragmentCount(), newFragment);
	}

	private void showInPane(int index, Fragment fragment) {
		PanesLayout panesLayout = getPanesLayout();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction().add(panesLayout.getPaneId(index), fragment, TAG_PANE + index);
		if (index > 0) {
			transaction.addToBackStack(TAG_PANE + index);
		}
		transaction.commit();
		fragmentManager.executePendingTransactions();
		panesLayoutDidChange();
	}

	/**
	 * Fragments closed by back leave their panes; the last open ones are shown.
	 */
	@Override
	public void onBackStackChanged() {
		panesLayoutDidChange();
	}

	/**
	 * Shows the pane before the first one shown, as back does before closing the top fragment.
	 */
	public void onBackPressed() {
		PanesLayout panesLayout = getPanesLayout();
		if (panesLayout != null) {
			panesLayout.setIndex(panesLayout.getIndex() - 1);
		}
	}
}
