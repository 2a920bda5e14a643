/*
 * Statistics card that shows a numbered list of items with their current value, one row per Game
 * passed to setHardwareItems. Each constructor ends in init(), which places a vertical
 * LinearLayout inside the inherited contentView. setHardwareItems clears that layout and adds one
 * GameValueViewHolder row per item, with a thin separator between rows. It shows the inherited
 * noDataTextView only when the list is empty.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renvinia.CLZUtils
import com.renvinia.android.GamePrefs
import com.renvinia.android.entity.Game
import com.renvinia.javamobile.android.games.R

internal class MostValuableTtlItemsView : StatisticsCell {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * Only the GamePrefs constructor assigns this; the other two constructors leave it unset.
     * setHardwareItems reads it for every row, so it must be assigned before that method gets a
     * non-empty list.
     */
    lateinit var prefs: GamePrefs

    constructor(context: Context, prefs: GamePrefs) : super(context) {
        this.prefs = prefs
        init()
    }

    /**
     * Kotlin runs property initializers before the body of any secondary constructor, so this
     * layout already exists when a constructor body calls init().
     */
    val linearLayout = LinearLayout(context)

    override fun topBarTitleText(): String {
        return "Most valuable Toys"
    }

    override fun topBarDetailText(): String? {
        return "tap to show all"
    }

    override fun noDataTextText(): String? {
        return "No value information available"
    }

    /**
     * Must run exactly once per instance; a second call would add the same LinearLayout to
     * contentView again.
     */
    private fun init() {

        val linearLayoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        linearLayout.layoutParams = linearLayoutParams
        linearLayout.orientation = LinearLayout.VERTICAL

        contentView.addView(linearLayout)
    }

    fun setHardwareItems(hardwareItems: List<Game>) {

        if (hardwareItems.isNotEmpty()) {
            noDataTextView.visibility = View.GONE
        } else {
            noDataTextView.visibility = View.VISIBLE
        }
        // Clearing first turns each call into a full replacement, so calling it again never stacks
        // old rows under new ones.
        linearLayout.removeAllViews()

        hardwareItems.forEachIndexed { index, game ->
            val ordinal = index + 1
            val viewHolder = GameValueViewHolder.getNewViewHolder(context, linearLayout)

            val displayImagePath = game.displayImagePath
            val title = game.title
            val platformString = game.platformString
            val gameCompleteness = game.gameCompleteness
            val hasBox = game.hasBox
            val hasManual = game.hasManual
            val currentValueCents = game.currentValueCents
            // Every row is formatted with the same currency taken from prefs.
            val currentClzCurrency = prefs.currentClzCurrency

            viewHolder.bind(
                ordinal,
                displayImagePath,
                title,
                platformString,
                gameCompleteness,
                hasBox,
                hasManual,
                currentValueCents,
                currentClzCurrency
            )
            // Each row has a fixed height of 52dp, converted to pixels.
            val layoutParams = LinearLayout.LayoutParams(
                MATCH_PARENT,
                CLZUtils.convertDpToPixel(52)
            )
            viewHolder.itemView.layoutParams = layoutParams
            linearLayout.addView(viewHolder.itemView)

            // Compares with equals. A separator follows every row except any row equal to the last
            // item. Three distinct items give three rows and two separators, five children in all.
            if (game != hardwareItems.lastOrNull()) {
                val separatorView = View(context)
                separatorView.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, CLZUtils.convertDpToPixel(1))
                separatorView.setBackgroundResource(R.drawable.list_separator)
                linearLayout.addView(separatorView)
            }
        }
    }
}
