/*
 * Non-editable item whose save clears the game's front covers and sets its custom-cover flag to
 * false.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

class ClearFrontCoversItem(context: Context, title: String) : EMEditTextNotEditableView<Game>(context, title) {

    override fun saveToCollectible(collectible: Game) {
        collectible.clearFrontCovers()
        collectible.setHasCustomCover(false)
    }
}
