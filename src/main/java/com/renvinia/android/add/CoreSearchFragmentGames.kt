/*
 * Builds the rows of a games barcode search list and binds each search and its results into them.
 * getFlexibleItemsForCoreItems picks a row kind per search from its result count: none, one, or
 * several, where several becomes a parent row whose child rows are made by ChildItemGameFactory.
 * Each row kind gets its view holder from a factory created once per fragment. Child rows hold a
 * checkbox that writes selection into its result and calls didChangeSelection, which rebinds every
 * row so the parent row can show its first checked result. Price lines read the GamePrefs loaded
 * in onCreate, so binding must not happen before onCreate has run.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.renvinia.CLZStringUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import org.apache.commons.collections4.ListUtils

class CoreSearchFragmentGames : CoreSearchFragment<CoreSearchGames>() {
    /**
     * Holds this fragment because the child classes below are nested, not inner, and can only
     * reach prefs and listener through a passed reference.
     */
    private val childItemGameFactory: ChildItemGameFactory = ChildItemGameFactory(this)
    /**
     * These factories are created once and shared by every item of the matching kind that
     * getFlexibleItemsForCoreItems builds.
     */
    private val noResultsViewHolderGamesFactory: NoResultsViewHolderGamesFactory = NoResultsViewHolderGamesFactory()
    private val singleResultViewHolderGamesFactory: SingleResultViewHolderGamesFactory = SingleResultViewHolderGamesFactory()
    private val parentViewHolderGamesFactory: ParentViewHolderGamesFactory = ParentViewHolderGamesFactory()
    private val childViewHolderGamesFactory: ChildViewHolderGamesFactory = ChildViewHolderGamesFactory()

    /**
     * Read by all three bind methods for price settings; it is only assigned in onCreate, and any
     * read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: GamePrefs

    override fun getLayoutID(): Int {
        return R.layout.fragment_core_add_by_barcode
    }

    override fun shouldShowAddButton(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so prefs is already set while the base class's onCreate
        // runs.
        prefs = CLZApplicationGames.getInstance().prefs

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Keep the bottom toolbar clear of the system bars
        mBottomToolbar.doOnApplyWindowInsetsPadding { paddedView, insets, padding ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The bottom padding becomes the padding given to the callback plus the system bars'
            // bottom inset, e.g. 8 px given and a 48 px navigation bar yield 56 px.
            paddedView.updatePadding(bottom = padding.bottom + systemBarsInsets.bottom)
        }
    }

    override fun didChangeSelection() {
        super.didChangeSelection()

        // A checkbox change in one child row can change which result its parent row shows, so all
        // rows are rebound rather than only the toggled one.
        flexibleAdapter.notifyDataSetChanged()
    }

    /**
     * Each search gives exactly one top-level item, in the same order as the input list.
     */
    override fun getFlexibleItemsForCoreItems(coreSearchGames: List<CoreSearchGames>): List<AbstractFlexibleItem<*>> {
        val items: MutableList<AbstractFlexibleItem<*>> = ArrayList()
        // emptyIfNull turns a null list from a Java caller into an empty one, so the result is
        // then an empty item list instead of an exception.
        for (search in ListUtils.emptyIfNull(coreSearchGames)) {
            // Row kind by result count: 0 results gives a no-results row (also used while the
            // search is still running), 1 gives a single-result row, and 2 or more give an
            // expandable parent row.
            if (search.coreSearchResults.size == 0) {
                items.add(NoResultsItemGames(search, noResultsViewHolderGamesFactory))
            } else if (search.coreSearchResults.size == 1) {
                items.add(SingleResultItemGames(search, singleResultViewHolderGamesFactory))
            } else {
                items.add(ParentItemGames(parentViewHolderGamesFactory, childItemGameFactory, childViewHolderGamesFactory, search))
            }
        }

        return items
    }

    private inner class NoResultsViewHolderGamesFactory : ViewHolderFactory<NoResultsViewHolderGames?>() {
        override fun getNewViewHolder(view: View, flexibleAdapter: FlexibleAdapter<*>): NoResultsViewHolderGames {
            return NoResultsViewHolderGames(view, flexibleAdapter)
        }
    }

    private inner class NoResultsViewHolderGames(view: View, adapter: FlexibleAdapter<*>):
        NoResultsViewHolder<CoreSearchGames?>(view, adapter) {
        private val mBarcodeTextView: TextView = view.findViewById(R.id.bottomTextView)
        private val mTopTextView: TextView = view.findViewById(R.id.topTextView)
        private val mProgressBar: ProgressBar = view.findViewById(R.id.progressBar)

        /**
         * The same row serves both a running search and a finished empty one, depending on
         * isSearching.
         */
        override fun bind(coreSearch: CoreSearchGames?) {
            super.bind(coreSearch)

            // A null search throws here; the barcode is always shown in the bottom line.
            mBarcodeTextView.text = coreSearch!!.barcode

            if(coreSearch.isSearching) {
                mTopTextView.text = "Searching..."
                mProgressBar.visibility = View.VISIBLE
            }
            else {
                mTopTextView.text = "No Results"
                mProgressBar.visibility = View.GONE
            }
        }
    }

    private inner class NoResultsItemGames(coreSearch: CoreSearchGames?,
        viewHolderFactory: NoResultsViewHolderGamesFactory?
    ) : NoResultsItem<CoreSearchGames?, NoResultsViewHolderGames?, NoResultsViewHolderGamesFactory?>(coreSearch, viewHolderFactory)

    private inner class SingleResultViewHolderGamesFactory : ViewHolderFactory<SingleResultViewHolderGames?>() {
        override fun getNewViewHolder(view: View, flexibleAdapter: FlexibleAdapter<*>): SingleResultViewHolderGames {
            return SingleResultViewHolderGames(view, flexibleAdapter)
        }
    }

    private inner class SingleResultViewHolderGames(view: View, adapter: FlexibleAdapter<*>):
        SingleResultViewHolder<CoreSearchGames?>(view, adapter) {
        private val thumbImageView: ImageView = view.findViewById(R.id.thumb)
        private val titleTextView: TextView = view.findViewById(R.id.topTextView)
        private val platformImageView: ImageView = view.findViewById(R.id.platformIcon)
        private val editionTextView: TextView = view.findViewById(R.id.editionTextView)
        private val barcodeRegionTextView: TextView = view.findViewById(R.id.barcodeRegionTextView)
        private val valueTextView: TextView = view.findViewById(R.id.valueTextView)

        override fun bind(coreSearch: CoreSearchGames?) {
            super.bind(coreSearch)

            // The result is cast to the games type, which throws ClassCastException for another
            // result type; when it is null, bind returns after the base class bind.
            val resultGames = (coreSearch!!.searchResult as CoreSearchResultGames?) ?: return

            // Picasso scales the thumbnail to fit within this width and height, keeping its aspect
            // ratio through centerInside, and shows the add-photo drawable until the image is
            // loaded.
            val width = this@CoreSearchFragmentGames.resources.getDimensionPixelSize(R.dimen.addAutoCoverSizeWidth)
            val height = this@CoreSearchFragmentGames.resources.getDimensionPixelSize(R.dimen.addAutoCoverSizeHeight)

            Picasso.get().load(resultGames.thumbURLString).resize(width, height).centerInside().placeholder(R.drawable.ic_add_photo).into(thumbImageView)
            titleTextView.text = resultGames.title

            // An override barcode, when not null, is preferred over the UPC; e.g. upc "0451" with
            // overrideBarcode "0999" shows "0999".
            var upcString = resultGames.overrideBarcode
            if(upcString == null) {
                upcString = resultGames.upc
            }
            // The barcode and region are combined with " - " as the separator.
            barcodeRegionTextView.text = CLZStringUtils.concatWithSeparator(upcString, resultGames.region, " - ")

            // With no known icon for the platform, the image is cleared and hidden so a recycled
            // row does not keep the previous row's icon.
            val platformIcon = PlatformIcon.iconForFormatName(resultGames.platform)
            if (platformIcon != null) {
                platformImageView.setImageResource(platformIcon.resourceID)
                platformImageView.visibility = View.VISIBLE
            } else {
                platformImageView.setImageResource(0)
                platformImageView.visibility = View.GONE
            }

            // The price depends on the user's prefill choices for completeness, box and manual,
            // and is formatted in the user's current currency.
            val completeness = this@CoreSearchFragmentGames.prefs.prefillGameCompleteness
            val price = resultGames.getPriceForCompleteness(completeness, this@CoreSearchFragmentGames.prefs.prefillHasBox, this@CoreSearchFragmentGames.prefs.prefillHasManual)
            if (price != null) {
                valueTextView.text = PriceStringUtils.toPriceStringWithCurrency(price, this@CoreSearchFragmentGames.prefs.currentClzCurrency)
                valueTextView.visibility = View.VISIBLE
            } else {
                // Clearing and hiding the value keeps a recycled row from showing an older price.
                valueTextView.text = ""
                valueTextView.visibility = View.GONE
            }

            editionTextView.text = resultGames.edition

            // Setting a click listener makes the view clickable, even when the listener is null,
            // so clickability is reset explicitly when there is no large cover to show.
            if (!TextUtils.isEmpty(resultGames.coverLargeUrl)) {
                thumbImageView.setOnClickListener { v: View? ->
                    if (this@CoreSearchFragmentGames.listener != null) {
                        listener!!.shouldShowFullCover(this@CoreSearchFragmentGames, resultGames.coverLargeUrl!!, thumbImageView)
                    }
                }
            } else {
                thumbImageView.setOnClickListener(null)
                thumbImageView.isClickable = false
            }
        }

        /**
         * Passes false as the third argument, while the parent and child holders pass true for
         * theirs.
         */
        override fun updateExist(coreSearch: CoreSearchGames?) {
            val coreSearchResult = coreSearch!!.searchResult
            this@CoreSearchFragmentGames.setHighLightedIfExists(false, coreSearchResult, false, titleTextView)
            this@CoreSearchFragmentGames.setHighLightedIfExistsSecondary(false, coreSearchResult, false, barcodeRegionTextView, editionTextView)
        }
    }

    private inner class SingleResultItemGames(coreSearch: CoreSearchGames?,
        viewHolderFactory: SingleResultViewHolderGamesFactory?
    ) : SingleResultItem<CoreSearchGames?, SingleResultViewHolderGames?, SingleResultViewHolderGamesFactory?>(coreSearch, viewHolderFactory)

    private inner class ParentViewHolderGamesFactory : ViewHolderFactory<ParentViewHolderGames?>() {
        override fun getNewViewHolder(view: View, flexibleAdapter: FlexibleAdapter<*>): ParentViewHolderGames {
            return ParentViewHolderGames(view, flexibleAdapter)
        }
    }

    private inner class ParentViewHolderGames(view: View, adapter: FlexibleAdapter<*>) :
        ParentViewHolder<CoreSearchGames?>(view, adapter) {
        private val titleTextView: TextView = view.findViewById(R.id.topTextView)
        private val platformImageView: ImageView = view.findViewById(R.id.platformIcon)
        private val editionTextView: TextView = view.findViewById(R.id.editionTextView)
        private val barcodeRegionTextView: TextView = view.findViewById(R.id.barcodeRegionTextView)
        private val valueTextView: TextView = view.findViewById(R.id.valueTextView)

        override fun bind(coreSearch: CoreSearchGames?) {
            super.bind(coreSearch)

            // The parent row stands for its first checked result; when nothing is checked this is
            // null and the row shows a generic placeholder.
            val firstChild = coreSearch!!.firstCheckedSearchResult as CoreSearchResultGames?

            if (firstChild == null) {
                mThumbImageView.setImageResource(R.drawable.ic_add_photo)
                mThumbImageView.setOnClickListener(null)
                mThumbImageView.isClickable = false
                // Every field is reset here before returning so a recycled row keeps nothing from
                // an earlier binding.
                titleTextView.text = "Multiple results"
                barcodeRegionTextView.text = ""
                platformImageView.visibility = View.GONE
                valueTextView.text = ""
                valueTextView.visibility = View.GONE
                editionTextView.text = ""
                return
            }

            val width = this@CoreSearchFragmentGames.resources.getDimensionPixelSize(R.dimen.addAutoCoverSizeWidth)
            val height = this@CoreSearchFragmentGames.resources.getDimensionPixelSize(R.dimen.addAutoCoverSizeHeight)

            Picasso.get().load(firstChild.thumbURLString).resize(width, height).centerInside().placeholder(R.drawable.ic_add_photo).into(mThumbImageView)
            titleTextView.text = firstChild.title
            // Unlike the single-result row, this row shows the UPC only and ignores any override
            // barcode.
            barcodeRegionTextView.text = CLZStringUtils.concatWithSeparator(firstChild.upc, firstChild.region, " - ")

            val icon = PlatformIcon.iconForFormatName(firstChild.platform)
            if (icon != null) {
                platformImageView.setImageResource(icon.resourceID)
                platformImageView.visibility = View.VISIBLE
            } else {
                platformImageView.setImageResource(0)
                platformImageView.visibility = View.GONE
            }

            val completeness = this@CoreSearchFragmentGames.prefs.prefillGameCompleteness
            val price = firstChild.getPriceForCompleteness(completeness, this@CoreSearchFragmentGames.prefs.prefillHasBox, this@CoreSearchFragmentGames.prefs.prefillHasManual)
            if (price != null) {
                valueTextView.text = PriceStringUtils.toPriceStringWithCurrency(price, this@CoreSearchFragmentGames.prefs.currentClzCurrency)
                valueTextView.visibility = View.VISIBLE
            } else {
                valueTextView.text = ""
                valueTextView.visibility = View.GONE
            }

            editionTextView.text = firstChild.edition

            // Same full-cover rule as the single-result row: clickable only when a large cover URL
            // is present.
            if (!TextUtils.isEmpty(firstChild.coverLargeUrl)) {
                mThumbImageView.setOnClickListener { v: View? ->
                    if (this@CoreSearchFragmentGames.listener != null) {
                        listener!!.shouldShowFullCover(this@CoreSearchFragmentGames, firstChild.coverLargeUrl!!, mThumbImageView)
                    }
                }
            } else {
                mThumbImageView.setOnClickListener(null)
                mThumbImageView.isClickable = false
            }
        }

        /**
         * Re-runs with the current first checked result, so after a selection change the highlight
         * follows the newly shown result.
         */
        override fun updateExist(coreSearch: CoreSearchGames?) {
            val coreSearchResult = coreSearch!!.firstCheckedSearchResult
            if (coreSearchResult != null) {
                this@CoreSearchFragmentGames.setHighLightedIfExists(false, coreSearchResult, true, titleTextView)
                this@CoreSearchFragmentGames.setHighLightedIfExistsSecondary(false, coreSearchResult, true, barcodeRegionTextView, editionTextView)
            } else {
                // With no checked result the colours go back to the defaults, clearing any
                // highlight left from an earlier binding.
                titleTextView.setTextColor(this@CoreSearchFragmentGames.getDefaultPrimaryTextColor())
                barcodeRegionTextView.setTextColor(this@CoreSearchFragmentGames.getDefaultSecondaryTextColor())
                editionTextView.setTextColor(this@CoreSearchFragmentGames.getDefaultSecondaryTextColor())
            }
        }
    }

    private inner class ParentItemGames(factory: ParentViewHolderGamesFactory?, childItemFactory: ChildItemGameFactory?, childViewHolderFactory: ChildViewHolderGamesFactory?, coreSearch: CoreSearchGames?
    ) : ParentItem<CoreSearchResultGames?, CoreSearchGames?, ParentViewHolderGames?, ChildViewHolderGames?, ChildItemGames?, ChildViewHolderGamesFactory?, ParentViewHolderGamesFactory?, ChildItemGameFactory?>(factory, childItemFactory, childViewHolderFactory, coreSearch)

    /**
     * Nested rather than inner, so the fragment arrives through bind's coreSearchFragment argument
     * and is cast, throwing if it is another fragment type.
     */
    private class ChildViewHolderGames(view: View, adapter: FlexibleAdapter<*>):
        ChildItemViewHolder<CoreSearchResultGames?>(view, adapter) {
        private val thumbImageView: ImageView = view.findViewById(R.id.thumb)
        private val titleTextView: TextView = view.findViewById(R.id.topTextView)
        private val platformImageView: ImageView = view.findViewById(R.id.platformIcon)
        private val editionTextView: TextView = view.findViewById(R.id.editionTextView)
        private val barcodeRegionTextView: TextView = view.findViewById(R.id.barcodeRegionTextView)
        private val valueTextView: TextView = view.findViewById(R.id.valueTextView)
        private val checkBox: CheckBox = view.findViewById(R.id.checkBox)

        override fun bind(coreSearchResult: CoreSearchResultGames?, coreSearchFragment: CoreSearchFragment<*>?) {
            super.bind(coreSearchResult, coreSearchFragment)

            // This reference is captured by the click and checkbox listeners below.
            val coreSearchFragmentGames = coreSearchFragment as CoreSearchFragmentGames

            // The old listener is removed first so setting isChecked during bind does not write
            // into the previously bound result or call didChangeSelection, which would rebind all
            // rows again.
            checkBox.setOnCheckedChangeListener(null)

            // This cast throws for a null result, so every later line can treat the result as
            // non-null.
            val resultGames = coreSearchResult as CoreSearchResultGames
            val width = coreSearchFragmentGames.resources.getDimensionPixelSize(R.dimen.addAutoCoverSizeWidth)
            val height = coreSearchFragmentGames.resources.getDimensionPixelSize(R.dimen.addAutoCoverSizeHeight)

            Picasso.get().load(coreSearchResult.thumbURLString).resize(width, height).centerInside().placeholder(R.drawable.ic_add_photo).into(thumbImageView)

            titleTextView.text = coreSearchResult.title
            barcodeRegionTextView.text = CLZStringUtils.concatWithSeparator(coreSearchResult.upc, coreSearchResult.region, " - ")

            val platformIcon = PlatformIcon.iconForFormatName(coreSearchResult.platform)
            if (platformIcon != null) {
                platformImageView.setImageResource(platformIcon.resourceID)
                platformImageView.visibility = View.VISIBLE
            } else {
                platformImageView.setImageResource(0)
                platformImageView.visibility = View.GONE
            }

            val completeness = coreSearchFragmentGames.prefs.prefillGameCompleteness
            val price = coreSearchResult.getPriceForCompleteness(completeness, coreSearchFragmentGames.prefs.prefillHasBox, coreSearchFragmentGames.prefs.prefillHasManual)
            if (price != null) {
                valueTextView.text = PriceStringUtils.toPriceStringWithCurrency(price, coreSearchFragmentGames.prefs.currentClzCurrency)
                valueTextView.visibility = View.VISIBLE
            } else {
                valueTextView.text = ""
                valueTextView.visibility = View.GONE
            }

            editionTextView.text = coreSearchResult.edition
            // The checkbox shows the stored selection of this result.
            checkBox.isChecked = resultGames.isSelected
            // A user toggle stores the new state on the result, then refreshes all rows so the
            // parent row can switch to the new first checked result.
            checkBox.setOnCheckedChangeListener { compoundButton, isChecked ->
                resultGames.isSelected = isChecked
                coreSearchFragmentGames.didChangeSelection()
            }

            if (!TextUtils.isEmpty(resultGames.coverLargeUrl)) {
                // The listener is read with a safe call at click time, so a missing listener makes
                // the tap do nothing.
                thumbImageView.setOnClickListener { v: View? ->
                    coreSearchFragmentGames.listener?.shouldShowFullCover(coreSearchFragmentGames, resultGames.coverLargeUrl!!, thumbImageView)
                }
            } else {
                thumbImageView.setOnClickListener(null)
                thumbImageView.isClickable = false
            }
        }

        override fun updateExist(coreSearchResult: CoreSearchResultGames?) {
            // A safe cast, so with no fragment of this type the highlight calls are skipped
            // instead of throwing.
            val coreSearchFragmentGames = this.mCoreSearchFragment as? CoreSearchFragmentGames
            coreSearchFragmentGames?.setHighLightedIfExists(false, coreSearchResult, true, titleTextView)
            coreSearchFragmentGames?.setHighLightedIfExistsSecondary(false, coreSearchResult, true, barcodeRegionTextView, editionTextView)
        }
    }

    private class ChildItemGames(coreSearchResult: CoreSearchResultGames?,
                                 viewHolderFactory: ChildViewHolderGamesFactory?, coreSearchFragment: CoreSearchFragment<*>?
    ) : ChildItem<CoreSearchResultGames?, ChildViewHolderGames?, ChildViewHolderGamesFactory?>(coreSearchResult, viewHolderFactory, coreSearchFragment)

    private class ChildViewHolderGamesFactory : ViewHolderFactory<ChildViewHolderGames?>() {
        override fun getNewViewHolder(view: View, flexibleAdapter: FlexibleAdapter<*>): ChildViewHolderGames {
            return ChildViewHolderGames(view, flexibleAdapter)
        }
    }

    /**
     * Stores the fragment so every child item it creates carries a reference to it, which the
     * nested child classes cannot get implicitly.
     */
    private class ChildItemGameFactory(val coreSearchFragmentGames: CoreSearchFragmentGames
    ) : ChildItemFactory<CoreSearchResultGames?, ChildViewHolderGames?, ChildViewHolderGamesFactory?, ChildItemGames?>() {
        override fun getNewChildItem(viewHolderFactory: ChildViewHolderGamesFactory?, coreSearchResult: CoreSearchResultGames?): ChildItemGames {
            return ChildItemGames(coreSearchResult, viewHolderFactory, coreSearchFragmentGames)
        }
    }
}
