/*
 * Shows a game's detail page and handles links tapped in its web view. Two in-template links
 * become edits of the shown game. Edit rating opens a rating dialog and keeps the game in
 * gameToEdit until the dialog's listener saves or cancels. Change completed flips the flag at
 * once. Both edits mark the game dirty, save it through GameDatabase, refresh the page and notify
 * mListener.
 */
package com.renvinia.android.fragment

import android.os.Bundle
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.entity.Game
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.main.ChangeRatingDialogFragment
import com.renvinia.android.view.DetailWebView

class CollectibleDetailFragmentGames : CollectibleDetailFragment() {

    private lateinit var database: GameDatabase
    private lateinit var iapHelper: IapHelperGames
    /**
     * Set only while a rating dialog is open. Both listener callbacks clear it.
     */
    var gameToEdit: Game? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so both fields are already set if anything reached from
        // the base onCreate uses them.
        database = CLZApplicationGames.getInstance().database
        iapHelper = CLZApplicationGames.getInstance().iapHelper
        super.onCreate(savedInstanceState)
    }

    /**
     * The base handler gets the first chance. After it come the price and redirect hosts, then the
     * two edit links, and finally any other URL is opened. The method returns false only when a
     * completed-toggle link arrives and the collectible is not a Game.
     */
    override fun handleLinkUrl(detailWebView: DetailWebView, url: String): Boolean {
        if (super.handleLinkUrl(detailWebView, url)) {
            return true
        }
        if (url.contains("pricecharting.com")) {
            openURL(url)
            return true
        } else if (url.contains("redir.renvinia.net")) {
            openURL(url)
            return true
        }

        if (url.contains("://editrating.html")) {
            // Without the license the link is still consumed, returning true, so it is never
            // opened as a URL.
            if (iapHelper.license.canDoBasicAppStuff()) {
                val game = detailWebView.collectible as? Game ?: return true
                val fragment = ChangeRatingDialogFragment()
                fragment.setInitialRating(game.myRating)
                fragment.setListener(changeRatingDialogFragmentListener)
                fragment.show(childFragmentManager, "FRAGMENT_TAG_CHANGE_RATING")
                gameToEdit = game //so we can edit in database when we get call back from dialog
            }
            return true
        } else if (url.contains("://changecompleted.html")) {
            if (iapHelper.license.canDoBasicAppStuff()) {
                val game = detailWebView.collectible as? Game ?: return false
                // The flag is toggled in memory first. It is then marked dirty so that the save
                // writes it.
                game.completed = !game.completed

                game.isDirty = true
                database.saveCollectibleChanges(game, true, true)
                refresh()
                mListener?.collectibleInTemplateEdited(this)
            }
            return true
        }
        openURL(url)
        return true
    }

    private val changeRatingDialogFragmentListener = object : ChangeRatingDialogFragment.ChangeRatingDialogFragmentListener {
        override fun saveChangeRating(
            changeRatingDialogFragment: ChangeRatingDialogFragment,
            rating: Int
        ) {
            // gameToEdit is cleared before saving, so a repeated callback finds null and changes
            // nothing.
            val game = gameToEdit ?: return
            gameToEdit = null

            game.myRating = rating
            game.isDirty = true
            database.saveCollectibleChanges(game, true, true)
            refresh()
            mListener?.collectibleInTemplateEdited(this@CollectibleDetailFragmentGames)
        }

        override fun cancelChangeRatingDialogFragment(
            changeRatingDialogFragment: ChangeRatingDialogFragment
        ) {
            gameToEdit = null
        }
    }
}
