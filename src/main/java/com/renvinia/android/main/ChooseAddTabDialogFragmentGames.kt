/*
 * Fills the games text and icons for the add-method chooser dialog. The left button, with the scan
 * icon, maps to tab index 0, and the right button, with the search icon, maps to tab index 1. The
 * base class receives these values through the overridden properties.
 */
package com.renvinia.android.main

import com.renvinia.R

class ChooseAddTabDialogFragmentGames : ChooseAddTabDialogFragment() {
    override val titleText: String
        get() = "Add Games from CLZ Core"

    override val topText: String
        get() = "Adding games to the app is done by searching\nour CLZ Core central online game database,\neither by barcode or by title."

    override val howToAddText: String
        get() = "How do you want to add games?"

    override val leftButtonText: String
        get() = "by scanning barcodes"

    override val leftButtonImageResourceId: Int
        get() = R.drawable.ic_scan3_96

    override val leftButtonTabIndex: Int
        get() = 0

    override val rightButtonText: String
        get() = "by searching\ngame titles"

    override val rightButtonImageResourceId: Int
        get() = R.drawable.ic_search96

    override val rightButtonTabIndex: Int
        get() = 1

}
