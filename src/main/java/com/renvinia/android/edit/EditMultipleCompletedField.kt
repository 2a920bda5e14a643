package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

/**
 * The switch state is stored directly as the game's completed flag.
 */
class EditMultipleCompletedField internal constructor(context: Context, label: String?) : EMEditSwitchView<Game>(context, label) {
    public override fun saveToCollectible(collectible: Game) {
        collectible.completed = value
    }
}
