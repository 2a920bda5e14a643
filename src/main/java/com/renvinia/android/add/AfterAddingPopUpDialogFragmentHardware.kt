/*
 * Supplies hardware wording for the shared after-adding pop-up. The title is fixed, and only the
 * body text changes with the count.
 */
package com.renvinia.android.add

import com.renvinia.android.activity.AfterAddingPopUpDialogFragment

class AfterAddingPopUpDialogFragmentHardware : AfterAddingPopUpDialogFragment() {
    private val viewMyText = "View my hardware"
    private val addMoreCollectiblesText = "Add more hardware"

    override fun getTitleTextForNumCollectibles(numCollectibles : Int) : String {
        return "Hardware added"
    }

    override fun getTopTextForNumCollectibles(numCollectibles : Int) : String {
        // One gives "1 hardware item"; any other count, such as 3, gives "3 hardware items".
        val plural = if (numCollectibles == 1) "hardware item" else "hardware items"
        return "You've just added $numCollectibles $plural to your collection!\nWhat do you want to do next?"
    }

    override fun getViewMyText() : String {
        return viewMyText
    }

    override fun getAddMoreCollectiblesText() : String {
        return addMoreCollectiblesText
    }
}
