/*
 * Multi-value look-up field for publishers. Saving appends the chosen values to the game's current
 * publishers, and an empty selection clears the game's publishers.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

class PublishersMultipleLookUpItem(
    context: Context,
    title: String,
    id: Int,
    hint: String,
    listener: EditMultipleFragment<Game>.MultipleLookUpItemFieldListener
) :
    EMEditMultipleLookUpItem<Game>(context, title, "publishers", id, hint, listener) {

    override fun saveToCollectible(collectible: Game) {
        if (values.isNotEmpty()) {
            // Existing publishers come first and duplicates stay, e.g. [A] plus chosen [A, C]
            // saves [A, A, C].
            val list: MutableList<String?> = ArrayList(collectible.publisherStrings)
            list.addAll(values)
            collectible.setPublishers(list)
        } else {
            collectible.setPublishers(emptyList<String>())
        }
    }
}
