/*
 * Shows barcode lookup results as a grid of cover, region and edition cells and reports a tapped
 * result through listener. Assigning searchResults rebuilds the cell list and refreshes the
 * adapter, but only once the view exists. onViewCreated repeats that rebuild for results assigned
 * earlier. A layout-change listener resizes the grid to the fragment's width.
 * highlightedSearchResult together with showHighlightedCells decides which cell gets the
 * highlighted background.
 */
package com.renvinia.android.findvalue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.main.GridSpacingItemDecoration
import com.renvinia.android.util.ExtraSpaceVerticalGridLayoutManager
import com.renvinia.android.view.RFastScroller
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso

class MultipleBarcodeResultsFragment : RoboORMSherlockFragment(), ResizableController {
    interface Listener {
        fun onSearchResultSelected(searchResult: CoreSearchResultGames)
    }

    /**
     * Called from a cell's click handler; while null, taps do nothing.
     */
    var listener: Listener? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewLayoutManager: ExtraSpaceVerticalGridLayoutManager
    private lateinit var spacingItemDecoration: GridSpacingItemDecoration

    /**
     * Assigning before onViewCreated only stores the list, because reload returns early without a
     * view.
     */
    var searchResults: List<CoreSearchResultGames>? = null
        set(value) {
            field = value
            reload()
        }

    private var cellsToDisplay: List<Cell> = listOf()

    /**
     * While false, binding leaves cell backgrounds alone, and any refresh picks the plain
     * background.
     */
    var showHighlightedCells = false

    var highlightedSearchResult: CoreSearchResultGames? = null
        set(value) {
            field = value
            // The layout manager and recycler view are only set up once the view exists. Only
            // attached holders are repainted here; cells scrolled in later get their background in
            // onBindViewHolder.
            if (view != null) {
                // Refresh the selection background of the visible cells
                val first = recyclerViewLayoutManager.findFirstVisibleItemPosition()
                val last = recyclerViewLayoutManager.findLastVisibleItemPosition()
                for (position in first..last) {
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                    if (viewHolder is SearchResultViewHolder) {
                        viewHolder.updateBackgroundForSelection()
                    }
                }
            }
        }

    private inner class SearchResultViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var searchResult: CoreSearchResultGames? = null
        val coverImageView: ImageView = itemView.findViewById(R.id.coverImageView)
        val regionTextView: TextView = itemView.findViewById(R.id.regionTextView)
        val editionTextView: TextView = itemView.findViewById(R.id.editionTextView)

        fun updateBackgroundForSelection() {
            // Highlighted only when highlighting is on and this holder's result equals the chosen
            // one; a null highlight matches a holder whose result is still null.
            if (showHighlightedCells && searchResult == highlightedSearchResult) {
                itemView.setBackgroundResource(com.renvinia.R.drawable.barcode_result_cell_background_highlighted)
            } else {
                itemView.setBackgroundResource(com.renvinia.R.drawable.barcode_result_cell_background)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_find_value_barcode_multiple, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        view.addOnLayoutChangeListener(onLayoutChangeListener)

        recyclerView = view.findViewById(R.id.recyclerView)

        // Starting column count; the layout-change listener replaces it once the real width is
        // known.
        val numOfColumns = 3

        // The 6 dp spacing must match the value used when the decoration is rebuilt for a new
        // column count.
        val itemSpacing = CLZUtils.convertDpToPixel(6)
        spacingItemDecoration =
            GridSpacingItemDecoration(numOfColumns, itemSpacing, true, 0)
        recyclerViewLayoutManager = ExtraSpaceVerticalGridLayoutManager(context, numOfColumns)
        recyclerView.layoutManager = recyclerViewLayoutManager
        recyclerView.adapter = thumbAdapter
        recyclerView.addItemDecoration(spacingItemDecoration)
        val sliderColor = ContextCompat.getColor(context, R.color.recyclerViewFastScrollerThumbColor)
        val sectionSliderColor = ContextCompat.getColor(context, R.color.colorAccent)
        RFastScroller(recyclerView, sliderColor, sectionSliderColor)

        this.reload()
    }

    private fun reload() {
        if (view == null) {
            return
        }

        // A null result list shows as an empty grid.
        cellsToDisplay = searchResults?.let { makeCells(it) } ?: listOf()
        thumbAdapter.notifyDataSetChanged()
    }

    private val thumbAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            // IMAGE (id 0) is the only cell type, so any other view type throws.
            val cellType: CellType = CellType.values().find { it.viewTypeId == viewType } ?: throw Error()

            val layoutId = when (cellType) {
                CellType.IMAGE -> {
                    R.layout.addauto_barcode_pick_searchresult_cell
                }
            }

            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(layoutId, parent, false)

            return SearchResultViewHolder(view)
        }

        override fun getItemCount(): Int {
            return cellsToDisplay.size
        }

        override fun getItemViewType(position: Int): Int {
            val cell = cellsToDisplay[position]
            return cell.cellType.viewTypeId
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, cellIndex: Int) {
            val cell = cellsToDisplay[cellIndex]
            val searchResult = cell.searchResult
            // Only SearchResultViewHolder instances are created by this adapter, so the cast
            // holds.
            val swipeViewHolder = holder as SearchResultViewHolder
            swipeViewHolder.searchResult = searchResult
            if (showHighlightedCells) swipeViewHolder.updateBackgroundForSelection()

            Picasso.get()
                .load(searchResult.coverMedium2x)
                .into(swipeViewHolder.coverImageView)

            swipeViewHolder.regionTextView.text = searchResult.regionCode
            swipeViewHolder.editionTextView.text = searchResult.edition

            // Set again on every bind so a recycled cell reports the result it now shows, not an
            // earlier one.
            swipeViewHolder.itemView.setOnClickListener {
                listener?.onSearchResultSelected(searchResult)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the listener added in onViewCreated so a destroyed view no longer drives the
        // grid's column count.
        view?.removeOnLayoutChangeListener(onLayoutChangeListener)
    }

    override fun getResizableView(): View? = view

    /**
     * Smallest size, in dp, that the resizable container may give this view.
     */
    override fun getMinimumSizeDp(): Size = Size(200, 200)

    private enum class CellType(val viewTypeId: Int) {
        IMAGE(0)
    }

    private data class Cell(val cellType: CellType, val searchResult: CoreSearchResultGames)

    companion object {
        /**
         * Column width floor used by the layout listener: a 400 dp wide grid gets 400 / 120 = 3
         * columns (integer division), and a 250 dp one gets 2.
         */
        const val MIN_CELL_WIDTH_DP = 120

        /**
         * Makes one IMAGE cell per result, in the same order; an empty list gives no cells.
         */
        private fun makeCells(searchResults: List<CoreSearchResultGames>): List<Cell> {
            val array = mutableListOf<Cell>()

            searchResults.forEach { searchResult ->
                array += Cell(cellType = CellType.IMAGE, searchResult = searchResult)
            }

            return array
        }
    }

    // Adjusts the column count to the available width
    private val onLayoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        val cols = recyclerViewLayoutManager.spanCount
        // Width under 120 dp gives 0 columns, which the next check skips so the grid keeps its
        // current span.
        val newColumnCount = CLZUtils.convertPixelsToDp(recyclerView.width) / MIN_CELL_WIDTH_DP
        if (newColumnCount != 0 && cols != newColumnCount) {
            recyclerViewLayoutManager.spanCount = newColumnCount

            // The decoration is built with a fixed column count, so it is swapped out together
            // with the span count; otherwise the spacing would follow the old column layout.
            recyclerView.removeItemDecoration(spacingItemDecoration)
            spacingItemDecoration = GridSpacingItemDecoration(newColumnCount, CLZUtils.convertDpToPixel(6), true, 0)
            recyclerView.addItemDecoration(spacingItemDecoration)
        }
    }
}
