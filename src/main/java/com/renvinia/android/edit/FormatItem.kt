/*
 * Look-up field whose save writes its selected value into the game's format.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

class FormatItem(
    context: Context, title: String,
    listener: EditMultipleFragment<Game>.LookUpItemFieldListener
) : EMEditLookUpItem<Game>(context, title, listener) {

    override fun saveToCollectible(collectible: Game) {
        collectible.setFormat(value)
    }
}
