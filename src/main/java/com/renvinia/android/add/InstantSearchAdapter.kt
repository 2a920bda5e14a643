/*
 * A RecyclerView adapter with two view types: one row per suggestion, bound with the query they
 * were found for, then a single show-all row. setResults replaces the suggestions and their query
 * together and rebinds every row. A tap on a suggestion reports it, and a tap on the last row
 * reports the query as it stood when that row was bound.
 */
package com.renvinia.android.add

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.search.InstantSearchResult

/**
 * The rows of the search-as-you-type list: one per suggestion, then "show all results".
 */
abstract class InstantSearchAdapter<T : InstantSearchResult, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These two are always set together in setResults, so the query shown always belongs to the
     * suggestions shown.
     */
    private var results: List<T> = emptyList()
    private var query = ""

    abstract fun getNewResultViewHolder(parent: ViewGroup): VH
    abstract fun bindResult(holder: VH, result: T, query: String)
    abstract fun didSelectResult(result: T)

    /**
     * "Show all results" for the query the suggestions were found for.
     */
    abstract fun didSelectShowAll(query: String?)

    /**
     * The text in the search field now.
     */
    abstract fun getTypedQuery(): String

    /**
     * Subclasses may return their own holder, but it must be a DefaultShowAllViewHolder, since
     * onBindViewHolder casts to it.
     */
    open fun getNewShowAllViewHolder(parent: ViewGroup): DefaultShowAllViewHolder = DefaultShowAllViewHolder.newViewHolder(parent)

    /**
     * Words the "show all results" row; unless a subclass words it, it keeps its layout's text.
     */
    open fun bindShowAll(holder: DefaultShowAllViewHolder) {
    }

    fun setResults(results: List<T>, query: String) {
        this.results = results
        this.query = query
        notifyDataSetChanged()
    }

    /**
     * With no suggestions the list is empty, with no show-all row either; 4 suggestions give 5
     * rows.
     */
    override fun getItemCount(): Int = if (results.isEmpty()) 0 else results.size + 1

    /**
     * Every position past the suggestions, which is only the last one, is the show-all row.
     */
    override fun getItemViewType(position: Int): Int = if (position < results.size) VIEW_TYPE_RESULT else VIEW_TYPE_SHOW_ALL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_RESULT) {
            return getNewResultViewHolder(parent)
        }
        return getNewShowAllViewHolder(parent)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < results.size) {
            val result = results[position]
            // The query is passed to each row, so a subclass can, for example, mark the typed text
            // in a suggestion.
            bindResult(holder as VH, result, query)
            holder.itemView.setOnClickListener { didSelectResult(result) }
        } else {
            bindShowAll(holder as DefaultShowAllViewHolder)
            // A local copy, so the click reports the query bound with this row rather than reading
            // the field when tapped.
            val shownQuery = query
            holder.itemView.setOnClickListener { didSelectShowAll(shownQuery) }
        }
    }

    /** The "show all results" row. */
    class DefaultShowAllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The instant_show_all layout must contain a view with id android.R.id.text1.
         */
        val mTextView: TextView = itemView.findViewById(android.R.id.text1)

        companion object {
            fun newViewHolder(parent: ViewGroup): DefaultShowAllViewHolder =
                DefaultShowAllViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.instant_show_all, parent, false))
        }
    }

    companion object {
        private const val VIEW_TYPE_RESULT = 0
        private const val VIEW_TYPE_SHOW_ALL = 1
    }
}
