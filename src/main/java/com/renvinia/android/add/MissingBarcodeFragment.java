/*
 * Base dialog that lets the user describe an item whose barcode was not found and posts that
 * description to a report URL. Subclasses supply the form fields, decide when Add is allowed,
 * append their data to the XML query and turn the server reply into a search result. Add runs
 * submitData, which shows a progress dialog, posts the query and, on success, hands the parsed
 * result to the listener; Cancel only notifies the listener. The inner auto-complete helper opens
 * a pick-list picker for a lookup field, records picked values in the database and re-checks the
 * Add button.
 */
package com.renvinia.android.add;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.database.Database;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.fragment.ManagePickListDetailFragment;
import com.renvinia.android.fragment.OldProgressDialogFragment;
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment;
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment;
import com.renvinia.android.fragment.SingleLookUpItemPickerFragment;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.picklists.PickListInfoProvider;
import com.renvinia.android.pojo.ManagePickListInfo;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.ContextUtils;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.QueryExecutor;
import com.renvinia.android.util.XMLQueryBuilder;
import com.renvinia.android.view.SingleValueAutoComplete;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

public abstract class MissingBarcodeFragment extends OptionalFullscreenDialogFragment {
	// dependencies
	@Inject private Injector mInjector;
	@Inject private AppConstants mAppConstants;
	@Inject private Prefs mPrefs;
	@Inject private Database mDatabase;
	@Inject private PickListInfoProvider mPickListInfoProvider;

	private static final String FRAGMENT_TAG_PROGRESS = "FRAGMENT_TAG_PROGRESS";
	private static final String FRAGMENT_TAG_VALUEPICKER = "FRAGMENT_TAG_VALUEPICKER";
	private static final String FRAGMENT_TAG_VALUE_DETAIL = "FRAGMENT_TAG_VALUE_DETAIL";

	/**
	 * Set by setBarcode, which also refreshes the barcode-dependent UI through updateUIForBarcode.
	 */
	protected String mBarcode;
	/**
	 * Null until bindViews finds it, which is why updateAddbuttonEnabled checks for null before
	 * enabling it.
	 */
	protected @Nullable Button mAddButton;
	/**
	 * Subclasses can attach this to their input fields so that each edit re-evaluates
	 * canEnableAddButton and updates the Add button.
	 */
	protected TextWatcher mDefaultTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			updateAddbuttonEnabled();
		}
	};
	private @Nullable MissingBarcodeFragmentListener mMissingBarcodeFragmentListener;
	/**
	 * Non-null from the moment a submission starts until its reply arrives; submitData returns
	 * early while it is set, so a second post cannot start.
	 */
	private @Nullable OldProgressDialogFragment mProgressDialogFragment;
	private @Nullable TextView mPleaseNoteTextView;

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	/**
	 * Returning false keeps the dialog open when the user touches outside it.
	 */
	@Override
	protected boolean dismissOnTouchOutside() {
		return false;
	}

	/**
	 * Both dimensions use WRAP_CONTENT, so the dialog sizes itself to the inflated form.
	 */
	@Override
	protected int desiredDialogWidthDP() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	protected int desiredDialogHeightDP() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	protected @Nullable String windowTitle() {
		return null;
	}

	@Override
	protected int getLayoutResourceID() {
		return R.layout.fragment_missing_barcode;
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		// The shared layout holds the buttons and the note; the subclass form layout is inflated
		// into its missingBarcodeContentView frame and attached at once.
		FrameLayout contentViewGroup = (FrameLayout) getViewForID(R.id.missingBarcodeContentView);
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		layoutInflater.inflate(R.layout.fragment_missing_barcode_content, contentViewGroup, true);

		mAddButton = (Button) getViewForID(R.id.addButton);
		mAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitData();
			}
		});

		// Cancel does nothing beyond telling the listener; with no listener set, the tap has no
		// effect.
		Button cancelButton = (Button) getViewForID(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMissingBarcodeFragmentListener != null) {
					mMissingBarcodeFragmentListener.cancelSubmit(MissingBarcodeFragment.this);
				}
			}
		});

		mPleaseNoteTextView = (TextView) getViewForID(R.id.pleaseNoteTextField);
		// The note inserts the app's sync name from AppConstants, in lower case.
		mPleaseNoteTextView.setText("Please note: this information is also used to improve our Core online " + mAppConstants.getConnectSyncAppName().toLowerCase() + " database.");
	}

	public void setBarcode(String barcode) {
		mBarcode = barcode;
		updateUIForBarcode();
	}

	/**
	 * Re-runs both updates when the dialog becomes visible, because setBarcode and text edits can
	 * happen before the views exist.
	 */
	@Override
	public void onResume() {
		super.onResume();

		updateAddbuttonEnabled();
		updateUIForBarcode();
	}

	public void setMissingBarcodeFragmentListener(@Nullable MissingBarcodeFragmentListener listener) {
		mMissingBarcodeFragmentListener = listener;
	}

	private void submitData() {
		// Ignores taps while an earlier submission is still waiting for its reply.
		if (mProgressDialogFragment != null) {
			return;
		}
		String appVersion = ContextUtils.threeNumberAppVersionString(getContext());
		// The query header carries the subclass action name, the app name, the stored user
		// credentials, a three-part app version and the device size string.
		XMLQueryBuilder.XMLQueryBuilderVars vars = new XMLQueryBuilder.XMLQueryBuilderVars(getXMLActionString(), mAppConstants.getConnectUtilAppName(), mPrefs.getClzUserName(), mPrefs.getClzPassword(), appVersion, ContextUtils.getDeviceSizeForContext(getContext()).getXmlString());
		XMLQueryBuilder xmlQueryBuilder = new XMLQueryBuilder(vars);
		// The subclass adds its form fields to the query body here.
		appendCollectibleData(xmlQueryBuilder);

		mProgressDialogFragment = OldProgressDialogFragment.newInstance(null, "Submitting data...");
		mProgressDialogFragment.show(getActivity().getSupportFragmentManager(), FRAGMENT_TAG_PROGRESS);

		// POSTs to the subclass report URL; the callback dismisses and clears the progress dialog
		// on both success and error, so Add can submit again afterwards.
		QueryExecutor.executeQuery(getContext(), getMissingBarcodeReportURLString(), xmlQueryBuilder.queryString(), QueryExecutor.QueryType.POST, true, new CLZResponse.DefaultParser(), new QueryExecutor.QueryExecutorCallback() {
			@Override
			public void didExecuteQuery(String responseString, CLZResponse clzResponse) {
				if (clzResponse.isError() == false) {
					// The subclass parses the raw response XML; the result is marked selected
					// before the listener receives it.
					CoreSearchResult coreSearchResult = generateCoreSearchResultWithResponseXML(responseString);
					coreSearchResult.setIsSelected(true);

					if (mMissingBarcodeFragmentListener != null) {
						mMissingBarcodeFragmentListener.didSuccessfullySubmit(MissingBarcodeFragment.this, coreSearchResult);
					}
				} else {
					// On error the server's message is shown in a child dialog, and the form stays
					// open for another try.
					ThreeButtonDialogFragment.newInstance("Error", clzResponse.getResponseMessage()).show(getChildFragmentManager());
				}

				mProgressDialogFragment.dismiss();
				mProgressDialogFragment = null;
			}
		});
	}

	/**
	 * Does nothing before bindViews has found the button.
	 */
	protected void updateAddbuttonEnabled() {
		if (mAddButton != null) {
			mAddButton.setEnabled(canEnableAddButton());
		}
	}

	/**
	 * Its result directly sets the Add button's enabled state.
	 */
	abstract protected boolean canEnableAddButton();

	abstract protected void appendCollectibleData(XMLQueryBuilder xmlQueryBuilder);

	abstract protected String getXMLActionString();

	abstract protected String getMissingBarcodeReportURLString();

	abstract protected CoreSearchResult generateCoreSearchResultWithResponseXML(String responseString);

	abstract protected void updateUIForBarcode();

	public interface MissingBarcodeFragmentListener {
		void didSuccessfullySubmit(MissingBarcodeFragment missingBarcodeFragment, CoreSearchResult coreSearchResult);

		void cancelSubmit(MissingBarcodeFragment missingBarcodeFragment);
	}

	/**
	 * Non-static, so it uses the enclosing fragment's injected pick-list provider, database and
	 * injector. Each instance serves one lookup class and drives a picker for one auto-complete
	 * field.
	 */
	class SingleValueAutoCompleteImpl implements SingleValueAutoComplete.SingleValueAutoCompleteListener {

		private Class<? extends LookUpItem> mLookupItemClass;

		SingleValueAutoCompleteImpl(Class<? extends LookUpItem> lookUpItemClass) {
			mLookupItemClass = lookUpItemClass;
		}

		@Override
		public void editSelected(SingleValueAutoComplete singleValueAutoComplete) {

		}

		@Override
		public void onClick(final SingleValueAutoComplete singleValueAutoComplete) {
			// The pick-list metadata for the lookup class supplies both the picker and, later, the
			// detail fragment class.
			ManagePickListInfo info = mPickListInfoProvider.getPickListInfoForClass(mLookupItemClass);

			// Only the field's current value, if any, is passed as the existing selection; an
			// empty field passes an empty list.
			List<String> values = new ArrayList<>();
			String oldValue = singleValueAutoComplete.getValue();
			if (oldValue != null) {
				values.add(oldValue);
			}
			final SingleLookUpItemPickerFragment fragment = info.newSingleValueLookUpItemPickerFragment();
			fragment.setExistingValues(values);
			fragment.setValueTitle(singleValueAutoComplete.getValueTitle());

			final ManagePickListInfo fInfo = info;
			fragment.setListener(new SingleLookUpItemPickerFragment.Listener() {
				@Override
				public void didPickValue(SingleLookUpItemPickerFragment lookupItemPickerFragment, String value) {
					lookupItemPickerFragment.dismissKeyboardFromDialog();

					singleValueAutoComplete.setValue(value);
					mDatabase.getOrInsertLookUpItem(mLookupItemClass, value);

					lookupItemPickerFragment.dismiss();
					updateAddbuttonEnabled();
				}

				@Override
				public void addButtonPushed(final SingleLookUpItemPickerFragment f) {
					final ManagePickListDetailFragment detailFragment = mInjector.getInstance(fInfo.getDetailFragmentClass());
					detailFragment.setQueryString(f.getQuery());
					detailFragment.setManagePickListInfo(fInfo);
					detailFragment.setHideWarning(true);
					detailFragment.setManagePickListDetailFragmentListener(new ManagePickListDetailFragment.ManagePickListDetailFragmentListener() {
						@Override
						public void requestClose(ManagePickListDetailFragment managePickListDetailFragment) {
							managePickListDetailFragment.dismiss();

							LookUpItem lookUpItem = managePickListDetailFragment.getLookUpItem();
							if (lookUpItem != null) {
								f.setScrollToItem(lookUpItem.getDisplayName());
							}

							mDatabase.getLookupItems(mLookupItemClass, f);
						}
					});
					detailFragment.setOnDismissListener(new RoboORMSherlockDialogFragment.OnDismissListener() {
						@Override
						public void dialogDidDismiss(RoboORMSherlockDialogFragment dialogFragment) {
							LookUpItem lookUpItem = detailFragment.getLookUpItem();
							if (lookUpItem != null) {
								if (detailFragment.didChange()) {
									fragment.getListener().didPickValue(fragment, lookUpItem.getDisplayName());
								}
							}
						}
					});
					detailFragment.show(getChildFragmentManager(), FRAGMENT_TAG_VALUE_DETAIL);
				}
			});

			// The picker's list is loaded from the database for this lookup class before the
			// picker is shown.
			mDatabase.getLookupItems(mLookupItemClass, fragment);

			fragment.show(getChildFragmentManager(), FRAGMENT_TAG_VALUEPICKER);
		}
	}
}
