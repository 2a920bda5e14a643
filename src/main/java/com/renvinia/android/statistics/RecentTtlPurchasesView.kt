/*
 * A statistics card that lists games one per row, each showing a rank number, cover image, title,
 * platform and localized date added, with one-pixel dividers between rows. Callers pass the list
 * to setGames, which rebuilds every row from scratch, and the card's no-data text shows only when
 * that list is empty.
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

internal class RecentTtlPurchasesView(context: Context, val prefs: GamePrefs) : StatisticsCell(context) {
    /**
     * Vertical container that holds the rows and dividers. It sits full-width inside the cell's
     * content view and grows to fit them.
     */
    val linearLayout = LinearLayout(context)

    init {
        linearLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        linearLayout.orientation = LinearLayout.VERTICAL
        contentView.addView(linearLayout)
    }

    override fun topBarTitleText(): String = "Most recent toy additions"

    override fun topBarDetailText(): String = "tap to show all"

    override fun noDataTextText(): String = "No toys in collection"

    fun setGames(hardwareItems: List<Game>) {
        // The message is toggled before the rows are rebuilt. An empty list leaves the container
        // cleared with only the message visible.
        if (!hardwareItems.isEmpty()) {
            noDataTextView.visibility = View.GONE
        } else {
            noDataTextView.visibility = View.VISIBLE
        }

        // Clearing first makes repeated calls replace the rows rather than append to them.
        linearLayout.removeAllViews()
        // Ranks start at 1, so the game at index 2 is shown as 3.
        hardwareItems.forEachIndexed { index, game ->
            val viewHolder = GameDateViewHolder.getNewViewHolder(context, linearLayout)
            // dateAdded is stored in seconds
            viewHolder.bind(index + 1, game.displayImagePath, game.getTitle(), game.platformString, CLZStringUtils.localizedDate(Date(game.dateAdded * 1000L), true))

            // Every row gets the same fixed height taken from the cover-size dimension.
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeHeight))
            viewHolder.itemView.layoutParams = layoutParams
            linearLayout.addView(viewHolder.itemView)

            // A divider follows each row except the one equal to the list's last item.
            if (game != hardwareItems.lastOrNull()) {
                val separator = View(context)
                // One dp converted to pixels for the divider's thickness.
                separator.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(1))
                separator.setBackgroundResource(R.drawable.divider_horizontal_bright)
                linearLayout.addView(separator)
            }
        }
    }
}
