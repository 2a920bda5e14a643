/*
 * A RecyclerView adapter with one view type, showing a list of results that subclasses create,
 * bind and react to; the whole list is replaced at once through setSearchResults.
 */
package com.renvinia.android.add

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.CoreSearchResult

/**
 * The rows of a list of Core search results; a tap on a row picks its result.
 */
abstract class CoreSearchResultAdapter<VH : RecyclerView.ViewHolder, R : CoreSearchResult> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only setSearchResults can replace it, so subclasses may read it but must go through that
     * method to change it.
     */
    protected var searchResults: List<R> = emptyList()
        private set

    abstract fun getNewSearchResultViewHolder(parent: ViewGroup): VH
    abstract fun bindViewHolder(viewHolder: VH, searchResult: R)
    abstract fun didSelectResult(searchResult: R)

    fun setSearchResults(searchResults: List<R>) {
        this.searchResults = searchResults
        // Every row rebinds, with no per-row diff, on each new list.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = searchResults.size

    /**
     * There is only one view type here, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = getNewSearchResultViewHolder(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val searchResult = searchResults[position]
        bindViewHolder(holder as VH, searchResult)
        // The listener is set again on each bind and captures that row's result, so a recycled row
        // selects what it shows now.
        holder.itemView.setOnClickListener { didSelectResult(searchResult) }
    }
}
