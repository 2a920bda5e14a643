package com.renvinia.android

/**
 * The id of a collectible in the Core catalogue.
 */
open class ClzId(val clzId: String?) {

    /**
     * 0 for a null or non-numeric id.
     */
    val clzIdInteger: Int
        get() = clzId?.toIntOrNull() ?: 0
}
