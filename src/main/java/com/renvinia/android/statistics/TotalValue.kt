/*
 * Pairs a total value with the number of games it covers.
 */
package com.renvinia.android.statistics

internal class TotalValue(val totalValue: Int, val totalGames: Int)
