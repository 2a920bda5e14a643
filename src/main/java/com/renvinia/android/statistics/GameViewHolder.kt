/*
 * Holds the five child views of one statistics game cell, each looked up once when the holder is
 * built. The adapter's bind step can then set text and images without repeated findViewById calls.
 */
package com.renvinia.android.statistics

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.javamobile.android.games.R

internal class GameViewHolder(view: View) : RecyclerView.ViewHolder(view)
{
    val numberTextView: TextView = view.findViewById(R.id.index)
    val coverImageView: ImageView = view.findViewById(R.id.image)
    val titleTextView: TextView = view.findViewById(R.id.title)
    val subTitleTextView: TextView = view.findViewById(R.id.subtitle)
    val subSubTitleTextView: TextView = view.findViewById(R.id.subsubtitle)
}
