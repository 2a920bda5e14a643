/*
 * Holds one game's price record: an id, currency code and symbol, and prices in cents.
 */
package com.renvinia.android.add

data class ParsedPriceCharting(
  val priceChartingId: Int,
  val currencyCode: String,
  val currencySymbol: String,
  val looseCents: Int,
  val cibCents: Int,
  val newCents: Int,
  val boxOnlyCents: Int,
  val manualOnlyCents: Int,
  val gradedCents: Int
)
