/*
 * Builds the games collection list. It supplies list rows whose heights scale with the system font
 * size, and grid cards filled from PartialResultGame. Every card shows the cover, the platform
 * icon and an optional completeness/value badge. Cards also show a collection-status colour bar
 * and, for toys-to-life items, a series line and a special background. The prefs field is read in
 * onCreate and used throughout, and the list options built from it carry the sort order and the
 * value-display switch.
 */
package com.renvinia.android.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvinia.CLZStringUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultGame
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.GameCompleteness
import com.renvinia.android.enums.GameItemType
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.main.IListViewItem
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso
import org.apache.commons.lang3.StringUtils
import java.io.File

class CollectibleListFragmentGames : CollectibleListFragment() {

    private val database = CLZApplication.instance.database
    /**
     * Assigned in onCreate before super.onCreate, and used by the options, the row and the card
     * methods.
     */
    private lateinit var prefs: GamePrefs

    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = CLZApplicationGames.getInstance().prefs
        super.onCreate(savedInstanceState)
    }

    private val thumbnailViewScaleType = ThumbViewScaleType.ASPECT_FIT

    override fun getCollectibleListFragmentOptions(): CollectibleListFragmentOptions {
        // When no sub-collection matches the current hash, the collection type id falls back to 0
        // for the saved sort lookup.
        val collectionId = database.getSubCollection(prefs.currentCollectionHash)?.collectionTypeId ?: 0
        val sortOption = prefs.getSavedSortOptionConfig(collectionId)
        val forceShowValueTextView = prefs.forceShowValueInListView()
        return CollectibleListFragmentOptionsGames(sortOption, forceShowValueTextView)
    }

    /**
     * Scales the row height by the font scale. For example, height 80 at scale 1.3 gives 104. The
     * cover image then gets that same height and a width scaled by the same factor. The value
     * layout is used only when the show-value preference is on.
     */
    override fun getNewListViewItemForContext(context: Context?, parent: ViewGroup?): IListViewItem {
        val scale = resources.configuration.fontScale

        val forceShowValue = prefs.forceShowValueInListView()

        val inflater = LayoutInflater.from(this.context)
        val layoutId = if (forceShowValue) R.layout.listviewitem_with_value else R.layout.listviewitem_normal
        val iListViewItem = inflater.inflate(layoutId, parent, false) as IListViewItem

        val view = iListViewItem.view
        var layoutParams = view.layoutParams
        // Inflating with attachToRoot false sets layout params only when a parent is given, so
        // with a null parent no scaling is done.
        if (layoutParams != null) {
            layoutParams.height = (layoutParams.height * scale).toInt()

            val height = layoutParams.height

            val imageView: ImageView = view.findViewById(R.id.listviewitemcover)
            layoutParams = imageView.layoutParams

            layoutParams.height = height
            layoutParams.width = (layoutParams.width * scale).toInt()
        }


        return iListViewItem
    }

    override fun getNewCardViewLayout(context: Context): CardViewLayout {
        return CardViewGame(context)
    }

    override fun showThumbViewStyleToggle(): Boolean {
        return true
    }

    override fun getThumbnailViewScaleType(): ThumbViewScaleType = thumbnailViewScaleType

    private inner class CardViewGame(val context: Context): CardViewLayout() {

        override fun getNewViewHolder(): CardViewHolder {
            val inflater = LayoutInflater.from(context)
            // Uses the shared card layout from the base library's R rather than the games R. It is
            // inflated against attachedRecyclerView but not attached.
            val view = inflater.inflate(com.renvinia.R.layout.cardview_card, attachedRecyclerView, false)

            return CardViewHolderGame(view)
        }

        /**
         * Game cards need no header setup.
         */
        override fun configureHeaderViewHolder(headerViewHolder: HeaderViewHolder) {
        }

        private inner class CardViewHolderGame(view: View): CardViewHolder(view) {

            private val seriesTextView: TextView = view.findViewById(R.id.seriesTextView)
            private val topTextView: TextView = view.findViewById(R.id.topTextView)
            private val platformImageView: ImageView = view.findViewById(R.id.platformImageView)
            private val valueTextView: TextView = view.findViewById(R.id.valueTextView)
            private val collectionStatusView: View = view.findViewById(R.id.collectionStatusView)
            /**
             * Kept so that a recycled holder can put back the original background after it showed
             * a toys-to-life item.
             */
            private val defaultItemBackground = view.background

            override fun bind(
                partialResult: PartialResult,
                thumbSize: Int,
                collectibleListFragmentOptions: CollectibleListFragmentOptions
            ) {
                super.bind(partialResult, thumbSize, collectibleListFragmentOptions)

                // Cancels any earlier load for this image view, so a pending cover for a previous
                // item cannot land on this recycled holder.
                Picasso.get().cancelRequest(imageView)

                // Results that are not games stop here, after only the base binding.
                val partialResultGame = partialResult as? PartialResultGame ?: return
                topTextView.text = partialResultGame.title

                imageView.setImageResource(0)

                val coverPath = partialResultGame.getDisplayCoverPath()

                // A non-empty path whose file is missing gets the placeholder cover, the same as
                // no path at all.
                if (!coverPath.isNullOrEmpty() && File(coverPath).exists()) {
                    Picasso.get()
                        .load(File(coverPath))
                        .into(imageView)
                } else {
                    Picasso.get()
                        .load(R.drawable.missingcoverthumbtransparent)
                        .into(imageView)
                }

                // -1 stands for no icon. It covers an empty platform and a platform name with no
                // matching icon, and in both cases the icon view is hidden.
                var resourceID = -1
                if (StringUtils.isNotEmpty(partialResultGame.platform)) {
                    val icon = PlatformIcon.iconForFormatName(partialResultGame.platform)
                    resourceID = icon?.resourceID ?: -1
                }

                if (resourceID != -1) {
                    platformImageView.setImageResource(resourceID)
                    platformImageView.visibility = View.VISIBLE
                } else {
                    platformImageView.visibility = View.GONE
                }

                // The value badge shows only when completeness is not NA and the show-value
                // preference is on.
                val hideValues = partialResultGame.completeness == GameCompleteness.NA
                        || !prefs.forceShowValueInListView()
                valueTextView.visibility = if (hideValues) View.GONE else View.VISIBLE

                // Extras are appended only for LOOSE. A loose game with box and manual reads as
                // its short name plus " + B + M".
                var valueString = partialResultGame.completeness.shortDisplayName
                if (partialResultGame.completeness == GameCompleteness.LOOSE && partialResultGame.hasBox()) {
                    valueString += " + B"
                }
                if (partialResultGame.completeness == GameCompleteness.LOOSE && partialResultGame.hasManual()) {
                    valueString += " + M"
                }

                // With a positive value, the price text is joined after the completeness text
                // using " | ". Zero or negative values show the completeness text alone.
                if (partialResultGame.valueCents > 0) {
                    val valueCents = partialResultGame.valueCents
                    val currency = prefs.currentClzCurrency
                    val valueText = PriceStringUtils.toNonDecimalPriceStringWithCurrency(valueCents, currency)
                    val combinedValueText = CLZStringUtils.concatWithSeparator(valueString, valueText, " | ")

                    valueTextView.text = combinedValueText
                } else {
                    valueTextView.text = valueString
                }

                if (prefs.currentTheme.getThemeTint() === AppThemeProvider.ThemeTint.DARK) {
                    valueTextView.setBackgroundResource(R.drawable.completion_value_background_dark)
                } else {
                    valueTextView.setBackgroundResource(R.drawable.completion_value_background)
                }

                val collectionStatus = partialResultGame.collectionStatus

                // Only statuses other than IN_COLLECTION colour the bar. Setting resource 0 clears
                // the colour left from a recycled item.
                if (collectionStatus != null && collectionStatus !== CollectionStatus.IN_COLLECTION) {
                    collectionStatusView.setBackgroundResource(collectionStatus.listBarColorId)
                } else {
                    collectionStatusView.setBackgroundResource(0)
                }

                // Toys-to-life cards show the series line only when it is non-empty. The light
                // theme gets the white background variant.
                if (partialResultGame.gameItemType === GameItemType.TOYS_TO_LIFE) {
                    val series = partialResultGame.series
                    if (!series.isNullOrEmpty()) {
                        seriesTextView.text = series
                        seriesTextView.visibility = View.VISIBLE
                    } else {
                        seriesTextView.visibility = View.GONE
                    }

                    if (prefs.currentTheme.getThemeTint() === AppThemeProvider.ThemeTint.LIGHT) {
                        itemView.setBackgroundResource(R.drawable.issue_cell_background_ttl_white)
                    } else {
                        itemView.setBackgroundResource(R.drawable.issue_cell_background_ttl)
                    }
                } else {
                    // Other item types hide the series line and restore the saved default
                    // background.
                    seriesTextView.visibility = View.GONE
                    itemView.background = defaultItemBackground
                }
            }
        }
    }
}
