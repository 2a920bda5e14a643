package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

/**
 * Text field whose entered value is written into the game's sort title.
 */
class EditMultipleSortTitleField internal constructor(context: Context, label: String?) : EMEditTextField<Game>(context, label) {
    public override fun saveToCollectible(collectible: Game) {
        collectible.sortTitle = value
    }
}
