/*
 * When the pick button is pushed, opens a date picker preset to the release date view's year,
 * month and day, and writes the picked values back into that view.
 */
package com.renvinia.android.edit

import com.renvinia.android.fragment.DatePickerFragment

class DateViewListener(
    private val dateView: ReleaseDateView,
    private val games: EditMultipleFragmentGames
) :
    EditDateView.EditDateViewListener {

    override fun pickDateButtonPushed() {
        val datePickerFragment = DatePickerFragment.newInstance(dateView.year, dateView.month, dateView.day, DPSetListener@{ _, year, month, day ->
            dateView.year = year
            dateView.month = month
            dateView.day = day
        })
        // The dialog is shown through the fragment's child fragment manager, so it belongs to that
        // fragment.
        datePickerFragment.show(games.childFragmentManager, "fragment_tag_edit_date")
    }
}
