/*
 * Extends the results adapter with one extra row after the results, given its own view type and
 * holder, whose tap calls didSelectCantFind instead of picking a result.
 */
package com.renvinia.android.add

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.CoreSearchResult

/**
 * Search results followed by a row that offers to add by hand what the results don't hold.
 */
abstract class CoreSearchResultCantFindAdapter<VH : RecyclerView.ViewHolder, CVH : RecyclerView.ViewHolder, R : CoreSearchResult> : CoreSearchResultAdapter<VH, R>() {
    abstract fun getNewCantFindViewHolder(parent: ViewGroup): CVH
    abstract fun bindViewHolder(viewHolder: CVH)
    abstract fun didSelectCantFind()

    /**
     * The extra row is always present, so an empty result list still shows one row, the can't-find
     * row.
     */
    override fun getItemCount(): Int = super.getItemCount() + 1

    /**
     * With 3 results, positions 0 to 2 are results and position 3 is the can't-find row.
     */
    override fun getItemViewType(position: Int): Int = if (position < searchResults.size) VIEW_TYPE_RESULT else VIEW_TYPE_CANT_FIND

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Result rows are made by the base adapter; any other view type gets the can't-find
        // holder.
        return if (viewType == VIEW_TYPE_RESULT) super.onCreateViewHolder(parent, viewType) else getNewCantFindViewHolder(parent)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < searchResults.size) {
            super.onBindViewHolder(holder, position)
        } else {
            // The holder at this position was made by getNewCantFindViewHolder, so the unchecked
            // cast to CVH holds.
            bindViewHolder(holder as CVH)
            holder.itemView.setOnClickListener { didSelectCantFind() }
        }
    }

    companion object {
        private const val VIEW_TYPE_RESULT = 0
        private const val VIEW_TYPE_CANT_FIND = 1
    }
}
