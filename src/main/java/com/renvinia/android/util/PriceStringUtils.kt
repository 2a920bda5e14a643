package com.renvinia.android.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Converts between cents and decimal prices and formats prices with a currency symbol.
 */
class PriceStringUtils {

    companion object {

        /**
         * 12.345 gives 1235; null gives 0.
         */
        @JvmStatic
        fun getCentsForDecimal(decimal: BigDecimal?): Int {
            return decimal?.movePointRight(2)?.setScale(0, RoundingMode.HALF_UP)?.toInt() ?: 0
        }

        /**
         * 0 cents means no price and gives null.
         */
        @JvmStatic
        fun getDecimalForCents(cents: Int): BigDecimal? {
            if (cents == 0) {
                return null
            }
            return BigDecimal(cents).movePointLeft(2)
        }

        /**
         * Reads a typed or formatted price such as "$1,234.50" or "12,5"; 0 when there is no number
         * in it. A comma or point followed by one or two digits at the end is the decimal mark.
         */
        @JvmStatic
        fun getCentsForCurrencyString(currencyString: String): Int {
            val cleaned = currencyString.filter { it.isDigit() || it == '.' || it == ',' || it == '-' }
            if (cleaned.none { it.isDigit() }) {
                return 0
            }
            val decimalMark = Regex("[.,]\\d{1,2}$").find(cleaned)
            val text = if (decimalMark != null) {
                cleaned.substring(0, decimalMark.range.first).filter { it != '.' && it != ',' } + "." + cleaned.substring(decimalMark.range.first + 1)
            } else {
                cleaned.filter { it != '.' && it != ',' }
            }
            return getCentsForDecimal(text.toBigDecimalOrNull())
        }

        /**
         * The symbol followed by the amount with two decimals, e.g. "$12.34"; null without a value.
         */
        fun toPriceStringWithCurrency(cents: Int?, currency: CLZCurrency?): String? {
            if (cents == null) {
                return null
            }
            return toPriceStringWithCurrency(BigDecimal(cents).movePointLeft(2), currency)
        }

        fun toPriceStringWithCurrency(value: BigDecimal?, currency: CLZCurrency?): String? {
            if (value == null) {
                return null
            }
            return (currency?.symbol ?: "") + DecimalFormat("#,##0.00").format(value)
        }

        /**
         * The amount rounded to whole units, e.g. "$12".
         */
        fun toNonDecimalPriceStringWithCurrency(cents: Int, currency: CLZCurrency?): String {
            val value = BigDecimal(cents).movePointLeft(2).setScale(0, RoundingMode.HALF_UP)
            return (currency?.symbol ?: "") + DecimalFormat("#,##0").format(value)
        }
    }
}
