/*
 * Statistics cell listing the most valuable games as stacked rows in a vertical LinearLayout
 * inside the inherited contentView. setGames rebuilds the list on every call. It clears old rows,
 * creates a GameValueViewHolder per game and binds it with the game's fields and the currency from
 * prefs. Each row is fixed at 52 dp, with 1 dp dividers between rows. The holders only inflate and
 * fill rows here; no RecyclerView is involved.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.renvinia.CLZUtils
import com.renvinia.android.GamePrefs
import com.renvinia.android.entity.Game

internal class MostValuableGamesView : StatisticsCell {
    /**
     * Property initializers run after the superclass constructor and before the constructor
     * bodies, so this layout already exists when init adds it.
     */
    val linearLayout: LinearLayout = LinearLayout(getContext())
    /**
     * Supplies the currency that every row's value is formatted in.
     */
    lateinit var prefs: GamePrefs

    internal constructor(context: Context, prefs: GamePrefs) : super(context) {
        this.prefs = prefs
        this.init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        this.init()
    }

    override fun topBarTitleText(): String {
        return "Most valuable games"
    }

    override fun topBarDetailText(): String {
        return "tap to show all"
    }

    override fun noDataTextText(): String {
        return "No value information available"
    }

    private fun init() {
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        linearLayout.layoutParams = layoutParams
        linearLayout.orientation = LinearLayout.VERTICAL
        contentView.addView(linearLayout)
    }

    fun setGames(games: List<Game>) {
        val empty = games.isEmpty()
        if (!empty) {
            noDataTextView.visibility = View.GONE
        } else {
            noDataTextView.visibility = View.VISIBLE
        }
        // Clearing first makes repeated calls replace the rows instead of appending to them; an
        // empty list leaves only the no-data text.
        linearLayout.removeAllViews()
        for (index in games.indices) {
            val game = games[index]
            val holder = GameValueViewHolder.getNewViewHolder(context, linearLayout)
            val displayImagePath = game.displayImagePath
            val title = game.title
            val platformString = game.platformString
            val gameCompleteness = game.gameCompleteness
            val hasBox = game.hasBox
            val hasManual = game.hasManual
            val currentValueCents = game.currentValueCents
            val currentClzCurrency = prefs.currentClzCurrency
            // The rank is index + 1, so the first game shows as "1.".
            holder.bind(
                index + 1,
                displayImagePath,
                title,
                platformString,
                gameCompleteness,
                hasBox,
                hasManual,
                currentValueCents,
                currentClzCurrency
            )
            // A fixed 52 dp height per row keeps every row the same size, whatever the inflated
            // layout asks for.
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CLZUtils.convertDpToPixel(52)
            )
            holder.itemView.layoutParams = layoutParams
            linearLayout.addView(holder.itemView)
            // The divider check compares each game by equality with the list's last element. Three
            // games give row, divider, row, divider, row: five children.
            if (game != games.lastOrNull()) {
                val divider = View(getContext())
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    CLZUtils.convertDpToPixel(1)
                )
                divider.layoutParams = layoutParams
                divider.setBackgroundResource(com.renvinia.R.drawable.list_separator)
                linearLayout.addView(divider)
            }
        }
    }
}
