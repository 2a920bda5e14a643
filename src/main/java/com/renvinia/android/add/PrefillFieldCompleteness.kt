/*
 * Wraps a game completeness editor as a pre-fill field, passing reads and writes of the
 * completeness, box and manual values straight to the view. On creation it tints both switches
 * with the default selector colors. It then assigns the view's listener so that each toggle or
 * completeness change reruns updateHighlight, and runs it once so the frame matches the starting
 * values. updateHighlight reads the current state back from the view on every call rather than
 * keeping its own copy.
 */
package com.renvinia.android.add

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.renvinia.android.R
import com.renvinia.android.edit.EditCompletenessView
import com.renvinia.android.enums.GameCompleteness

class PrefillFieldCompleteness(val editCompletenessView: EditCompletenessView) : PrefillField() {
    override val view: EditCompletenessView
        get() = this.editCompletenessView

    /**
     * shouldNotify is passed to the view unchanged. Within this class, the highlight is refreshed
     * only through the listener callbacks set in init.
     */
    fun setCompleteness(completeness: GameCompleteness, shouldNotify: Boolean) {
        editCompletenessView.setCompleteness(completeness, shouldNotify)
    }

    fun getCompleteness(): GameCompleteness? {
        return editCompletenessView.getCompleteness()
    }

    fun setHasBox(hasBox: Boolean) {
        editCompletenessView.setHasBox(hasBox)
    }

    fun setHasManual(hasManual: Boolean) {
        editCompletenessView.setHasManual(hasManual)
    }

    fun hasBox(): Boolean {
        return editCompletenessView.hasBox()
    }

    fun hasManual(): Boolean {
        return editCompletenessView.hasManual()
    }

    init {
        editCompletenessView.hasBoxSwitch.setThumbTintList(
            ContextCompat.getColorStateList(
                editCompletenessView.context,
                R.color.switch_default_thumb_selector
            )
        )
        editCompletenessView.hasBoxSwitch.setTrackTintList(
            ContextCompat.getColorStateList(
                editCompletenessView.context,
                R.color.switch_default_track_selector
            )
        )
        editCompletenessView.hasManualSwitch.setThumbTintList(
            ContextCompat.getColorStateList(
                editCompletenessView.context,
                R.color.switch_default_thumb_selector
            )
        )
        editCompletenessView.hasManualSwitch.setTrackTintList(
            ContextCompat.getColorStateList(
                editCompletenessView.context,
                R.color.switch_default_track_selector
            )
        )
        // Replaces the view's listener property with one whose three callbacks all call
        // updateHighlight, so the styling follows whatever the user changes.
        editCompletenessView.listener = object : EditCompletenessView.EditCompletenessViewListener {
            override fun didChangeHasManualToggle(view: EditCompletenessView) {
                updateHighlight()
            }

            override fun didChangeHasBoxToggle(view: EditCompletenessView) {
                updateHighlight()
            }

            override fun didChangeCompletenessListener(
                view: EditCompletenessView,
                newCompleteness: GameCompleteness
            ) {
                updateHighlight()
            }
        }
        // Applied once here so the border and tint match the view's starting values before any
        // callback has run.
        updateHighlight()
    }

    // Uses the plain border while nothing is set, and dims the segments while completeness is N/A.
    private fun updateHighlight() {
        val hasBox = hasBox()
        val hasManual = hasManual()
        val completeness = getCompleteness()

        // Example: box off, manual off and completeness N/A give the plain border. Turning on only
        // the box switches to the inverted border, even though completeness is still N/A.
        if (!hasBox && !hasManual && completeness === GameCompleteness.NA) {
            editCompletenessView.setBackgroundResource(R.drawable.border_with_corners)
        } else {
            editCompletenessView.setBackgroundResource(R.drawable.border_with_corners_inverted)
        }

        if (completeness === GameCompleteness.NA) {
            editCompletenessView.segmentedGroup.setTintColor(
                ResourcesCompat.getColor(
                    editCompletenessView.resources,
                    R.color.text_subtitle,
                    null
                )
            )
        } else {
            editCompletenessView.segmentedGroup.setTintColor(
                ResourcesCompat.getColor(
                    editCompletenessView.resources,
                    R.color.prefill_segment_active,
                    null
                )
            )
        }
    }
}
