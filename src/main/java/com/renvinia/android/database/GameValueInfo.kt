/*
 * Carries one item's value, purchase price, type, quantity, completeness and box and manual flags.
 */
package com.renvinia.android.database

import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.enums.GameItemType

class GameValueInfo(
    val id: Int,
    val valueCents: Int,
    val gameItemType: GameItemType,
    val quantity: Int,
    val completeness: GameCompleteness,
    val purchasePriceCents: Int,
    val hasBox: Boolean,
    val hasManual: Boolean
) {
    /**
     * The total is value times quantity, for example 1500 × 2 = 3000 cents; it is computed on
     * first access and then cached.
     */
    val valueRegardingQuantity: Int by lazy { valueCents * quantity }
}
