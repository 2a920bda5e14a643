package com.renvinia.android.add;

import com.renvinia.android.CoreSearchResult;

/**
 * Hands the search result that the missing-barcode screen submitted back to the add tab that
 * started it; the tab takes it and sets the field back to null.
 */
public class MissingBarcodeResult {
	public static CoreSearchResult MISSING_BARCODE_SEARCHRESULT;
}
