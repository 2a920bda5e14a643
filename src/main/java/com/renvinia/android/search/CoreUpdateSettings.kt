package com.renvinia.android.search

import com.renvinia.android.entity.Collectible

/**
 * How a Core reply is merged into a collectible: the kind of update and whether images are
 * taken along. Only an update from Core overwrites fields the user already filled.
 */
open class CoreUpdateSettings(val updateFromCoreType: Collectible.UpdateFromCoreType, val updateImages: Boolean) {
    val overwritePersonalFields: Boolean
        get() = updateFromCoreType == Collectible.UpdateFromCoreType.UPDATE_FROM_CORE
}
