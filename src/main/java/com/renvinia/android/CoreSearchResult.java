package com.renvinia.android;

import com.renvinia.android.database.Database;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.VTDHelp;
import com.ximpleware.VTDNav;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.ListUtils;

/**
 * One hit of a Core search: its selection state, covers, editions (sub results) and, once the
 * details are loaded, the Core detail reply.
 */
public abstract class CoreSearchResult extends CoreSearchResultBase implements Externalizable {
	private static final long serialVersionUID = 1L;
	private static final int SERIALIZED_VERSION = 1;

	private String mOverrideBarcode;
	private String mThumbURLString;
	private String mCoverLargeUrl;
	private boolean mSelected;
	private boolean mHasChildren;
	private List<CoreSearchResult> mSubResults = new ArrayList<>();
	private CoreSearchResult mParentSearchResult;
	private String mResultXML;
	private boolean mIsLoaded;
	private transient VTDNav mXmlNav;
	private transient DBStatus mExists;

	/**
	 * Whether a copy of the result is in the database, as last looked up.
	 */
	public enum DBStatus {
		EXISTS,
		NOT_EXISTS
	}

	public abstract void setOverrideBarcodeWithSearch(CoreSearch search);

	public abstract String getXMLListTagName();

	public abstract String getXMLCollectibleTagName();

	public abstract String getPrimaryDetailsString();

	public abstract String getSecondaryDetailsString();

	public abstract String getAddAutoProgressString();

	public abstract void updateAfterDetailSearch();

	public void setOverrideBarcodeWithSearch(String barcode) {
		mOverrideBarcode = barcode;
	}

	/**
	 * Hook for the fields that every kind of collectible takes from its search result.
	 */
	public void postProcessCollectible(Collectible collectible, FilePathHelper filePathHelper) {
	}

	@Override
	protected void didLoadDetailXml(String resultXml) {
		setResultXML(resultXml);
		setIsLoaded(true);
		updateAfterDetailSearch();
	}

	/**
	 * The collection status shown for copies of this result already in the database (null when
	 * there are none).
	 */
	public CollectionStatus getExistsStatus(Database database, boolean forceMedia, String collectionHash) {
		CollectionStatus shown = null;
		for (CollectionStatus status : database.getExistingCollectibleIds(this, forceMedia, collectionHash).getCollectionStatuses()) {
			if (shown == null || status.getSortOrderForExistDisplay() < shown.getSortOrderForExistDisplay()) {
				shown = status;
			}
		}
		return shown;
	}

	/**
	 * Null until looked up.
	 */
	public DBStatus getExists() {
		return mExists;
	}

	public void setExists(DBStatus exists) {
		mExists = exists;
	}

	public String getOverrideBarcode() {
		return mOverrideBarcode;
	}

	public void setOverrideBarcode(String overrideBarcode) {
		mOverrideBarcode = overrideBarcode;
	}

	public String getThumbURLString() {
		return mThumbURLString;
	}

	public void setThumbURLString(String thumbURLString) {
		mThumbURLString = thumbURLString;
	}

	public String getCoverLargeUrl() {
		return mCoverLargeUrl;
	}

	public void setCoverLargeUrl(String coverLargeUrl) {
		mCoverLargeUrl = coverLargeUrl;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public void setIsSelected(boolean selected) {
		mSelected = selected;
	}

	public boolean hasChildren() {
		return mHasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		mHasChildren = hasChildren;
	}

	public List<CoreSearchResult> getSubResults() {
		return mSubResults;
	}

	public int getNumberOfSubResults() {
		return mSubResults == null ? 0 : mSubResults.size();
	}

	/**
	 * The result whose sub results hold this one, or null for a result of its own.
	 */
	public CoreSearchResult getParentSearchResult() {
		return mParentSearchResult;
	}

	/**
	 * A non-empty list makes this a parent result; an empty one leaves {@link #hasChildren()} as is.
	 */
	@SuppressWarnings("unchecked")
	public void setSubResults(List<? extends CoreSearchResult> subResults) {
		mSubResults = (List<CoreSearchResult>) subResults;
		if (subResults != null && !subResults.isEmpty()) {
			mHasChildren = true;
			for (CoreSearchResult subResult : subResults) {
				subResult.mParentSearchResult = this;
			}
		}
	}

	public String getResultXML() {
		return mResultXML;
	}

	public void setResultXML(String resultXML) {
		mResultXML = resultXML;
		mXmlNav = null;
	}

	public boolean isLoaded() {
		return mIsLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		mIsLoaded = isLoaded;
	}

	/**
	 * Navigator over the result XML, at its root; null without a readable result XML.
	 */
	public VTDNav getXmlNav() {
		if (mXmlNav == null) {
			mXmlNav = VTDHelp.navigatorInRootForXMLString(mResultXML);
		}
		return mXmlNav;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(SERIALIZED_VERSION);
		out.writeObject(mOverrideBarcode);
		out.writeObject(mThumbURLString);
		out.writeBoolean(mSelected);
		out.writeBoolean(mHasChildren);
		out.writeObject(mSubResults);
		out.writeObject(mResultXML);
		out.writeBoolean(mIsLoaded);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		in.readInt();
		mOverrideBarcode = (String) in.readObject();
		mThumbURLString = (String) in.readObject();
		mSelected = in.readBoolean();
		mHasChildren = in.readBoolean();
		mSubResults = (List<CoreSearchResult>) in.readObject();
		for (CoreSearchResult subResult : ListUtils.emptyIfNull(mSubResults)) {
			subResult.mParentSearchResult = this;
		}
		mResultXML = (String) in.readObject();
		mIsLoaded = in.readBoolean();
	}
}
