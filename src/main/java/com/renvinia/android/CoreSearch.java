package com.renvinia.android;

import com.renvinia.android.search.CoreSearchParameters;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.QueryExecutor;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * One queued Core search (a scanned barcode, a title) with its parameters, its state and the
 * results it found; the results and the reply are kept when the queue is saved.
 */
public abstract class CoreSearch implements Externalizable {
	private static final long serialVersionUID = 1L;
	private static final int SERIALIZED_VERSION = 1;

	private List<CoreSearchResult> mCoreSearchResults = new ArrayList<>();
	private String mResultXml;
	private transient boolean mIsSearching = false;
	private transient CoreSearchParameters mCoreSearchParameters;

	public interface CoreSearchListener {
		void coreSearchDidStart(CoreSearch coreSearch);

		void coreSearchDidEnd(CoreSearch coreSearch, CLZResponse response);
	}

	/**
	 * Parser for the replies to Core searches.
	 */
	public static class CoreSearchResponseParser extends CLZResponse.DefaultParser {
	}

	public boolean isDetailSearch() {
		return false;
	}

	public boolean canSubmit() {
		return false;
	}

	public List<CoreSearchResult> getCoreSearchResults() {
		return mCoreSearchResults;
	}

	public void setCoreSearchResults(List<CoreSearchResult> coreSearchResults) {
		mCoreSearchResults = coreSearchResults;
	}

	/**
	 * The first result, or null when nothing was found.
	 */
	public CoreSearchResult getSearchResult() {
		return mCoreSearchResults.isEmpty() ? null : mCoreSearchResults.get(0);
	}

	public CoreSearchResult getFirstCheckedSearchResult() {
		for (CoreSearchResult result : mCoreSearchResults) {
			if (result.isSelected()) {
				return result;
			}
		}
		return null;
	}

	public List<CoreSearchResult> getCheckedSearchResults() {
		List<CoreSearchResult> checked = new ArrayList<>();
		for (CoreSearchResult result : mCoreSearchResults) {
			if (result.isSelected()) {
				checked.add(result);
			}
		}
		return checked;
	}

	public boolean isSearching() {
		return mIsSearching;
	}

	public void setSearching(boolean searching) {
		mIsSearching = searching;
	}

	public String getResultXml() {
		return mResultXml;
	}

	public void setResultXml(String resultXml) {
		mResultXml = resultXml;
	}

	public CoreSearchParameters getCoreSearchParameters() {
		return mCoreSearchParameters;
	}

	public void setCoreSearchParameters(CoreSearchParameters coreSearchParameters) {
		mCoreSearchParameters = coreSearchParameters;
	}

	/**
	 * Sends the search with its parameters to Core and tells the listener, on the main thread, when
	 * it starts and when the reply is in; the results of a good reply are stored on the search.
	 */
	public void startSearchingInBackground(final CoreSearchListener listener) {
		final CoreSearchParameters parameters = mCoreSearchParameters;
		mIsSearching = true;
		listener.coreSearchDidStart(this);
		QueryExecutor.executeQuery(CLZApplication.Companion.getInstance(), parameters.getSearchUrlString(), parameters.getXmlQueryString(),
				QueryExecutor.QueryType.POST, true, new CoreSearchResponseParser(), (responseString, response) -> {
					mIsSearching = false;
					if (!response.isError()) {
						mCoreSearchResults = parameters.parseSearchResultsFromXml(responseString == null ? "" : responseString);
						mResultXml = responseString;
					}
					listener.coreSearchDidEnd(this, response);
				});
	}

	/**
	 * Drops the kept reply; the results stay.
	 */
	public void freeMemory() {
		mResultXml = null;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(SERIALIZED_VERSION);
		out.writeObject(mCoreSearchResults);
		out.writeObject(mResultXml);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readInt();
		mCoreSearchResults = (List<CoreSearchResult>) in.readObject();
		mResultXml = (String) in.readObject();
	}
}
