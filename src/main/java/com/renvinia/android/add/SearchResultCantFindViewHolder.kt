package com.renvinia.android.add

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R

/** The "can't find" row under a list of search results. */
class SearchResultCantFindViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(R.id.topTextView)

    companion object {
        fun getNewViewHolder(parent: ViewGroup): SearchResultCantFindViewHolder =
            SearchResultCantFindViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.searchresult_cantfind, parent, false))
    }
}
