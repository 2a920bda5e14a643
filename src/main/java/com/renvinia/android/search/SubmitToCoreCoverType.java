package com.renvinia.android.search;

/**
 * Which cover of a submitted game an upload carries, with its name in the upload query.
 */
public enum SubmitToCoreCoverType {
	FRONT("front"),
	BACK("back");

	private final String mXmlName;

	SubmitToCoreCoverType(String xmlName) {
		mXmlName = xmlName;
	}

	public String getXmlName() {
		return mXmlName;
	}
}
