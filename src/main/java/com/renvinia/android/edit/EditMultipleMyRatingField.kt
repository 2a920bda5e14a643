package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

/**
 * Rating view whose selected rating is written into the game's myRating.
 */
class EditMultipleMyRatingField internal constructor(context: Context, label: String?) : EMEditRatingView<Game>(context, label) {
    public override fun saveToCollectible(collectible: Game) {
        collectible.myRating = value
    }
}
