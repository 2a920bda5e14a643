package com.renvinia.android.util

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical GridLayoutManager that lays out one extra screen of rows above and below the visible
 * ones, so cells (and their images) are ready before they scroll into view.
 */
class ExtraSpaceVerticalGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        extraLayoutSpace[0] = height
        extraLayoutSpace[1] = height
    }
}
