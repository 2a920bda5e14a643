package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game
import com.renvinia.android.enums.GameCompleteness

/**
 * The mapping is by position, so the options must list loose first and new second, or the wrong
 * completeness is saved.
 */
class EditMultipleTtlCompletenessField internal constructor(context: Context, label: String?, options: List<String?>?, defaultValue: String?) : EMEditSingleSelectView<Game>(context, label, options, defaultValue, 0) {
    public override fun saveToCollectible(collectible: Game) {
        // Only the first two options map to a completeness; any other selection leaves it unchanged
        when (value) {
            0 -> collectible.gameCompleteness = GameCompleteness.LOOSE
            1 -> collectible.gameCompleteness = GameCompleteness.NEW
        }
    }
}
