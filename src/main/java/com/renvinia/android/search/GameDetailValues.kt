/*
 * Immutable holder for a game id, an optional media id, a currency code and an optional region,
 * all set once in the constructor.
 */
package com.renvinia.android.search

import com.renvinia.android.CoreRegion

class GameDetailValues {
    val clzId: String
    val mediaId: String?
    val currencyCode: String
    val region: CoreRegion?

    constructor(clzId: String, mediaId: String?, currencyCode: String, region: CoreRegion?) {
        this.clzId = clzId
        this.mediaId = mediaId
        this.currencyCode = currencyCode
        this.region = region
    }
}
