/*
 * Statistics card that lists hardware items with the localized date each was added, numbered from
 * 1. The init block places a vertical LinearLayout inside the inherited contentView. setGames
 * clears that layout and adds one GameDateViewHolder row per item, with separators between rows.
 * It shows the inherited noDataTextView only when the list is empty.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renvinia.CLZStringUtils
import com.renvinia.CLZUtils
import com.renvinia.android.GamePrefs
import com.renvinia.android.entity.Game
import com.renvinia.javamobile.android.games.R
import java.util.Date

internal class RecentHardwarePurchasesView(context: Context, val prefs: GamePrefs) : StatisticsCell(context) {

    override fun topBarTitleText(): String {
        return "Most recent hardware additions"
    }

    override fun topBarDetailText(): String? {
        return "tap to show all"
    }

    override fun noDataTextText(): String? {
        return "No hardware items in collection"
    }

    /**
     * Must stay above the init block: property initializers and init blocks run in declaration
     * order, and init reads this layout.
     */
    val linearLayout = LinearLayout(context)

    init {

        val linearLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        linearLayout.layoutParams = linearLayoutParams
        linearLayout.orientation = LinearLayout.VERTICAL

        contentView.addView(linearLayout)
    }

    fun setGames(hardwareItems: List<Game>) {
        noDataTextView.visibility = if (hardwareItems.isNotEmpty()) View.GONE else View.VISIBLE
        // Clears the previous rows so that each call fully replaces the shown list.
        linearLayout.removeAllViews()

        hardwareItems.forEachIndexed { index, game ->
            val ordinal = index + 1
            val viewHolder = GameDateViewHolder.getNewViewHolder(context, linearLayout)

            // dateAdded is stored in seconds
            val dateAddedString = CLZStringUtils.localizedDate(Date(game.dateAdded.toLong() * 1000L), true)

            viewHolder.bind(ordinal, game.displayImagePath, game.title, game.platformString, dateAddedString)

            // Every row uses the same height, taken from the statisticsCoverSizeHeight dimension
            // in pixels.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeHeight))
            viewHolder.itemView.layoutParams = layoutParams
            linearLayout.addView(viewHolder.itemView)

            // Uses equals against the last element. Two distinct items give two rows and one
            // separator.
            if (game != hardwareItems.lastOrNull()) {
                val separatorView = View(context)
                separatorView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(1))
                separatorView.setBackgroundResource(R.drawable.list_separator)
                linearLayout.addView(separatorView)
            }
        }
    }

}
