/*
 * Multi-value look-up field for tags. Saving adds the chosen values after the game's existing
 * tags, and an empty selection clears every tag.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

class TagsMultipleLookUpItem(
    context: Context,
    title: String,
    id: Int,
    hint: String,
    listener: EditMultipleFragment<Game>.MultipleLookUpItemFieldListener
) :
    EMEditMultipleLookUpItem<Game>(context, title, "tags", id, hint, listener) {

    override fun saveToCollectible(collectible: Game) {
        if (values.isNotEmpty()) {
            // Duplicates are kept, e.g. [x] plus [x, y] saves [x, x, y].
            val list: MutableList<String?> = ArrayList(collectible.tagStrings)
            list.addAll(values)
            collectible.setTags(list)
        } else {
            collectible.setTags(emptyList<String>())
        }
    }
}
