/*
 * Games variant of the missing-barcode search flow: picking a search result pushes a game detail
 * screen without its own Add button, and the floating action button, visible only while that
 * screen is on the stack, submits the barcode. The submission posts the game's title, the barcode
 * and the game ID as a missingbarcode query. On a successful reply the result's ID and media ID
 * are replaced with the values from the response. The result is then stored in
 * MissingBarcodeResult and the activity finishes.
 */
package com.renvinia.android.add;

import android.util.Log;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.AppConstantsGames;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultGames;
import com.renvinia.android.fragment.AddAutoDetailFragment;
import com.renvinia.android.fragment.AddAutoDetailFragmentGames;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.ContextUtils;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.QueryExecutor;
import com.renvinia.android.util.VTDHelp;
import com.renvinia.android.util.XMLQueryBuilder;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

public class SearchMissingBarcodeActivityGames extends SearchMissingBarcodeActivity {
	// dependencies
	@Inject
	private Injector mInjector;
	@Inject
	private AppConstantsGames mAppConstants;
	@Inject
	private Prefs mPrefs;

	private static final String FRAGMENT_TAG_RESULT_DETAILS = "FRAGMENT_TAG_RESULT_DETAILS";

	@Override
	protected void didClickFloatingActionButton() {
		super.didClickFloatingActionButton();

		submitMissingBarcode();
	}

	@Override
	public void onBackStackChanged() {
		super.onBackStackChanged();

		// The button is visible only while the detail fragment is found by its tag and is not
		// being removed, so popping that fragment hides the button.
		AddAutoDetailFragmentGames detailFragment = (AddAutoDetailFragmentGames) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_RESULT_DETAILS);
		mFloatingActionButtonActivityInterface.requestFloatingActionButtonVisible(detailFragment != null && detailFragment.isRemoving() == false);
	}

	@Override
	public void searchFragmentDidPickSearchResult(SearchMissingBarcodeFragment searchMissingBarcodeFragment, CoreSearchResult searchResult) {
		super.searchFragmentDidPickSearchResult(searchMissingBarcodeFragment, searchResult);

		// The picked result must be a CoreSearchResultGames, or the cast on the next line throws.
		// The Add button is hidden because submission goes through the floating action button.
		AddAutoDetailFragment detailFragment = (AddAutoDetailFragmentGames) mInjector.getInstance(AddAutoDetailFragmentGames.class);
		detailFragment.setCoreSearchResult((CoreSearchResultGames) searchResult);
		detailFragment.setHideAddButton(true);
		pushFragment(detailFragment, FRAGMENT_TAG_RESULT_DETAILS);
	}

	@Override
	protected void submitMissingBarcode() {
		super.submitMissingBarcode();

		AddAutoDetailFragment detailFragment = (AddAutoDetailFragmentGames) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_RESULT_DETAILS);
		// With no detail fragment on screen there is no chosen game, and nothing is submitted.
		if (detailFragment != null) {
			CoreSearchResultGames coreSearchResult = (CoreSearchResultGames) detailFragment.getCoreSearchResult();

			doSubmit(coreSearchResult);
		}
	}

	private void doSubmit(final CoreSearchResultGames result) {
		XMLStringBuilder xmlStringBuilder = new XMLStringBuilder();
		xmlStringBuilder.appendWithTagName(result.getTitle(), "title");
		xmlStringBuilder.appendWithTagName(mBarcode, "barcode");
		xmlStringBuilder.appendWithTagName(result.getId(), "gameid");

		String appVersion = com.renvinia.android.util.ContextUtils.threeNumberAppVersionString(SearchMissingBarcodeActivityGames.this);
		XMLQueryBuilder.XMLQueryBuilderVars vars = new XMLQueryBuilder.XMLQueryBuilderVars("missingbarcode", mAppConstants.getConnectUtilAppName(), mPrefs.getClzUserName(),
						mPrefs.getClzPassword(), appVersion, ContextUtils
						.getDeviceSizeForContext(SearchMissingBarcodeActivityGames.this).getXmlString());
		XMLQueryBuilder xmlQueryBuilder = new XMLQueryBuilder(vars);
		xmlQueryBuilder.appendToDataSection(xmlStringBuilder.toString());
		// The loading indicator stays up until the callback, which hides it first whatever the
		// outcome.
		mLoadingListener.showLoading();

		QueryExecutor.executeQuery(this, mAppConstants.getMissingBarcodeURLString(), xmlQueryBuilder.queryString(), QueryExecutor.QueryType.POST, true, new CLZResponse.DefaultParser(), new QueryExecutor.QueryExecutorCallback() {
			@Override
			public void didExecuteQuery(String responseString, CLZResponse clzResponse) {
				mLoadingListener.hideLoading();
				if (clzResponse.isError() == false) {
					BookMark rootBookMark;
					try {
						rootBookMark = VTDHelp.rootBookmarkForXMLString(responseString);
						if (rootBookMark != null) {
							VTDNav vn = VTDHelp.getNavigatorAtBookMark(rootBookMark);
							// The IDs are overwritten only when the reply has data and then game
							// as first children; otherwise the result keeps the values it was
							// submitted with.
							if (vn.toElement(VTDNav.FIRST_CHILD, "data") && vn.toElement(VTDNav.FIRST_CHILD, "game")) {
								result.setId(VTDHelp.textForTag(vn, "clzgameid"));
								result.setMediaId(VTDHelp.textForTag(vn, "clzmediaid"));
							}
						}
					} catch (NavException e) {
						e.printStackTrace();
					}
				}
				Log.d("log", "log");
				// The static slot is set and the activity closes on both success and error, so it
				// always holds the game that was submitted, updated or not.
				MissingBarcodeResult.MISSING_BARCODE_SEARCHRESULT = result;

				finish();
			}
		});
	}
}
