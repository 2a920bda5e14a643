package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game
import com.renvinia.android.enums.GameCompleteness

class EditMultipleCompletenessField internal constructor(context: Context, label: String?, options: List<String?>?, defaultValue: String?) : EMEditSingleSelectView<Game>(context, label, options, defaultValue, 0) {
    public override fun saveToCollectible(collectible: Game) {
        // The selection indexes GameCompleteness.ordered, so the options must follow that order
        // and the index must stay within its range.
        collectible.gameCompleteness = GameCompleteness.ordered[value]
    }
}
