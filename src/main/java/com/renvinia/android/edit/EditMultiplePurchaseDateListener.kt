package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

/**
 * Opens a date picker preset to the view's current year, month and day, and writes the picked
 * parts back into the view.
 */
class EditMultiplePurchaseDateListener internal constructor(private val dateView: PurchaseDateView, private val games: EditMultipleFragmentGames) : EditDateView.EditDateViewListener {
    public override fun pickDateButtonPushed() {
        val year = dateView.getYear()
        val month = dateView.getMonth()
        val day = dateView.getDay()

        // Shown through the fragment's child fragment manager.
        DatePickerFragment.newInstance(year, month, day, { _, selectedYear, selectedMonth, selectedDay ->
            dateView.setYear(selectedYear)
            dateView.setMonth(selectedMonth)
            dateView.setDay(selectedDay)
        }).show(games.getChildFragmentManager(), "fragment_tag_edit_date")
    }
}
