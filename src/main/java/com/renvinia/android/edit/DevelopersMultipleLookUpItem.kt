/*
 * Multi-value look-up field for developers. Saving appends the chosen values to the game's current
 * developers, and an empty selection clears the game's developers.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

class DevelopersMultipleLookUpItem(
    context: Context,
    title: String,
    id: Int,
    hint: String,
    listener: EditMultipleFragment<Game>.MultipleLookUpItemFieldListener
) :
    EMEditMultipleLookUpItem<Game>(context, title, "developers", id, hint, listener) {

    override fun saveToCollectible(collectible: Game) {
        if (values.isNotEmpty()) {
            // Existing developers come first and duplicates stay, e.g. [A] plus chosen [B, A]
            // saves [A, B, A].
            val list: MutableList<String?> = ArrayList(collectible.developerStrings)
            list.addAll(values)
            collectible.setDevelopers(list)
        } else {
            collectible.setDevelopers(emptyList<String>())
        }
    }
}
