/*
 * A RecyclerView row that shows a rank, a cover, a title, a platform icon and name, and a date.
 * getNewViewHolder inflates the row, init looks up the child views once, and bind fills them on
 * each reuse. Rows are recycled, so bind sets every view each time, including hiding the platform
 * icon when no icon matches.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvinia.android.enums.PlatformIcon
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso

import org.apache.commons.lang3.StringUtils

import java.io.File

class GameDateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val coverImageView: ImageView
    private val numberTextView: TextView
    val titleTextView: TextView
    val platformImageView: ImageView
    val platformTextView: TextView
    val dateTextView: TextView

    fun bind(number: Int, coverFilePath: String?, titleString: String?, platformString: String?, dateString: String?) {
        // A number of 3 is shown as "3.".
        numberTextView.setText(number.toString() + ".")
        // isNotEmpty is false for both null and "", so the !! below cannot fail.
        if (StringUtils.isNotEmpty(coverFilePath)) {
            val resources = itemView.getResources()
            val width = resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeWidth)
            val height = resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeHeight)
            // Scales the file to the statistics cover size and crops from the centre;
            // onlyScaleDown stops images smaller than that size from being enlarged.
            Picasso.get()
                    .load(File(coverFilePath!!))
                    .resize(width, height)
                    .centerCrop()
                    .onlyScaleDown()
                    .into(coverImageView)
        } else {
            // Shows the no-cover placeholder when no path is given.
            Picasso.get()
                    .load(R.drawable.cover_none)
                    .into(coverImageView)
        }
        titleTextView.setText(titleString)
        val icon = PlatformIcon.iconForFormatName(platformString)
        // GONE removes the icon from the layout instead of leaving an empty gap.
        if (icon != null) {
            platformImageView.setImageResource(icon.resourceID)
            platformImageView.setVisibility(View.VISIBLE)
        } else {
            platformImageView.setVisibility(View.GONE)
        }
        platformTextView.setText(platformString)
        dateTextView.setText(dateString)
    }

    companion object {

        fun getNewViewHolder(context: Context, parent: ViewGroup): GameDateViewHolder {
            val inflater = LayoutInflater.from(context)
            // attachToRoot is false so that the RecyclerView, not this call, adds the row to its
            // parent.
            val view = inflater.inflate(R.layout.statistics_game_date_cell, parent, false)
            return GameDateViewHolder(view)
        }
    }


    init {
        numberTextView = view.findViewById(R.id.index)
        coverImageView = view.findViewById(R.id.image)
        titleTextView = view.findViewById(R.id.title)
        platformImageView = view.findViewById(R.id.platformImageView)
        platformTextView = view.findViewById(R.id.platformTextView)
        dateTextView = view.findViewById(R.id.dateTextView)
    }
}
