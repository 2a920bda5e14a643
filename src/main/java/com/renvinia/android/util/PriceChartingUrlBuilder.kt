/*
 * Builds a PriceCharting offers URL with the given id as the product query value; Int ids are
 * first turned into their decimal text.
 */
package com.renvinia.android.util

import android.net.Uri

/**
 * Links to an item's page on PriceCharting.
 */
class PriceChartingUrlBuilder {

    companion object {
        private const val PRICECHARTING_PRODUCT_URL = "https://www.pricecharting.com/offers?product="

        /**
         * Uri.encode keeps an id containing & or spaces inside the one product parameter.
         */
        @JvmStatic
        fun getPriceChartingUrl(priceChartingId: String): Uri = Uri.parse(PRICECHARTING_PRODUCT_URL + Uri.encode(priceChartingId))

        @JvmStatic
        fun getPriceChartingUrl(priceChartingId: Int): Uri = getPriceChartingUrl(priceChartingId.toString())
    }
}
