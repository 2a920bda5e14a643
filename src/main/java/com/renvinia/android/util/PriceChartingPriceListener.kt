/*
 * Receives callbacks when a game value update starts, and when it ends with a Result and six
 * optional prices.
 */
package com.renvinia.android.util

import com.renvinia.android.Result
import java.math.BigDecimal

interface PriceChartingPriceListener {
    fun gameValuesUpdaterDidStart()

    fun gameValuesUpdaterDidEnd(result: Result, priceLoose: BigDecimal?, priceCib: BigDecimal?, priceNew: BigDecimal?, priceBox: BigDecimal?, priceManual: BigDecimal?, priceGraded: BigDecimal?)
}
