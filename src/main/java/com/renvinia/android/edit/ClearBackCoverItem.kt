/*
 * Non-editable item whose save clears the game's back cover and resets its custom-back-cover flag
 * to false.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

class ClearBackCoverItem(context: Context, title: String) : EMEditTextNotEditableView<Game>(context, title) {

    override fun saveToCollectible(collectible: Game) {
        collectible.clearBackCover()
        collectible.setHasCustomBackCover(false)
    }
}
