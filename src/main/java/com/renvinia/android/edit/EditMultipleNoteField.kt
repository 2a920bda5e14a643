package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

/**
 * Multi-line text field whose entered value is written into the game's note.
 */
class EditMultipleNoteField internal constructor(context: Context, label: String?) : EMEditMultipleLineTextField<Game>(context, label) {
    public override fun saveToCollectible(collectible: Game) {
        collectible.setNote(value)
    }
}
