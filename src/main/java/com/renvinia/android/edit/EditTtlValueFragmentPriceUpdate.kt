/*
 * Fetches PriceCharting prices for one ID, copies them into the fragment's view model and then
 * redraws the price chart from that view model. On an error response it only shows a toast,
 * leaving the view model and chart as they were. When the loose, CIB and new prices are all zero,
 * every value is cleared instead of copied. The chart is fed from the view model, so the values
 * must be assigned before it is redrawn.
 */
package com.renvinia.android.edit

import android.content.Context
import android.widget.Toast
import com.renvinia.android.util.GameValuesUpdater
import java.math.BigDecimal

/**
 * Update values by downloading price from PriceCharting
 */
suspend fun EditTtlValueFragment.updateTtlValuesFromPriceCharting(pricechartingId: Int, context: Context) {
    val result = GameValuesUpdater.getPriceForPriceChartingId(pricechartingId, context, iapHelperGames, prefs, appConstants)
    if (result.response.isError) {
        val message = "Error while updating PriceCharting values for: $pricechartingId"
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    } else {
        // compareTo ignores scale, so 0.00 counts as zero where equals would not. Box, manual and
        // graded are not checked: loose 0, CIB 0 and new 0 with box 5 still clears everything, box
        // included.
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

            // Both sums read the loose value just assigned, so a fetched loose price of 10 with
            // box 3 gives 13.
            viewModel.valueLoosePlusBox = viewModel.valueLoose.add(viewModel.valueBox)
            // Neither sum uses CIB, so overwriting CIB with the new price after this step leaves
            // them unchanged.
            viewModel.valueLoosePlusManual = viewModel.valueLoose.add(viewModel.valueManual)

            // update CIB value based on New value
            viewModel.valueCib = viewModel.valueNew

            val message = "Updated values for PriceCharting ID: $pricechartingId"
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        // This chart takes only loose, new and loose-plus-box, so the CIB, graded and
        // loose-plus-manual values are not drawn here.
        priceChartView.setValues(viewModel.valueLoose, viewModel.valueNew, viewModel.valueLoosePlusBox)

        val completeness = completenessEdit.completeness
        val hasBox = completenessEdit.hasBox()
        // The manual flag is always passed as false here, whatever the completeness editor holds.
        priceChartView.setEditPriceChartEntry(completenessToChartEntry(EditTtlValueFragment.CompletenessForEdit(completeness, hasBox, false)))
    }
}
