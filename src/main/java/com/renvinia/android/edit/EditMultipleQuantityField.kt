package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

/**
 * Number field whose entered value is written into the game's quantity.
 */
class EditMultipleQuantityField internal constructor(context: Context, label: String?) : EMEditNumberField<Game>(context, label) {
    public override fun saveToCollectible(collectible: Game) {
        collectible.quantity = value
    }
}
