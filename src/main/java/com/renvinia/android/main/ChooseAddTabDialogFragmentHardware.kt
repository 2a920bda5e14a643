/*
 * Fills the hardware text and icons for the add-method chooser dialog. The left scan button maps
 * to tab index 0 and the right search button to tab index 1. Only the wording differs from the
 * games variant; the icons and indexes are the same.
 */
package com.renvinia.android.main

import com.renvinia.R

class ChooseAddTabDialogFragmentHardware : ChooseAddTabDialogFragment() {
    override val titleText: String
        get() = "Add Hardware from CLZ Core"

    /**
     * The newline characters set the line breaks in the shown text.
     */
    override val topText: String
        get() = "Adding hardware to the app is done by searching\nour CLZ Core central online hardware database,\neither by barcode or by title."

    override val howToAddText: String
        get() = "How do you want to add hardware?"

    override val leftButtonText: String
        get() = "by scanning barcodes"

    override val leftButtonImageResourceId: Int
        get() = R.drawable.ic_scan3_96

    override val leftButtonTabIndex: Int
        get() = 0

    override val rightButtonText: String
        get() = "by searching hardware title"

    override val rightButtonImageResourceId: Int
        get() = R.drawable.ic_search96

    override val rightButtonTabIndex: Int
        get() = 1

}
