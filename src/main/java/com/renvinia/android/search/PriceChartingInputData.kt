/*
 * Immutable input values compared by content; game id, media id and region may be null.
 */
package com.renvinia.android.search

import com.renvinia.android.CoreRegion

data class PriceChartingInputData(
    val gameId: String?,
    val mediaId: String?,
    val coreRegion: CoreRegion?,
    val priceChartingId: Int,
    val sortField: String
)
