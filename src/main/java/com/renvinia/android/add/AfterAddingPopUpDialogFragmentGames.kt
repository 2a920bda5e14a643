/*
 * Supplies game wording for the shared after-adding pop-up, choosing singular or plural from the
 * number of items added.
 */
package com.renvinia.android.add

import com.renvinia.android.activity.AfterAddingPopUpDialogFragment

class AfterAddingPopUpDialogFragmentGames : AfterAddingPopUpDialogFragment() {
    private val viewMyText = "View my games"
    private val addMoreCollectiblesText = "Add more games"

    override fun getTitleTextForNumCollectibles(numCollectibles : Int) : String {
        // Only a count of exactly 1 is singular: 1 gives "Game added", while 0 or 3 give "Games
        // added".
        val plural = if (numCollectibles == 1) "Game" else "Games"
        return "$plural added"
    }

    override fun getTopTextForNumCollectibles(numCollectibles : Int) : String {
        val plural = if (numCollectibles == 1) "game" else "games"
        return "You've just added $numCollectibles $plural to your collection!\nWhat do you want to do next?"
    }

    override fun getViewMyText() : String {
        return viewMyText
    }

    override fun getAddMoreCollectiblesText() : String {
        return addMoreCollectiblesText
    }
}
