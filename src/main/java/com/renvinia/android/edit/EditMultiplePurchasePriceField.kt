package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

/**
 * Stores the field's decimal value, not its text, as the purchase price.
 */
class EditMultiplePurchasePriceField internal constructor(context: Context, label: String?) : EMEditPriceField<Game>(context, label) {
    public override fun saveToCollectible(collectible: Game) {
        collectible.purchasePriceDecimal = decimalValue
    }
}
