/*
 * Wraps the TTL completeness editor as a pre-fill field, passing completeness and box reads and
 * writes straight to the view; unlike the game completeness field, it has no manual flag. Init
 * tints the box switch and assigns the view's listener so that both change callbacks rerun
 * updateHighlight. It then calls updateHighlight once so the styling fits the starting values.
 */
package com.renvinia.android.add

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.renvinia.android.R
import com.renvinia.android.edit.EditTtlCompletenessView
import com.renvinia.android.enums.GameCompleteness

class PrefillFieldTtlCompleteness(val editCompletenessView: EditTtlCompletenessView) : PrefillField() {
    override val view: EditTtlCompletenessView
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

    fun hasBox(): Boolean {
        return editCompletenessView.hasBox()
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
        // Replaces the view's listener property. Each of its two callbacks reruns updateHighlight,
        // which reads the latest state back from the view.
        editCompletenessView.listener = object : EditTtlCompletenessView.Listener {
            override fun didChangeHasBoxToggle(view: EditTtlCompletenessView) {
                updateHighlight()
            }

            override fun didChangeCompletenessListener(
                view: EditTtlCompletenessView,
                newCompleteness: GameCompleteness
            ) {
                updateHighlight()
            }
        }
        updateHighlight()
    }

    // Uses the plain border while nothing is set, and dims the segments while completeness is N/A.
    private fun updateHighlight() {
        val hasBox = hasBox()
        val completeness = getCompleteness()

        // Only two inputs decide the border: box off with completeness N/A gives the plain border,
        // and box on or any other completeness gives the inverted one. The segment tint below
        // depends on completeness alone, so a checked box with N/A still shows the dimmed
        // segments.
        if (!hasBox && completeness === GameCompleteness.NA) {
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
