package com.renvinia.android.statistics

import com.github.mikephil.charting.formatter.ValueFormatter
import com.renvinia.android.util.CLZCurrency
import com.renvinia.android.util.PriceStringUtils

/**
 * Writes a chart value in cents as a price in [currency], with or without decimals; a zero value
 * is written only when [showZero] is set.
 */
class PriceCurrencyValueFormatter(private val currency: CLZCurrency, private val showDecimals: Boolean, private val showZero: Boolean) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        val cents = value.toInt()
        if (cents == 0 && !showZero) return ""
        return if (showDecimals) PriceStringUtils.toPriceStringWithCurrency(cents, currency) ?: "" else PriceStringUtils.toNonDecimalPriceStringWithCurrency(cents, currency)
    }
}
