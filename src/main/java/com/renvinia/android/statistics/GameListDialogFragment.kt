/*
 * Shows statistics results as a list inside the base list dialog. getAdapter hands back one
 * adapter that reads partialResults on every count and bind, inflates statistics_game_cell into a
 * GameViewHolder, and fills the holder from PartialResultGame entries. prefs supplies the currency
 * for each bind. hideValues is read only at bind time, so changing it affects rows bound
 * afterwards.
 */
package com.renvinia.android.statistics

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.games.R
import com.google.inject.Inject
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import org.apache.commons.lang3.StringUtils
import java.io.File

class GameListDialogFragment : CollectibleListDialogFragment() {

    /**
     * lateinit and injected; a bind before injection throws when it reads the current currency.
     */
    @Inject private lateinit var prefs: GamePrefs

    var hideValues = false

    private val myAdapter = object : RecyclerView.Adapter<GameViewHolder>() {

        override fun getItemCount(): Int {
            // A local copy lets the null check and size read the same reference; null counts as
            // zero rows.
            val partialResults = partialResults
            val count: Int
            count = partialResults?.size ?: 0
            return count
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.statistics_game_cell, parent, false)
            return GameViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: GameViewHolder, itemIndex: Int) {
            val partialResults = partialResults
            val partialResult = partialResults?.get(itemIndex)
            // A null or non-game entry returns without binding, so a recycled holder keeps its
            // earlier contents.
            val partialResultGame = partialResult as? PartialResultGame ?: return

            // Display numbering is one-based: position 0 shows "1".
            val index = itemIndex + 1
            val platform = partialResultGame.platform
            val clzCurrency = prefs.currentClzCurrency
            val value = PriceStringUtils.toPriceStringWithCurrency(partialResultGame.valueCents, clzCurrency)
            val valueOrNothing = if (hideValues) null else value

            holder.numberTextView.text = "$index"
            holder.titleTextView.text = partialResultGame.title
            holder.subTitleTextView.text = platform
            holder.subSubTitleTextView.text = valueOrNothing

            val requestCreator: RequestCreator
            // centerCrop fills the whole cover box and trims overflow; onlyScaleDown leaves
            // smaller images at their own size.
            if (StringUtils.isNotEmpty(partialResultGame.fullCoverPath))
            {
                val width = resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeWidth)
                val height = resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeHeight)

                requestCreator = Picasso.get()
                        .load(File(partialResultGame.fullCoverPath!!))
                        .resize(width, height)
                        .centerCrop()
                        .onlyScaleDown()
            }
            else
            {
                requestCreator = Picasso.get().load(R.drawable.cover_placeholder_thumb)
            }
            requestCreator.into(holder.coverImageView)

            // A null platform keeps the line visible; only an empty string hides it.
            holder.subTitleTextView.visibility = if (platform != null && platform.isEmpty()) View.GONE else View.VISIBLE
            holder.subSubTitleTextView.visibility = if (valueOrNothing != null && valueOrNothing.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return myAdapter
    }
}
