/*
 * Fills one statistics row for a game: a 1-based rank, a cover loaded from a local image file, the
 * title, a platform icon and name, a formatted value and a completeness label. getNewViewHolder
 * inflates the row layout without attaching it and wraps it. bind then sets every view, so the
 * same holder can be bound again with other data. Picasso loads the cover, scaling it down to the
 * statistics cover size and cropping it to fill.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.util.CLZCurrency
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso

import org.apache.commons.lang3.StringUtils

import java.io.File

class GameValueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val numberTextView: TextView = view.findViewById(R.id.index)
    val coverImageView: ImageView = view.findViewById(R.id.image)
    val titleTextView: TextView = view.findViewById(R.id.title)
    val platformImageView: ImageView = view.findViewById(R.id.platformImageView)
    val platformTextView: TextView = view.findViewById(R.id.platformTextView)
    val valueLinearLayout: LinearLayout = view.findViewById(R.id.valueLinearLayout)
    val valueTextView: TextView = view.findViewById(R.id.valueTextView)
    val completenessTextView: TextView = view.findViewById(R.id.completenessTextView)

    fun bind(
        number: Int,
        displayImageFilePath: String?,
        title: String?,
        platformString: String?,
        completeness: GameCompleteness?,
        hasBox: Boolean,
        hasManual: Boolean,
        valueCents: Int,
        currency: CLZCurrency
    ) {
        // A rank of 3 shows as "3."; callers pass index + 1.
        numberTextView.text = "$number."
        // isNotEmpty is false for both null and an empty string, so the !! below is reached only
        // with a non-null path; otherwise the missing-image drawable is shown.
        if (StringUtils.isNotEmpty(displayImageFilePath)) {
            val resizeWidth = itemView.resources.getDimensionPixelSize(
                R.dimen.statisticsCoverSizeWidth
            )
            val resizeHeight = itemView.resources.getDimensionPixelSize(
                R.dimen.statisticsCoverSizeHeight
            )

            // centerCrop fills the whole resize box, and onlyScaleDown leaves a file smaller than
            // the box at its own size instead of enlarging it.
            Picasso.get()
                .load(File(displayImageFilePath!!))
                .resize(resizeWidth, resizeHeight)
                .centerCrop()
                .onlyScaleDown()
                .into(coverImageView)
        } else {
            Picasso.get().load(R.drawable.image_missing).into(coverImageView)
        }
        titleTextView.text = title

        // When a platform string has no matching icon, the image view is set to GONE, so the
        // platform text takes its space.
        val platformIcon = PlatformIcon.iconForFormatName(platformString)
        if (platformIcon != null) {
            platformImageView.setImageResource(platformIcon.resourceID)
            platformImageView.visibility = View.VISIBLE
        } else {
            platformImageView.visibility = View.GONE
        }
        platformTextView.text = platformString

        if (completeness == GameCompleteness.NA) {
            valueTextView.visibility = View.GONE
        } else {
            valueTextView.visibility = View.VISIBLE
        }
        // A value of zero or fewer cents hides the whole value layout, whatever visibility
        // valueTextView was given just above.
        if (valueCents > 0) {
            valueLinearLayout.visibility = View.VISIBLE
            val priceWithCurrency = PriceStringUtils.toPriceStringWithCurrency(valueCents, currency)
            valueTextView.text = priceWithCurrency
        } else {
            valueLinearLayout.visibility = View.GONE
        }

        // The Box and Manual suffixes are added only for LOOSE. A null completeness gives an empty
        // label, and a LOOSE game with both flags reads as its display name plus " + Box +
        // Manual".
        val completenessText = StringBuilder()
        if (completeness != null) {
            completenessText.append(completeness.displayName ?: "")
        }
        if (completeness == GameCompleteness.LOOSE && hasBox) {
            completenessText.append(" + Box")
        }
        if (completeness == GameCompleteness.LOOSE && hasManual) {
            completenessText.append(" + Manual")
        }
        completenessTextView.text = completenessText.toString()
    }

    companion object {
        /**
         * attachToRoot is false, so parent only supplies layout params; the caller must add
         * itemView itself.
         */
        fun getNewViewHolder(context: Context, parent: ViewGroup): GameValueViewHolder {
            val view: View = LayoutInflater.from(context).inflate(
                R.layout.statistics_game_value_cell, parent, false
            )
            return GameValueViewHolder(view)
        }
    }
}
