/*
 * Immutable pair of title and barcode, fixed by the constructor without null checks and exposed
 * only through getters.
 */
package com.renvinia.android.edit;

public class EditPrefillValuesGames extends EditPrefillValues {

    private final String mTitle;
    private final String mBarcode;

    public EditPrefillValuesGames(String title, String barcode) {
        mTitle = title;
        mBarcode = barcode;
    }

    public String getBarcode() {
        return mBarcode;
    }

    public String getTitle() {
        return mTitle;
    }
}
