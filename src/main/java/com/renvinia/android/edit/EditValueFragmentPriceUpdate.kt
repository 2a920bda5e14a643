/*
 * Downloads PriceCharting prices for one ID into the fragment's view model and redraws its price
 * chart from the stored values. An error response only shows a toast and changes nothing else. If
 * the loose, CIB and new prices all compare equal to zero, every value and both sums are reset to
 * zero. Otherwise the prices are copied, the sums are derived from them, and the putNewValueInCib
 * flag decides whether CIB takes the new price. The chart and completeness entry are refreshed
 * after either of these non-error branches.
 */
package com.renvinia.android.edit

import android.content.Context
import android.widget.Toast
import com.renvinia.android.util.GameValuesUpdater
import java.math.BigDecimal

/**
 * Update values by downloading price from PriceCharting
 */
suspend fun EditValueFragment.updateValuesFromPriceCharting(pricechartingId: Int, context: Context) {
    val result = GameValuesUpdater.getPriceForPriceChartingId(pricechartingId, context, iapHelperGames, prefs, appConstants)
    if (result.response.isError) {
        val message = "Error while updating PriceCharting values for: $pricechartingId"
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    } else {
        // compareTo is scale-insensitive, so 0.00 matches zero. Box, manual and graded are ignored
        // here, so a nonzero box price alone is discarded.
        if (BigDecimal.ZERO.compareTo(result.priceLoose) == 0 &&
            BigDecimal.ZERO.compareTo(result.priceCib) == 0 &&
            BigDecimal.ZERO.compareTo(result.priceNew) == 0
        ) {
            viewModel.valueLoose = BigDecimal.ZERO
            viewModel.valueCib = BigDecimal.ZERO
            viewModel.valueNew = BigDecimal.ZERO
            viewModel.valueBox = BigDecimal.ZERO
            viewModel.valueManual = BigDecimal.ZERO
            viewModel.valueGraded = BigDecimal.ZERO

            viewModel.valueLoosePlusBox = BigDecimal.ZERO
            viewModel.valueLoosePlusManual = BigDecimal.ZERO

            val message = "No values found PriceCharting ID: $pricechartingId"
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        } else {
            viewModel.valueLoose = result.priceLoose
            viewModel.valueCib = result.priceCib
            viewModel.valueNew = result.priceNew
            viewModel.valueBox = result.priceBox
            viewModel.valueManual = result.priceManual
            viewModel.valueGraded = result.priceGraded

            // The sums use the freshly copied loose price: loose 10 with manual 4 gives 14.
            viewModel.valueLoosePlusBox = viewModel.valueLoose.add(viewModel.valueBox)
            viewModel.valueLoosePlusManual = viewModel.valueLoose.add(viewModel.valueManual)

            // update CIB value?
            if (putNewValueInCib) {
                // When putNewValueInCib is false, the fetched CIB price stays. Neither sum depends
                // on CIB, so both are correct in either case.
                viewModel.valueCib = viewModel.valueNew
            }

            val message = "Updated values for PriceCharting ID: $pricechartingId"
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        // All six values are read back from the view model, so the chart shows the zeroed or
        // copied figures, including any CIB replacement.
        priceChartView.setValues(viewModel.valueLoose, viewModel.valueCib, viewModel.valueNew, viewModel.valueGraded, viewModel.valueLoosePlusBox, viewModel.valueLoosePlusManual)

        val completeness = completenessEdit.completeness
        val hasBox = completenessEdit.hasBox()
        val hasManual = completenessEdit.hasManual()
        // Both the box and manual flags come from the completeness editor's current state, not
        // from the fetched prices.
        priceChartView.setEditPriceChartEntry(completenessToChartEntry(EditValueFragment.CompletenessForEdit(completeness, hasBox, hasManual)))
    }
}
