/*
 * Type field that holds a type id. Saving resolves that id with TtlType.getById and stores the
 * result as the game's type.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.add.TtlType
import com.renvinia.android.entity.Game

class TtlTypeItem(
    context: Context, title: String,
    clickListener: EditTtlType.OnClickListener
) :
    EMEditTtlType<Game>(context, title, clickListener) {

    override fun saveToCollectible(collectible: Game) {
        collectible.ttlType = TtlType.getById(value)
    }
}
