package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

/**
 * Lookup field whose chosen value becomes the game's storage device; the listener goes to the base
 * class.
 */
class EditMultipleStorageDeviceField internal constructor(context: Context, label: String?, listener: EditMultipleFragment<Game>.LookUpItemFieldListener) : EMEditLookUpItem<Game>(context, label, listener) {
    public override fun saveToCollectible(collectible: Game) {
        collectible.setStorageDevice(value)
    }
}
