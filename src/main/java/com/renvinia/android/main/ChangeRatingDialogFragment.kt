/*
 * Maps a 0 to 10 integer rating onto a five-star bar in half-star steps and back again. The caller
 * sets the initial value and the listener before showing the dialog. onCreateDialog halves the
 * stored value for the bar, and Save doubles the bar's value for the listener. A back press goes
 * through onCancel, which reports cancellation as the Cancel button does.
 */
package com.renvinia.android.main

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.CLZUtils

/**
 * Dialog to change a rating on a scale of 0 to 10 (five stars in half-star steps, 0 = no rating).
 * Save passes the chosen rating to the listener; cancel, or back, tells the listener it was
 * cancelled.
 */
class ChangeRatingDialogFragment : DialogFragment() {

    interface ChangeRatingDialogFragmentListener {
        fun saveChangeRating(changeRatingDialogFragment: ChangeRatingDialogFragment, rating: Int)
        fun cancelChangeRatingDialogFragment(changeRatingDialogFragment: ChangeRatingDialogFragment)
    }

    private var initialRating = 0
    private var listener: ChangeRatingDialogFragmentListener? = null

    fun setInitialRating(rating: Int) {
        initialRating = rating
    }

    fun setListener(listener: ChangeRatingDialogFragmentListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ratingBar = RatingBar(requireContext()).apply {
            numStars = 5
            stepSize = 0.5f
            // Example: a stored 7 shows as 3.5 stars, and a stored 0 shows no stars.
            rating = initialRating / 2f
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                val margin = CLZUtils.convertDpToPixel(16)
                setMargins(margin, margin, margin, 0)
            }
        }
        val container = FrameLayout(requireContext()).apply { addView(ratingBar) }

        // Save doubles the value again: 3.5 stars gives 7. Because the bar moves in 0.5 steps, the
        // product is whole and toInt loses nothing.
        return AlertDialog.Builder(requireContext())
            .setTitle("My Rating")
            .setView(container)
            .setPositiveButton("Save") { _, _ -> listener?.saveChangeRating(this, (ratingBar.rating * 2).toInt()) }
            .setNegativeButton("Cancel") { _, _ -> listener?.cancelChangeRatingDialogFragment(this) }
            .create()
    }

    /**
     * AlertDialog buttons dismiss rather than cancel, so this runs for back presses and not after
     * Save or Cancel. The listener therefore hears of each cancel only once.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.cancelChangeRatingDialogFragment(this)
    }
}
