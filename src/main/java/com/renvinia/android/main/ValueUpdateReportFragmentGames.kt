/*
 * Shows a report of game value changes after a price update: a list with one row per updated game,
 * and two summary rows comparing old and new values for the updated games and for the whole
 * collection. The caller supplies updateResultSet before the view is built. onViewCreated sorts
 * its results, fills the adapter and computes the totals. Each row item binds by its position into
 * sortedUpdateResults, so the list order and the adapter order must match. The database and prefs
 * are read from the application object in onCreate and are used later for cover lookups and
 * currency formatting.
 */
package com.renvinia.android.main

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.CLZStringUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.entity.Game
import com.renvinia.android.util.GameUpdateResultSet
import com.renvinia.android.util.GameValueUpdateResult
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.RFastScroller
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

import org.apache.commons.lang3.StringUtils

import java.io.File
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date

class ValueUpdateReportFragmentGames : ValueUpdateReportFragment() {
    private lateinit var database: GameDatabase
    private lateinit var prefs: GamePrefs

    /**
     * Holds the report data. If it is not replaced before onViewCreated runs, the screen shows
     * zero results, zero totals and the time this fragment was constructed.
     */
    var updateResultSet: GameUpdateResultSet = GameUpdateResultSet(emptyList(), BigDecimal.ZERO, BigDecimal.ZERO, Date())

    /**
     * Assigned in onViewCreated, and read by every row bind as the position-indexed source of row
     * data. It must be set before the adapter binds anything.
     */
    lateinit var sortedUpdateResults: List<GameValueUpdateResult>

    /**
     * Created empty with the fragment; its contents are replaced in onViewCreated through
     * updateDataSet.
     */
    private val flexibleAdapter = FlexibleAdapter<IFlexible<*>>(ArrayList())

    private lateinit var totalGamesUpdatedTextView: TextView

    private lateinit var collectionTotalsOldValueTextView: TextView
    private lateinit var collectionTotalsDifferenceImageView: ImageView
    private lateinit var collectionTotalsDifferenceTextView: TextView
    private lateinit var collectionTotalsNewValueTextView: TextView
    private lateinit var collectionTotalsDifferenceContainer: LinearLayout

    private lateinit var updateTotalsOldValueTextView: TextView
    private lateinit var updateTotalsDifferenceImageView: ImageView
    private lateinit var updateTotalsDifferenceTextView: TextView
    private lateinit var updateTotalsNewValueTextView: TextView
    private lateinit var updateTotalsDifferenceContainer: LinearLayout

    private lateinit var recyclerView: RecyclerView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sorting uses comparatorDifferenceDesc, and rows are bound by index into this list, so
        // the list order is the display order.
        sortedUpdateResults = updateResultSet.gameValueUpdateResults.sortedWith(GameValueUpdateResult.comparatorDifferenceDesc)

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, 1, 2))
        recyclerView.adapter = flexibleAdapter

        val fastScrollerThumbColor = ContextCompat.getColor(view.context, R.color.recyclerViewFastScrollerThumbColor)
        val fastScrollerTrackColor = ContextCompat.getColor(view.context, R.color.recyclerViewFastScrollerTrackColor)
        RFastScroller(recyclerView, fastScrollerThumbColor, fastScrollerTrackColor)

        // Adds one placeholder item per result and no data to it. Each item finds its result later
        // through the adapter position, so there is exactly one item for each entry in
        // sortedUpdateResults.
        val newItems = ArrayList<IFlexible<*>>()
        for (result in sortedUpdateResults) {
            newItems.add(UpdateResultItem())
        }

        flexibleAdapter.updateDataSet(newItems)

        totalGamesUpdatedTextView = view.findViewById<TextView>(R.id.totalGamesUpdatedTextView)

        // Builds a headline such as "3 values updated from PriceCharting.com on " followed by the
        // date. With one result the plural "s" is left out, giving "1 value updated".
        val builder = SpannableStringBuilder()
        builder.append("" + sortedUpdateResults.size)
        builder.append(" value")
        builder.append(if (sortedUpdateResults.size == 1) "" else "s")
        builder.append(" updated from PriceCharting.com")
        builder.append(" on ")

        val spanBold = StyleSpan(Typeface.BOLD)
        // The start offset is captured before the date is appended, so the bold span covers only
        // the date and not the text before it.
        val start = builder.length
        builder.append(CLZStringUtils.localizedDate(updateResultSet.date, true))
        builder.setSpan(spanBold, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        totalGamesUpdatedTextView.text = builder

        updateTotalsOldValueTextView = view.findViewById<TextView>(R.id.updateTotalsOldValueTextView)
        updateTotalsDifferenceImageView = view.findViewById<ImageView>(R.id.updateTotalsDifferenceImageView)
        updateTotalsDifferenceTextView = view.findViewById<TextView>(R.id.updateTotalsDifferenceTextView)
        updateTotalsNewValueTextView = view.findViewById<TextView>(R.id.updateTotalsNewValueTextView)
        updateTotalsDifferenceContainer = view.findViewById(R.id.updateTotalsDifferenceContainer)

        // OR-ing the strike-through flag into the existing paintFlags keeps any flags already set,
        // such as anti-aliasing.
        updateTotalsOldValueTextView.paintFlags = updateTotalsOldValueTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // These totals are computed from the updated results only, unlike the collection totals
        // below, which come straight from the result set.
        val oldValuePrice = GameValueUpdateResult.getTotalOldValue(sortedUpdateResults)
        updateTotalsOldValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(oldValuePrice, prefs.currentClzCurrency)

        val diffValuePrice = GameValueUpdateResult.getTotalDifference(sortedUpdateResults)
        updateTotalsDifferenceTextView.text = PriceStringUtils.toPriceStringWithCurrency(diffValuePrice, prefs.currentClzCurrency)

        val newValuePrice = GameValueUpdateResult.getTotalNewValue(sortedUpdateResults)
        updateTotalsNewValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(newValuePrice, prefs.currentClzCurrency)

        // The BigDecimal comparison operators use compareTo, so scale is ignored and 0.00 is
        // treated as zero, not as positive.
        if (diffValuePrice > BigDecimal.ZERO) {
            updateTotalsDifferenceImageView.setImageResource(com.renvinia.R.drawable.ic_north_24px)
            updateTotalsNewValueTextView.setTextColor(ContextCompat.getColor(updateTotalsNewValueTextView.context, com.renvinia.R.color.priceDifferenceColorGreen))
            updateTotalsDifferenceContainer.setBackgroundResource(com.renvinia.R.drawable.rounded_green_background)

        } else if (diffValuePrice < BigDecimal.ZERO) {
            updateTotalsDifferenceImageView.setImageResource(com.renvinia.R.drawable.ic_south_24px)
            updateTotalsNewValueTextView.setTextColor(ContextCompat.getColor(updateTotalsNewValueTextView.context, com.renvinia.R.color.priceDifferenceColorRed))
            updateTotalsDifferenceContainer.setBackgroundResource(com.renvinia.R.drawable.rounded_red_background)

        } else if (diffValuePrice.compareTo(BigDecimal.ZERO) == 0) {
            // Resource id 0 clears the arrow drawable, so no direction is shown when the total did
            // not change.
            updateTotalsDifferenceImageView.setImageResource(0)
            updateTotalsDifferenceTextView.setTextColor(ContextCompat.getColor(updateTotalsDifferenceTextView.context, com.renvinia.R.color.priceOldValueColor))
            updateTotalsDifferenceTextView.text = ""
        }

        collectionTotalsOldValueTextView = view.findViewById<TextView>(R.id.collectionTotalsOldValueTextView)
        collectionTotalsDifferenceImageView = view.findViewById<ImageView>(R.id.collectionTotalsDifferenceImageView)
        collectionTotalsDifferenceTextView = view.findViewById<TextView>(R.id.collectionTotalsDifferenceTextView)
        collectionTotalsNewValueTextView = view.findViewById<TextView>(R.id.collectionTotalsNewValueTextView)
        collectionTotalsDifferenceContainer = view.findViewById(R.id.collectionTotalsDifferenceContainer)

        collectionTotalsOldValueTextView.paintFlags = collectionTotalsOldValueTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        val oldCollectionValuePrice = updateResultSet.collectionValueOld
        collectionTotalsOldValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(oldCollectionValuePrice, prefs.currentClzCurrency)

        val newCollectionValuePrice = updateResultSet.collectionValueNew
        // Computes the difference as new minus old. For example, an old value of 100.00 and a new
        // value of 112.50 give 12.50, which takes the positive branch: up arrow, green new value
        // and green background.
        val diffCollectionValuePrice = newCollectionValuePrice.subtract(updateResultSet.collectionValueOld)

        collectionTotalsDifferenceTextView.text = PriceStringUtils.toPriceStringWithCurrency(diffCollectionValuePrice, prefs.currentClzCurrency)
        collectionTotalsNewValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(newCollectionValuePrice, prefs.currentClzCurrency)

        if (diffCollectionValuePrice > BigDecimal.ZERO) {
            collectionTotalsDifferenceImageView.setImageResource(com.renvinia.R.drawable.ic_north_24px)
            collectionTotalsNewValueTextView.setTextColor(ContextCompat.getColor(collectionTotalsNewValueTextView.context, com.renvinia.R.color.priceDifferenceColorGreen))
            collectionTotalsDifferenceContainer.setBackgroundResource(com.renvinia.R.drawable.rounded_green_background)

        } else if (diffCollectionValuePrice < BigDecimal.ZERO) {
            collectionTotalsDifferenceImageView.setImageResource(com.renvinia.R.drawable.ic_south_24px)
            collectionTotalsNewValueTextView.setTextColor(ContextCompat.getColor(collectionTotalsNewValueTextView.context, com.renvinia.R.color.priceDifferenceColorRed))
            collectionTotalsDifferenceContainer.setBackgroundResource(com.renvinia.R.drawable.rounded_red_background)

        } else if (diffCollectionValuePrice.compareTo(BigDecimal.ZERO) == 0) {
            collectionTotalsDifferenceImageView.setImageResource(0)
            collectionTotalsDifferenceTextView.setTextColor(ContextCompat.getColor(updateTotalsDifferenceTextView.context, com.renvinia.R.color.priceOldValueColor))
            collectionTotalsDifferenceTextView.text = ""
        }

        val bottomBar = view.findViewById<View>(R.id.bottomBar)
        // Grows the bottom padding by the system bar inset so the bar stays clear of the
        // navigation area.
        bottomBar.doOnApplyWindowInsetsPadding { view, windowInsets, initialPadding ->
            val extraBottomPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // Adds the inset to the initial padding rather than the current padding, so repeated
            // inset passes do not keep growing the padding.
            bottomBar.setPadding(bottomBar.paddingLeft, bottomBar.paddingTop, bottomBar.paddingRight, initialPadding.bottom + extraBottomPadding)
        }
    }

    /**
     * Fills database and prefs at creation. In the fragment lifecycle this runs before
     * onCreateView and onViewCreated, so both fields are ready when totals are formatted and rows
     * are bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        database = CLZApplicationGames.instance.database
        prefs = CLZApplicationGames.instance.prefs
        super.onCreate(savedInstanceState)
    }

    /**
     * The view returned by super is ignored in favor of this layout. attachToRoot is false because
     * the fragment framework adds the returned view to its container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_value_update_report, container, false)
    }

    /**
     * A row item that carries no data of its own. Its content comes from sortedUpdateResults at
     * the bound position.
     */
    private inner class UpdateResultItem : AbstractFlexibleItem<UpdateResultViewHolder>() {

        /**
         * Uses identity equality, so two items are equal only if they are the same instance. The
         * adapter therefore treats every newly created item as distinct.
         */
        override fun equals(other: Any?): Boolean {
            return this === other
        }

        override fun getLayoutRes(): Int {
            return R.layout.cell_value_update_result
        }

        /**
         * Creates a holder for a row layout inflated by the adapter. The holder looks up its views
         * once, in its init block.
         */
        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): UpdateResultViewHolder? {
            return UpdateResultViewHolder(view, adapter)
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: UpdateResultViewHolder, position: Int, payloads: MutableList<Any>) {
            // Relies on the adapter position matching the index in sortedUpdateResults. This holds
            // because onViewCreated adds items in that same order.
            val result = sortedUpdateResults[position]

            // Looks up the stored collectible by gameId. A cover image is loaded only when the
            // result is a Game whose display image path is non-empty; every other case shows the
            // front-cover placeholder.
            val gameItem = database.getCollectible(result.gameId)
            if (gameItem is Game) {
                val displayImagePath = gameItem.getDisplayImagePath()
                if (StringUtils.isNotEmpty(displayImagePath)) {

                    // Loads the cover from a local file at the dimension-defined cover size.
                    // centerCrop fills the box by cropping, and onlyScaleDown keeps smaller images
                    // from being enlarged.
                    val resourceWidth = resources.getDimensionPixelSize(R.dimen.updateValueResultCoverSizeWidth)
                    val resourceHeight = resources.getDimensionPixelSize(R.dimen.updateValueResultCoverSizeHeight)

                    Picasso.get().load(File(displayImagePath!!))
                            .resize(resourceWidth, resourceHeight).centerCrop().onlyScaleDown()
                            .into(holder.coverImageView)
                } else {
                    // The placeholder is set explicitly in both fallback branches, so a recycled
                    // holder never keeps the previous row's cover.
                    Picasso.get().load(R.drawable.cover_placeholder_front).into(holder.coverImageView)
                }
            } else {
                Picasso.get().load(R.drawable.cover_placeholder_front).into(holder.coverImageView)
            }

            holder.titleTextView.text = result.title

            // The collection status supplies its own list icon resource, which is set on every
            // bind.
            holder.collectionStatusImageView.setImageResource(result.collectionStatus.resIDForListIcon)

            // The quantity is shown only for more than one copy: a quantity of 3 shows "Qty: 3",
            // while 1 or 0 shows nothing. The empty text also clears any text left from an earlier
            // row in a reused holder.
            if (result.quantity > 1) {
                holder.quantityTextView.text = "Qty: " + result.quantity
            } else {
                holder.quantityTextView.text = ""
            }

            holder.gradeTextView.text = result.completeness
            holder.platformTextView.text = result.platform

            // All three amounts use the currency currently chosen in prefs, the same currency used
            // for the summary totals.
            holder.oldValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(result.oldValue, prefs.currentClzCurrency)
            holder.newValueTextView.text = PriceStringUtils.toPriceStringWithCurrency(result.newValue, prefs.currentClzCurrency)
            holder.valueDifferenceTextView.text = PriceStringUtils.toPriceStringWithCurrency(result.difference, prefs.currentClzCurrency)

            // Only a strictly positive difference gets the up arrow and green styling. A zero
            // difference gets no arrow and neutral styling, like the totals.
            if (result.difference > BigDecimal.ZERO) {
                holder.valueDifferenceImageView.setImageResource(com.renvinia.R.drawable.ic_north_24px)
                holder.newValueContainer.setBackgroundResource(com.renvinia.R.drawable.rounded_green_background)
                holder.newValueTextView.setTextColor(ContextCompat.getColor(holder.itemView.context, com.renvinia.R.color.priceDifferenceColorGreen))
            } else if (result.difference.compareTo(BigDecimal.ZERO) == 0) {
                // Resource id 0 clears both the arrow and the background, so a recycled holder
                // does not keep the styling of an earlier row.
                holder.valueDifferenceImageView.setImageResource(0)
                holder.newValueContainer.setBackgroundResource(0)
                holder.newValueTextView.setTextColor(ContextCompat.getColor(holder.itemView.context, com.renvinia.R.color.priceOldValueColor))
            } else {
                // Reached only for a negative difference: the down arrow, red background and red
                // new value.
                holder.valueDifferenceImageView.setImageResource(com.renvinia.R.drawable.ic_south_24px)
                holder.newValueContainer.setBackgroundResource(com.renvinia.R.drawable.rounded_red_background)
                holder.newValueTextView.setTextColor(ContextCompat.getColor(holder.itemView.context, com.renvinia.R.color.priceDifferenceColorRed))
            }
        }
    }

    /**
     * Caches the row's child views so each bind can set them without repeated lookups.
     */
    private inner class UpdateResultViewHolder(itemView: View, flexibleAdapter: FlexibleAdapter<*>) : FlexibleViewHolder(itemView, flexibleAdapter) {

        val coverImageView: ImageView
        val titleTextView: TextView
        val collectionStatusImageView: ImageView
        val quantityTextView: TextView
        val oldValueTextView: TextView
        val newValueTextView: TextView
        val valueDifferenceTextView: TextView
        val valueDifferenceImageView: ImageView
        val newValueContainer: LinearLayout
        val gradeTextView: TextView
        val platformTextView: TextView

        init {
            coverImageView = itemView.findViewById(R.id.coverImageView)
            titleTextView = itemView.findViewById(R.id.titleTextView)
            collectionStatusImageView = itemView.findViewById(R.id.collectionStatusImageView)
            quantityTextView = itemView.findViewById(R.id.quantityTextView)
            oldValueTextView = itemView.findViewById(R.id.oldValueTextView)
            newValueTextView = itemView.findViewById(R.id.newValueTextView)
            valueDifferenceTextView = itemView.findViewById(R.id.valueDifferenceTextView)
            valueDifferenceImageView = itemView.findViewById(R.id.valueDifferenceImageView)
            newValueContainer = itemView.findViewById(R.id.newValueContainer)
            gradeTextView = itemView.findViewById<TextView>(R.id.gradeTextView)
            platformTextView = itemView.findViewById<TextView>(R.id.platformTextView)

            // Strike-through is set once per holder rather than on each bind, because paint flags
            // persist across rebinds of the same view.
            oldValueTextView.paintFlags = oldValueTextView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }
}
