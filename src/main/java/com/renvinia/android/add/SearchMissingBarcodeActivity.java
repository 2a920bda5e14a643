package com.renvinia.android.add;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.renvinia.CLZUtils;
import com.renvinia.R;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.activity.DialogWhenLargeActivity;

/**
 * Screen for a barcode that Core didn't recognise (the intent's
 * {@link #INTENT_EXTRA_STRING_BARCODE}): its {@link SearchMissingBarcodeFragment} finds the item
 * by title, the subclass shows the result picked, and the floating button submits the barcode for
 * it. The title names the barcode, or the result shown.
 */
public abstract class SearchMissingBarcodeActivity extends DialogWhenLargeActivity implements FragmentManager.OnBackStackChangedListener {
	public static final String INTENT_EXTRA_STRING_BARCODE = "INTENT_EXTRA_STRING_BARCODE";
	private static final String FRAGMENT_TAG_SEARCH = "FRAGMENT_TAG_SEARCH";

	/** Shows or hides the screen's floating button. */
	public interface FloatingActionButtonActivityInterface {
		void requestFloatingActionButtonVisible(boolean visible);
	}

	/** Shows and hides the screen's loading dialog. */
	public interface LoadingListener {
		void showLoading();

		void hideLoading();
	}

	protected String mBarcode;
	protected FloatingActionButtonActivityInterface mFloatingActionButtonActivityInterface;
	protected LoadingListener mLoadingListener;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBarcode = getIntent().getStringExtra(INTENT_EXTRA_STRING_BARCODE);

		CoordinatorLayout root = new CoordinatorLayout(this);
		FrameLayout content = new FrameLayout(this);
		content.setId(R.id.fragmentManagerLayout);
		root.addView(content, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final FloatingActionButton floatingActionButton = new FloatingActionButton(this);
		floatingActionButton.setImageResource(android.R.drawable.ic_menu_upload);
		floatingActionButton.setVisibility(View.GONE);
		floatingActionButton.setOnClickListener(v -> didClickFloatingActionButton());
		CoordinatorLayout.LayoutParams buttonParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.BOTTOM | Gravity.END;
		int margin = CLZUtils.convertDpToPixel(16);
		buttonParams.setMargins(margin, margin, margin, margin);
		root.addView(floatingActionButton, buttonParams);
		setContentView(root);

		mFloatingActionButtonActivityInterface = visible -> floatingActionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		mLoadingListener = new LoadingListener() {
			@Override
			public void showLoading() {
				showIndeterminateLoadingDialog();
			}

			@Override
			public void hideLoading() {
				hideIndeterminateLoadingDialog();
			}
		};

		getSupportFragmentManager().addOnBackStackChangedListener(this);
		if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEARCH) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragmentManagerLayout, new SearchMissingBarcodeFragmentGames(), FRAGMENT_TAG_SEARCH)
					.commit();
		}
		onBackStackChanged();
	}

	@Override
	protected void onDestroy() {
		getSupportFragmentManager().removeOnBackStackChangedListener(this);
		super.onDestroy();
	}

	/**
	 * The button hides at once, so that a second tap can't submit twice.
	 */
	protected void didClickFloatingActionButton() {
		mFloatingActionButtonActivityInterface.requestFloatingActionButtonVisible(false);
	}

	/**
	 * Back at the search, the title names the barcode again.
	 */
	@Override
	public void onBackStackChanged() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			setTitle("Barcode " + mBarcode);
		}
	}

	public void searchFragmentDidPickSearchResult(SearchMissingBarcodeFragment searchMissingBarcodeFragment, CoreSearchResult searchResult) {
		setTitle(searchResult.getPrimaryDetailsString());
	}

	/**
	 * The keyboard goes away while the barcode is submitted.
	 */
	protected void submitMissingBarcode() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Shows the fragment in place of the current one; back returns to that one.
	 */
	protected void pushFragment(Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentManagerLayout, fragment, tag)
				.addToBackStack(tag)
				.commit();
	}
}
