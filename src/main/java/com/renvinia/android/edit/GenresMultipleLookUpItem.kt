/*
 * Multi-value look-up field for genres. Saving adds the chosen values after the game's existing
 * genres, and an empty selection clears them.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

class GenresMultipleLookUpItem(
    context: Context,
    title: String,
    id: Int,
    hint: String,
    listener: EditMultipleFragment<Game>.MultipleLookUpItemFieldListener
) :
    EMEditMultipleLookUpItem<Game>(context, title, "genres", id, hint, listener) {

    override fun saveToCollectible(collectible: Game) {
        if (values.isNotEmpty()) {
            // Values are appended without removing duplicates, e.g. [RPG] plus [RPG] saves [RPG,
            // RPG].
            val list: MutableList<String?> = ArrayList(collectible.genreStrings)
            list.addAll(values)
            collectible.setGenres(list)
        } else {
            collectible.setGenres(emptyList<String>())
        }
    }
}
