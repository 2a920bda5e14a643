package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

/**
 * Lookup field whose chosen value becomes the game's edition; the listener goes to the base class.
 */
class EditMultipleEditionField internal constructor(context: Context, label: String?, listener: EditMultipleFragment<Game>.LookUpItemFieldListener) : EMEditLookUpItem<Game>(context, label, listener) {
    public override fun saveToCollectible(collectible: Game) {
        collectible.setEdition(value)
    }
}
