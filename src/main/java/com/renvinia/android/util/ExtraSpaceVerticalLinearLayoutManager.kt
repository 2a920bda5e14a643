package com.renvinia.android.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical LinearLayoutManager that lays out one extra screen of rows above and below the
 * visible ones, so rows (and their images) are ready before they scroll into view.
 */
class ExtraSpaceVerticalLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        extraLayoutSpace[0] = height
        extraLayoutSpace[1] = height
    }
}
