/*
 * Supplies toy wording for the shared after-adding pop-up, using capitalised "Toy" or "Toys" in
 * both the title and the body.
 */
package com.renvinia.android.add

import com.renvinia.android.activity.AfterAddingPopUpDialogFragment

class AfterAddingPopUpDialogFragmentTtl : AfterAddingPopUpDialogFragment() {
    private val viewMyText = "View my Toys"
    private val addMoreCollectiblesText = "Add more Toys"

    override fun getTitleTextForNumCollectibles(numCollectibles : Int) : String {
        val plural = if (numCollectibles == 1) "Toy" else "Toys"
        return "$plural added"
    }

    override fun getTopTextForNumCollectibles(numCollectibles : Int) : String {
        // Only a count of 1 is singular; for example, 2 gives "You've just added 2 Toys to your
        // collection!".
        val plural = if (numCollectibles == 1) "Toy" else "Toys"
        return "You've just added $numCollectibles $plural to your collection!\nWhat do you want to do next?"
    }

    override fun getViewMyText() : String {
        return viewMyText
    }

    override fun getAddMoreCollectiblesText() : String {
        return addMoreCollectiblesText
    }
}
