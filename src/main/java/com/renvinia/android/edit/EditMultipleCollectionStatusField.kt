package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

/**
 * Status picker whose selected collection status is written onto the game.
 */
class EditMultipleCollectionStatusField internal constructor(context: Context, label: String?) : EMEditCollectionStatusView<Game>(context, label) {
    public override fun saveToCollectible(collectible: Game) {
        collectible.collectionStatus = value
    }
}
