package com.renvinia.android.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.renvinia.android.AppConstants;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.ClzId;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.ShowSafelyKt;
import com.renvinia.android.database.Database;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.fragment.DeterminateProgressDialogFragment;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.search.CoreSearchParameters;
import com.renvinia.android.search.CoreSearchParametersBase;
import com.renvinia.android.search.CoreUpdateSettings;
import com.renvinia.android.util.QueryExecutor;
import com.renvinia.android.util.VTDHelp;
import com.ximpleware.BookMark;
import com.ximpleware.VTDNav;

import java.util.ArrayList;
import java.util.List;

import gnu.trove.list.TIntList;

/**
 * Headless fragment that fetches the Core details of the given collectibles in one batch request
 * and applies them (and, if wanted, the covers) to every local collectible each detail matches.
 */
public abstract class UpdateFromCoreFragment extends Fragment
{
	private static final String FRAGMENT_TAG_PROGRESS = "FRAGMENT_TAG_UPDATE_FROM_CORE_PROGRESS";

	public interface Listener
	{
		void updateFromCoreDidEnd(UpdateFromCoreFragment fragment);
	}

	public abstract String getCollectibleInfoXmlTagName();

	public abstract String getCollectibleDetailXmlTagName();

	public abstract List<Collectible> getCollectiblesForDetailBookMark(BookMark detailBookMark);

	public abstract Collectible.UpdateImageSettings getUpdateCoverSettings();

	public abstract List<? extends ClzId> getClzIdsForCollectibleIds(TIntList collectibleIds);

	public abstract CoreSearchParameters getSearchParametersForClzIds(List<ClzId> clzIds, CoreSearchParametersBase baseParameters);

	/**
	 * The ids of clzIds that the reply has no detail for.
	 */
	public abstract List<ClzId> filterOutResultsFrom(List<ClzId> clzIds, BookMark rootBookMark);

	public abstract CoreUpdateSettings getCoreUpdateSettings(Collectible.UpdateFromCoreType updateFromCoreType, boolean updateCovers);

	public boolean shouldUpdateCovers()
	{
		return false;
	}

	public void updateCollectibles(TIntList collectibleIds)
	{
		// Kept when the screen is recreated, so the update ends on the screen shown then.
		setRetainInstance(true);
		final Context context = requireContext().getApplicationContext();
		final CLZApplication application = CLZApplication.Companion.getInstance();
		final List<ClzId> clzIds = new ArrayList<>(getClzIdsForCollectibleIds(collectibleIds));
		final DeterminateProgressDialogFragment progress = DeterminateProgressDialogFragment.newInstance("Update from Core", null, "Downloading data from Core...", clzIds.size(), false);
		ShowSafelyKt.showSafely(progress, getParentFragmentManager(), FRAGMENT_TAG_PROGRESS);

		final CoreSearchParameters parameters = getSearchParametersForClzIds(clzIds, new CoreSearchParametersBase(context, application.getIapHelper(), application.getPrefs()));
		QueryExecutor.executeQuery(context, parameters.getSearchUrlString(), parameters.getXmlQueryString(), QueryExecutor.QueryType.POST, true, new CoreSearch.CoreSearchResponseParser(), (responseString, response) -> {
			if (response.isError()) {
				finish(QueryExecutor.getNewGenericErrorDialogForResponse(response));
				return;
			}
			progress.setMessage("Updating...");
			Handler handler = new Handler(Looper.getMainLooper());
			new Thread(() -> {
				BookMark rootBookMark = VTDHelp.rootBookmarkForXMLString(responseString);
				int notFound = rootBookMark == null ? clzIds.size() : filterOutResultsFrom(clzIds, rootBookMark).size();
				int updated = rootBookMark == null ? 0 : applyDetails(context, application, parameters, rootBookMark, progress, handler);

				AppConstants appConstants = application.getAppConstants();
				String message = updated + " " + (updated == 1 ? appConstants.getCollectibleName() : appConstants.getCollectibleNamePlural()) + " updated from Core.";
				if (notFound > 0) {
					message += "\n" + notFound + " could not be found in Core.";
				}
				String finalMessage = message;
				handler.post(() -> finish(ThreeButtonDialogFragment.newInstance("Update from Core", finalMessage)));
			}).start();
		});
	}

	/**
	 * Returns the number of collectibles updated.
	 */
	private int applyDetails(Context context, CLZApplication application, CoreSearchParameters parameters, BookMark rootBookMark, DeterminateProgressDialogFragment progress, Handler handler)
	{
		Database database = application.getDatabase();
		CoreUpdateSettings updateSettings = getCoreUpdateSettings(Collectible.UpdateFromCoreType.UPDATE_FROM_CORE, shouldUpdateCovers());
		int updated = 0;
		int details = 0;

		VTDNav nav = VTDHelp.getNavigatorAtBookMark(rootBookMark);
		if (VTDHelp.toFC(nav, getCollectibleDetailXmlTagName())) {
			do {
				BookMark detailBookMark = new BookMark(nav);
				List<Collectible> collectibles = getCollectiblesForDetailBookMark(detailBookMark);
				VTDHelp.toFC(VTDHelp.getNavigatorAtBookMark(detailBookMark), getCollectibleInfoXmlTagName());
				BookMark infoBookMark = new BookMark(nav);
				for (Collectible collectible : collectibles) {
					collectible.updateDataWithCollectibleInfoXml(context, infoBookMark, updateSettings, parameters, application.getPrefs(), application.getFilePathHelper());
					if (shouldUpdateCovers()) {
						collectible.updateCoversWithCollectibleInfoXml(infoBookMark, getUpdateCoverSettings(), application.getPrefs(), application.getFilePathHelper());
					}
					collectible.setDirty(true);
					database.saveCollectibleChanges(collectible, true, true);
					updated++;
				}
				int progressValue = ++details;
				handler.post(() -> progress.setProgress(progressValue));
				VTDHelp.getNavigatorAtBookMark(detailBookMark);
			} while (VTDHelp.toNextSibling(nav));
		}
		return updated;
	}

	private void finish(DialogFragment resultDialog)
	{
		// Once the screen is left, the updated collectibles are saved and nothing is left to show.
		if (!isAdded()) {
			return;
		}
		// After recreation the progress on screen is a restored copy, so it is found by its tag.
		DialogFragment progress = (DialogFragment) getParentFragmentManager().findFragmentByTag(FRAGMENT_TAG_PROGRESS);
		if (progress != null) {
			progress.dismissAllowingStateLoss();
		}
		ShowSafelyKt.showSafely(resultDialog, getParentFragmentManager(), null);
		((Listener) requireActivity()).updateFromCoreDidEnd(this);
	}
}
