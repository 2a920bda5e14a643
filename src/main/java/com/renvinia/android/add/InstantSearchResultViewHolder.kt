package com.renvinia.android.add

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Row of one search-as-you-type suggestion. */
open class InstantSearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
