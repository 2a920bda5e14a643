package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Game

import java.math.BigDecimal

class EditMultiplePriceChartingIdField internal constructor(context: Context, label: String?) : EMEditNumberField<Game>(context, label) {
    public override fun saveToCollectible(collectible: Game) {
        // The check below reads the stored id, so it must come after this assignment.
        collectible.priceChartingId = value
        // Without a PriceCharting id the stored PriceCharting values no longer apply
        if (collectible.priceChartingId == 0) {
            // All three values are reset together, so none is left without an id.
            val decimal = BigDecimal.ZERO
            collectible.priceChartingValueLoose = decimal
            collectible.priceChartingValueCib = decimal
            collectible.priceChartingValueNew = decimal
        }
    }
}
