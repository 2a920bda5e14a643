package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

/**
 * Multi-line text field whose entered value is written into the game's plot.
 */
class EditMultiplePlotField internal constructor(context: Context, label: String?) : EMEditMultipleLineTextField<Game>(context, label) {
    public override fun saveToCollectible(collectible: Game) {
        collectible.plot = value
    }
}
