/*
 * Bundles a CLZResponse with six required BigDecimal price values, one for each price kind.
 */
package com.renvinia.android.util

import java.math.BigDecimal

data class PriceChartingPriceResult(
    val response: CLZResponse,
    val priceLoose: BigDecimal,
    val priceCib: BigDecimal,
    val priceNew: BigDecimal,
    val priceBox: BigDecimal,
    val priceManual: BigDecimal,
    val priceGraded: BigDecimal
)
