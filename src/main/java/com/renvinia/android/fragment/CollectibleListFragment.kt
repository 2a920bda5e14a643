/*
 * Shows a set of collectibles as section-grouped rows in one of three view modes: list rows, cover
 * thumbnails or cards. setCollectibleIds stores the ids, and reload asks the database to sort them
 * with the saved option and order. The sorted results become a flat list of header and item rows.
 * applyLayout then picks a layout manager for the view mode; for thumbnails and cards it also
 * fills per-row span and height arrays. The grid's span count is the list's width in pixels, so
 * each span size is a pixel width. The adapter reads the rows, these arrays, the selection and the
 * highlight, and every change to them ends in notifyDataSetChanged. Menu choices are saved to
 * prefs and then re-sort, re-lay out or call the host.
 */
package com.renvinia.android.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.database.PartialResult
import com.renvinia.android.enums.CollectionStatusFilter
import com.renvinia.android.main.IListViewItem
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.sorting.SortSettings
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.RFastScroller
import com.squareup.picasso.Picasso
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The main list: the given collectibles, sorted with the saved sort option and grouped under the
 * option's section titles, shown as list rows, cover thumbnails or cards. Its options menu picks
 * the sort option and order, the collection status filter and the view.
 */
abstract class CollectibleListFragment : Fragment() {

    /**
     * Implemented by the hosting activity.
     */
    interface Listener {
        /**
         * Called only when nothing is selected; while a selection exists, a click toggles the item
         * instead.
         */
        fun onCollectibleClicked(fragment: CollectibleListFragment, collectibleId: Int)

        /**
         * Called after each toggle with a new list holding the current selection, so the host
         * cannot change the fragment's own list through it.
         */
        fun onSelectionChanged(fragment: CollectibleListFragment, selectedCollectibleIds: TIntList)

        /**
         * The saved collection statuses changed; the host shows its collectibles for them anew.
         */
        fun onCollectionStatusFilterChanged(fragment: CollectibleListFragment) {
        }
    }

    /**
     * Saved by name under PREF_KEY_VIEW_MODE; the ordinal is added to MENU_ID_VIEW_BASE to form
     * the menu item ids.
     */
    enum class ViewMode {
        LIST,
        THUMBS,
        CARDS;

        companion object {
            /**
             * Null or an unknown stored name gives LIST.
             */
            fun forName(name: String?): ViewMode = values().firstOrNull { it.name == name } ?: LIST
        }
    }

    /**
     * GREEDO fills each row of thumbnails edge to edge, every cover at its own aspect ratio; GRID
     * puts them in equal cells.
     */
    enum class ThumbViewLayoutStyle {
        GREEDO,
        GRID;

        companion object {
            /**
             * Returns null rather than a default, so onCreate can fall back to
             * prefs.defaultThumbViewLayoutStyle.
             */
            fun forName(name: String?): ThumbViewLayoutStyle? = values().firstOrNull { it.name == name }
        }
    }

    /**
     * How a cover fills its cell in the thumbnail grid: whole cover inside the cell, or the cell
     * filled and the cover cropped.
     */
    enum class ThumbViewScaleType {
        ASPECT_FIT,
        ASPECT_FILL
    }

    /**
     * What the rows need to show a collectible.
     */
    open class CollectibleListFragmentOptions(val sortOption: SortOption<*>)

    /**
     * Makes the cards of the card view.
     */
    abstract class CardViewLayout {
        /**
         * The card list, as parent for inflating the cards.
         */
        var attachedRecyclerView: RecyclerView? = null
            /**
             * Set by the fragment in onCreateView, before any card is created.
             */
            internal set

        abstract fun getNewViewHolder(): CardViewHolder

        open fun configureHeaderViewHolder(headerViewHolder: HeaderViewHolder) {
        }
    }

    /**
     * A card; its layout has an `imageView` for the cover.
     */
    open class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)

        /**
         * Sizes the cover to the card: thumbSize wide, at the height of a standing case.
         */
        open fun bind(partialResult: PartialResult, thumbSize: Int, collectibleListFragmentOptions: CollectibleListFragmentOptions) {
            val layoutParams = imageView.layoutParams
            layoutParams.width = thumbSize
            // The cover is thumbSize wide and 1.4 times as tall, so thumbSize 200 gives a height
            // of 280.
            layoutParams.height = (thumbSize * COVER_HEIGHT_RATIO).roundToInt()
            imageView.layoutParams = layoutParams
        }
    }

    /**
     * A section title row.
     */
    open class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.list_headerview_text)
    }

    /**
     * Keeps the IListViewItem so binding can call prepareForReuse and setCollectible on it.
     */
    private class ListItemViewHolder(val listViewItem: IListViewItem) : RecyclerView.ViewHolder(listViewItem.view)

    private class ThumbViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.thumb_imageview)
    }

    /**
     * Adapter positions index this list directly. spanSizes and rowHeights are parallel arrays
     * over the same positions.
     */
    private sealed class Row {
        class Header(val title: String) : Row()
        class Item(val partialResult: PartialResult) : Row()
    }

    companion object {
        private const val PREF_KEY_VIEW_MODE = "PREF_KEY_MAIN_LIST_VIEW_MODE"
        private const val PREF_KEY_THUMB_VIEW_LAYOUT_STYLE = "PREF_KEY_THUMB_VIEW_LAYOUT_STYLE"
        /**
         * Only the ids survive recreation; the selection and highlight start empty again.
         */
        private const val STATE_COLLECTIBLE_IDS = "STATE_COLLECTIBLE_IDS"

        /**
         * Card headers get their own type so the card layout can style them apart from list and
         * thumbnail headers.
         */
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_LIST_ITEM = 1
        private const val VIEW_TYPE_THUMB = 2
        private const val VIEW_TYPE_CARD = 3
        private const val VIEW_TYPE_CARD_HEADER = 4

        /**
         * onOptionsItemSelected dispatches on the group and then recovers the chosen entry as item
         * id minus the matching base.
         */
        private const val MENU_GROUP_SORT_OPTIONS = 1
        private const val MENU_GROUP_SORT_ORDER = 2
        private const val MENU_GROUP_STATUS = 3
        private const val MENU_GROUP_VIEW = 4
        private const val MENU_GROUP_THUMB_STYLE = 5
        /**
         * The status, view and thumb-style ids are a base plus the enum ordinal; a sort option's
         * id is 1000 plus its index in sortOptions.
         */
        private const val MENU_ID_ASCENDING = 100
        private const val MENU_ID_DESCENDING = 101
        private const val MENU_ID_VIEW_BASE = 200
        private const val MENU_ID_THUMB_STYLE_BASE = 300
        private const val MENU_ID_STATUS_BASE = 400
        private const val MENU_ID_SORT_OPTION_BASE = 1000

        /**
         * Height to width of a standing game case, for covers of unknown size.
         */
        private const val COVER_HEIGHT_RATIO = 1.4f
        /**
         * Target card cell width in dp, converted to pixels before computeGrid uses it.
         */
        private const val CARD_WIDTH_DP = 150
        private const val LIST_DIVIDER_HEIGHT = 1
        /**
         * ARGB colour of the ColorDrawable laid over activated thumbnails and cards.
         */
        private const val ACTIVATED_TINT = 0x663F7FBF
    }

    private val app = CLZApplication.instance
    private val prefs = app.prefs
    private val database = app.database

    /**
     * Null until set or restored, and reload does nothing while it is null. Each set stores a new
     * list object, and reload uses that identity to drop stale sort results.
     */
    private var collectibleIds: TIntList? = null
    private var rows: List<Row> = emptyList()
    /**
     * Set together with rows in showPartialResults, so item rows never exist without options.
     */
    private var collectibleListFragmentOptions: CollectibleListFragmentOptions? = null
    /**
     * While this is non-empty, a plain click toggles selection instead of opening the collectible.
     */
    private val selectedCollectibleIds: TIntList = TIntArrayList()

    /**
     * The collectible last opened, highlighted in the list; 0 for none.
     */
    private var highlightedCollectibleId = 0

    private var viewMode: ViewMode = ViewMode.LIST

    private lateinit var thumbViewLayoutStyle: ThumbViewLayoutStyle

    /**
     * Null outside the view's lifetime, so applyLayout does nothing then.
     */
    private var recyclerView: RecyclerView? = null
    private var cardViewLayout: CardViewLayout? = null
    private var listDivider: RecyclerView.ItemDecoration? = null
    private val adapter = CollectibleAdapter()

    /**
     * Pixel width of each row's cell; a position outside the array gets the full width in the span
     * lookup.
     */
    private var spanSizes = IntArray(0)
    private var rowHeights = IntArray(0)
    /**
     * Card cover width in grid layouts; in GREEDO it is set to the target row height.
     */
    private var thumbSize = 0
    /**
     * Inner width without padding, 0 before the first measure; the layout-change listener compares
     * against it.
     */
    private var layoutWidth = 0

    /**
     * The host activity if it implements Listener, else null, and callbacks are then skipped.
     */
    private val listener: Listener?
        get() = activity as? Listener

    abstract fun getCollectibleListFragmentOptions(): CollectibleListFragmentOptions

    abstract fun getNewListViewItemForContext(context: Context?, parent: ViewGroup?): IListViewItem

    abstract fun getNewCardViewLayout(context: Context): CardViewLayout

    open fun showThumbViewStyleToggle(): Boolean = false

    open fun getThumbnailViewScaleType(): ThumbViewScaleType = ThumbViewScaleType.ASPECT_FILL

    /**
     * Shows these collectibles; the fragment sorts them.
     */
    fun setCollectibleIds(collectibleIds: TIntList) {
        // A new object is stored even for equal contents, so a sort still running for the previous
        // list is ignored when it finishes.
        this.collectibleIds = TIntArrayList(collectibleIds)
        // Before the view exists, onViewCreated runs the reload instead.
        if (view != null) {
            reload()
        }
    }

    fun clearSelection() {
        selectedCollectibleIds.clear()
        // Rebinding every row removes the selection backgrounds and tints; the listener is not
        // told of this clear.
        adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the options-menu callbacks below are never called.
        setHasOptionsMenu(true)

        // Restored ids are used only if setCollectibleIds has not already supplied a list.
        savedInstanceState?.getIntArray(STATE_COLLECTIBLE_IDS)?.let {
            if (collectibleIds == null) {
                collectibleIds = TIntArrayList(it)
            }
        }
        viewMode = ViewMode.forName(prefs.mSharedPreferences.getString(PREF_KEY_VIEW_MODE, null))
        // A missing or unknown stored style falls back to the default from prefs.
        thumbViewLayoutStyle = ThumbViewLayoutStyle.forName(prefs.mSharedPreferences.getString(PREF_KEY_THUMB_VIEW_LAYOUT_STYLE, null))
            ?: prefs.defaultThumbViewLayoutStyle
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.adapter = adapter
        RFastScroller(recyclerView, Color.argb(160, 128, 128, 128), Color.argb(48, 128, 128, 128))
        // Re-lays out whenever the inner width differs from the width the spans were computed for.
        // This includes the first measure after onViewCreated ran with width 0. The call is posted
        // so it runs after the current layout pass rather than inside it.
        recyclerView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            if (v.width - v.paddingLeft - v.paddingRight != layoutWidth) {
                v.post { applyLayout() }
            }
        }
        this.recyclerView = recyclerView

        val cardViewLayout = getNewCardViewLayout(inflater.context)
        // Card holders inflate against this list, so it must be set before the adapter creates any
        // card.
        cardViewLayout.attachedRecyclerView = recyclerView
        this.cardViewLayout = cardViewLayout

        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lays out first, possibly at width 0; the layout-change listener recomputes once the real
        // width is known.
        applyLayout()
        reload()
    }

    override fun onDestroyView() {
        // The adapter is a field that outlives the view, so the list is detached and every view
        // reference is dropped.
        recyclerView?.adapter = null
        recyclerView = null
        cardViewLayout = null
        listDivider = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the ids are saved; sort results are recomputed by reload after restore.
        collectibleIds?.let { outState.putIntArray(STATE_COLLECTIBLE_IDS, it.toArray()) }
    }

    /**
     * Reads the rows of the collectibles again and sorts them with the saved sort option and
     * order.
     */
    fun reload() {
        // Nothing is shown until ids are known.
        val ids = collectibleIds ?: return
        val options = getCollectibleListFragmentOptions()
        val ascending = prefs.getSavedSortOrderIsAscending(currentCollectionTypeId())
        // The same settings object is later used for section titles, so headers follow the same
        // rules as the sort.
        val sortSettings = SortSettings(false, false)
        // The database returns PartialResult rows already in order; the willSort callback is left
        // empty.
        database.sortCollectibleIds(ids, options.sortOption, ascending, sortSettings, app.iapHelper.license, object : Database.OnCollectibleIdSortListener {
            override fun willSortCollectibles() {
            }

            override fun didSortCollectibles(sortedCollectibles: List<PartialResult>) {
                // If setCollectibleIds replaced the list while sorting ran, these results belong
                // to the old ids and are dropped. With two quick calls, only the second list's
                // results are shown.
                if (ids !== collectibleIds) {
                    return
                }
                showPartialResults(sortedCollectibles, options, sortSettings)
            }
        })
    }

    /**
     * Sort prefs are kept per collection type; 0 is used when the current sub-collection is not
     * found.
     */
    private fun currentCollectionTypeId(): Int = database.getSubCollection(prefs.currentCollectionHash)?.collectionTypeId ?: 0

    @Suppress("UNCHECKED_CAST")
    private fun showPartialResults(sortedCollectibles: List<PartialResult>, options: CollectibleListFragmentOptions, sortSettings: SortSettings) {
        // Unchecked cast so the option can compute a title from a PartialResult.
        val sortOption = options.sortOption as SortOption<PartialResult>
        val newRows = ArrayList<Row>()
        var lastSectionTitle: String? = null
        for (partialResult in sortedCollectibles) {
            val sectionTitle = sortOption.getSectionTitleForResult(partialResult, sortSettings)
            // A header is added only when the title is non-empty and differs from the last header.
            // An empty title neither adds a header nor resets the last one. Titles A, A, "", A
            // give a single A header over all four items.
            if (!sectionTitle.isNullOrEmpty() && sectionTitle != lastSectionTitle) {
                newRows.add(Row.Header(sectionTitle))
                lastSectionTitle = sectionTitle
            }
            newRows.add(Row.Item(partialResult))
        }

        collectibleListFragmentOptions = options
        rows = newRows
        // Recomputes the spans and heights for the new rows, then rebinds everything.
        applyLayout()
    }

    // ==========
    // = Layout =
    // ==========

    /**
     * Sets the layout manager for the view mode and, once the list's width is known, the sizes of
     * the thumbnails and cards.
     */
    private fun applyLayout() {
        val recyclerView = recyclerView ?: return
        val context = recyclerView.context
        // 0 until the list has been measured; the grid code clamps it to at least 1.
        layoutWidth = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight

        // Removing the old divider first keeps at most one divider, and only in LIST mode.
        listDivider?.let { recyclerView.removeItemDecoration(it) }
        listDivider = null

        when (viewMode) {
            ViewMode.LIST -> {
                // GridLayoutManager is a LinearLayoutManager subclass, so the second check is
                // needed to replace a grid when returning to the list.
                if (recyclerView.layoutManager !is LinearLayoutManager || recyclerView.layoutManager is GridLayoutManager) {
                    recyclerView.layoutManager = LinearLayoutManager(context)
                }
                val divider = DividerItemDecoration(context, LinearLayoutManager.VERTICAL, LIST_DIVIDER_HEIGHT)
                recyclerView.addItemDecoration(divider)
                listDivider = divider
            }
            ViewMode.THUMBS -> {
                if (thumbViewLayoutStyle == ThumbViewLayoutStyle.GREEDO) {
                    computeGreedoRows()
                } else {
                    // Cell width target is the thumbnail height times 10/14, the width of a
                    // standing case. A 280 px height gives 200 px.
                    computeGrid(resources.getDimensionPixelSize(R.dimen.gridviewitem_height) * 10 / 14)
                }
                // A new manager each time, because its span count is the current width.
                recyclerView.layoutManager = gridLayoutManager(context)
            }
            ViewMode.CARDS -> {
                computeGrid(CLZUtils.convertDpToPixel(CARD_WIDTH_DP))
                recyclerView.layoutManager = gridLayoutManager(context)
            }
        }
        // Rebinding all rows applies the new sizes and view types.
        adapter.notifyDataSetChanged()
    }

    private fun gridLayoutManager(context: Context): GridLayoutManager {
        // One span per pixel, so a row's span size is its width in pixels; 1 while the width is
        // still 0.
        val spanCount = max(1, layoutWidth)
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Sizes are clamped to 1..spanCount. A position beyond the array, for rows added
                // before the spans were recomputed, takes the whole width.
                return spanSizes.getOrNull(position)?.coerceIn(1, spanCount) ?: spanCount
            }
        }
        return layoutManager
    }

    /**
     * Equal cells of about the given width; the span count is the list's width in pixels, so each
     * cell gets its share of it.
     */
    private fun computeGrid(targetCellWidth: Int) {
        // Always at least two columns. Width 1000 with a 300 target gives 3 columns of 333 px, and
        // the last cell is 1000 − 666 = 334.
        val width = max(1, layoutWidth)
        val columns = max(2, width / max(1, targetCellWidth))
        val cellWidth = width / columns
        // The cover keeps a margin of 6 dp on each side of the cell.
        thumbSize = max(0, cellWidth - 2 * CLZUtils.convertDpToPixel(6))
        // 333 px cells give heights of round(466.2) = 466.
        val cellHeight = (cellWidth * COVER_HEIGHT_RATIO).roundToInt()

        spanSizes = IntArray(rows.size)
        rowHeights = IntArray(rows.size)
        var column = 0
        for ((index, row) in rows.withIndex()) {
            if (row is Row.Header) {
                // A header spans the whole width, which forces a new grid line. Resetting the
                // column starts the next section on a fresh row.
                spanSizes[index] = width
                column = 0
                continue
            }
            // the last cell of a row takes what the rounding left
            spanSizes[index] = if (column == columns - 1) width - cellWidth * (columns - 1) else cellWidth
            rowHeights[index] = cellHeight
            column = (column + 1) % columns
        }
    }

    /**
     * Rows of covers at the thumbnail height, each cover as wide as its aspect ratio makes it; a
     * row is then scaled to fill the width exactly. The last row of a section keeps its height.
     */
    private fun computeGreedoRows() {
        // Each cover first gets its natural width at the target height; a row is closed once those
        // widths reach the list's width.
        val width = max(1, layoutWidth)
        val targetHeight = resources.getDimensionPixelSize(R.dimen.gridviewitem_height)
        thumbSize = targetHeight

        spanSizes = IntArray(rows.size)
        rowHeights = IntArray(rows.size)
        val pending = ArrayList<Int>()
        var pendingWidth = 0.0

        // With scaleToWidth, the row is scaled by width / pendingWidth in both height and widths,
        // and the last item takes the remaining pixels. Otherwise items keep their natural size
        // and the row may end short.
        fun finishRow(scaleToWidth: Boolean) {
            if (pending.isEmpty()) {
                return
            }
            // Width 1000 and five covers of ratio 1/1.4 at height 300 give 5 × 214.29 = 1071.4.
            // The scale is then 0.9333, so the row height is 280, each item is 200 px, and the
            // last item gets 1000 − 800 = 200.
            val scale = if (scaleToWidth) width / pendingWidth else 1.0
            val height = (targetHeight * scale).roundToInt()
            var used = 0
            for ((i, index) in pending.withIndex()) {
                val itemWidth = (targetHeight * aspectRatio(index) * scale).roundToInt()
                val span = if (scaleToWidth && i == pending.size - 1) width - used else itemWidth
                // Each item gets at least 1 px, and at least 1 px is left for every later item, so
                // the row's spans never exceed the width.
                spanSizes[index] = max(1, min(span, width - used - (pending.size - 1 - i)))
                used += spanSizes[index]
                rowHeights[index] = height
            }
            pending.clear()
            pendingWidth = 0.0
        }

        for ((index, row) in rows.withIndex()) {
            if (row is Row.Header) {
                // A header closes the open row unscaled, so a section's last row keeps the target
                // height.
                finishRow(false)
                spanSizes[index] = width
                continue
            }
            pending.add(index)
            pendingWidth += targetHeight * aspectRatio(index)
            // A single cover wider than the list closes its own row and is scaled down to fit it.
            if (pendingWidth >= width) {
                finishRow(true)
            }
        }
        // The trailing partial row also stays at the target height.
        finishRow(false)
    }

    /**
     * Width to height of the cover of the row at this index.
     */
    private fun aspectRatio(index: Int): Double {
        // Only called for indices of item rows.
        val partialResult = (rows[index] as Row.Item).partialResult
        val coverWidth = partialResult.displayCoverWidth
        val coverHeight = partialResult.displayCoverHeight
        if (coverWidth > 0 && coverHeight > 0) {
            return coverWidth.toDouble() / coverHeight
        }
        // Covers without a known size are treated as standing cases, about 0.714 wide per unit of
        // height.
        return 1.0 / COVER_HEIGHT_RATIO
    }

    // ==========
    // = Clicks =
    // ==========

    private fun onItemClicked(partialResult: PartialResult) {
        // In selection mode, a plain click toggles instead of opening.
        if (!selectedCollectibleIds.isEmpty) {
            toggleSelection(partialResult.id)
            return
        }
        // The new highlight needs a full rebind so the previous highlighted cell loses its tint.
        highlightedCollectibleId = partialResult.id
        adapter.notifyDataSetChanged()
        listener?.onCollectibleClicked(this, partialResult.id)
    }

    private fun onItemLongClicked(partialResult: PartialResult) {
        toggleSelection(partialResult.id)
    }

    private fun toggleSelection(collectibleId: Int) {
        if (selectedCollectibleIds.contains(collectibleId)) {
            selectedCollectibleIds.remove(collectibleId)
        } else {
            selectedCollectibleIds.add(collectibleId)
        }
        adapter.notifyDataSetChanged()
        // Passes a copy, so the host never holds the fragment's live selection list.
        listener?.onSelectionChanged(this, TIntArrayList(selectedCollectibleIds))
    }

    // ========
    // = Menu =
    // ========

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Items are only created here; their checked states and visibility are set in
        // onPrepareOptionsMenu.
        val sortMenu = menu.addSubMenu("Sort")
        for ((index, sortOption) in app.sortOptionProvider.sortOptions.withIndex()) {
            // The item id encodes the option's index in sortOptions, which onOptionsItemSelected
            // reverses.
            sortMenu.add(MENU_GROUP_SORT_OPTIONS, MENU_ID_SORT_OPTION_BASE + index, index, sortOption.displayName)
        }
        // Exclusive check groups show one checked item per group.
        sortMenu.setGroupCheckable(MENU_GROUP_SORT_OPTIONS, true, true)
        sortMenu.add(MENU_GROUP_SORT_ORDER, MENU_ID_ASCENDING, 900, "Ascending")
        sortMenu.add(MENU_GROUP_SORT_ORDER, MENU_ID_DESCENDING, 901, "Descending")
        sortMenu.setGroupCheckable(MENU_GROUP_SORT_ORDER, true, true)

        val statusMenu = menu.addSubMenu("Show")
        for (filter in CollectionStatusFilter.values()) {
            // The item id is MENU_ID_STATUS_BASE plus the filter's ordinal.
            statusMenu.add(MENU_GROUP_STATUS, MENU_ID_STATUS_BASE + filter.ordinal, filter.ordinal, filter.displayString)
                .setIcon(filter.menuIconResource)
        }
        statusMenu.setGroupCheckable(MENU_GROUP_STATUS, true, true)

        val viewMenu = menu.addSubMenu("View")
        viewMenu.add(MENU_GROUP_VIEW, MENU_ID_VIEW_BASE + ViewMode.LIST.ordinal, 0, "List").setIcon(R.drawable.ic_view_list)
        viewMenu.add(MENU_GROUP_VIEW, MENU_ID_VIEW_BASE + ViewMode.THUMBS.ordinal, 1, "Thumbnails").setIcon(R.drawable.ic_view_thumbs)
        viewMenu.add(MENU_GROUP_VIEW, MENU_ID_VIEW_BASE + ViewMode.CARDS.ordinal, 2, "Cards")
        viewMenu.setGroupCheckable(MENU_GROUP_VIEW, true, true)
        // The style items exist only when a subclass enables them; findItem then returns null for
        // them below, and those calls do nothing.
        if (showThumbViewStyleToggle()) {
            viewMenu.add(MENU_GROUP_THUMB_STYLE, MENU_ID_THUMB_STYLE_BASE + ThumbViewLayoutStyle.GREEDO.ordinal, 10, "Thumbnails in rows")
            viewMenu.add(MENU_GROUP_THUMB_STYLE, MENU_ID_THUMB_STYLE_BASE + ThumbViewLayoutStyle.GRID.ordinal, 11, "Thumbnails in a grid")
            viewMenu.setGroupCheckable(MENU_GROUP_THUMB_STYLE, true, true)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        val collectionTypeId = currentCollectionTypeId()
        val sortOptions = app.sortOptionProvider.sortOptions
        val savedSortOption = prefs.getSavedSortOptionConfig(collectionTypeId)
        // In an exclusive group any setChecked call checks its item, so only the saved option is set.
        for ((index, sortOption) in sortOptions.withIndex()) {
            if (sortOption.sortOptionIdentifier == savedSortOption.sortOptionIdentifier) menu.findItem(MENU_ID_SORT_OPTION_BASE + index)?.isChecked = true
        }
        val ascending = prefs.getSavedSortOrderIsAscending(collectionTypeId)
        menu.findItem(if (ascending) MENU_ID_ASCENDING else MENU_ID_DESCENDING)?.isChecked = true

        val savedStatuses = prefs.getSavedCollectionStatuses()
        // The saved statuses are matched to a filter by equality; with no match, ALL is checked.
        val currentFilter = CollectionStatusFilter.values().firstOrNull { it.statusesToFilter == savedStatuses } ?: CollectionStatusFilter.ALL
        menu.findItem(MENU_ID_STATUS_BASE + currentFilter.ordinal)?.isChecked = true

        menu.findItem(MENU_ID_VIEW_BASE + viewMode.ordinal)?.isChecked = true
        menu.findItem(MENU_ID_THUMB_STYLE_BASE + thumbViewLayoutStyle.ordinal)?.isChecked = true
        for (style in ThumbViewLayoutStyle.values()) {
            // Style choices are shown only in thumbnail mode; setViewMode invalidates the menu so
            // this runs again.
            menu.findItem(MENU_ID_THUMB_STYLE_BASE + style.ordinal)?.isVisible = viewMode == ViewMode.THUMBS
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val collectionTypeId = currentCollectionTypeId()
        when (item.groupId) {
            MENU_GROUP_SORT_OPTIONS -> {
                // A missing index returns false and saves nothing.
                val sortOption = app.sortOptionProvider.sortOptions.getOrNull(item.itemId - MENU_ID_SORT_OPTION_BASE) ?: return false
                prefs.setSavedSortOptionConfig(sortOption, collectionTypeId)
                reload()
                return true
            }
            MENU_GROUP_SORT_ORDER -> {
                // Ascending exactly when the ascending item was picked; reload re-sorts with the
                // new order.
                prefs.setSavedSortOrderIsAscending(item.itemId == MENU_ID_ASCENDING, collectionTypeId)
                reload()
                return true
            }
            MENU_GROUP_STATUS -> {
                val filter = CollectionStatusFilter.values().getOrNull(item.itemId - MENU_ID_STATUS_BASE) ?: return false
                prefs.setSavedCollectionStatuses(filter.statusesToFilter)
                // No reload here; the shown list changes only once the host calls
                // setCollectibleIds again.
                listener?.onCollectionStatusFilterChanged(this)
                return true
            }
            MENU_GROUP_VIEW -> {
                // The view mode is recovered from its ordinal in the item id.
                setViewMode(ViewMode.values()[item.itemId - MENU_ID_VIEW_BASE])
                return true
            }
            MENU_GROUP_THUMB_STYLE -> {
                setThumbViewLayoutStyle(ThumbViewLayoutStyle.values()[item.itemId - MENU_ID_THUMB_STYLE_BASE])
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setViewMode(viewMode: ViewMode) {
        this.viewMode = viewMode
        prefs.setStrForKey(PREF_KEY_VIEW_MODE, viewMode.name)
        // Refreshes the checked view and the visibility of the thumbnail style items.
        activity?.invalidateOptionsMenu()
        applyLayout()
    }

    private fun setThumbViewLayoutStyle(style: ThumbViewLayoutStyle) {
        thumbViewLayoutStyle = style
        prefs.setStrForKey(PREF_KEY_THUMB_VIEW_LAYOUT_STYLE, style.name)
        applyLayout()
    }

    // ===========
    // = Adapter =
    // ===========

    private inner class CollectibleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = rows.size

        override fun getItemViewType(position: Int): Int {
            if (rows[position] is Row.Header) {
                // In CARDS mode, headers use their own type so cardViewLayout can configure them.
                return if (viewMode == ViewMode.CARDS) VIEW_TYPE_CARD_HEADER else VIEW_TYPE_HEADER
            }
            return when (viewMode) {
                ViewMode.LIST -> VIEW_TYPE_LIST_ITEM
                ViewMode.THUMBS -> VIEW_TYPE_THUMB
                ViewMode.CARDS -> VIEW_TYPE_CARD
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                VIEW_TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.list_headerview, parent, false))
                VIEW_TYPE_CARD_HEADER -> {
                    val holder = HeaderViewHolder(inflater.inflate(R.layout.list_headerview, parent, false))
                    // Styling is done once, at creation, not on each bind.
                    cardViewLayout?.configureHeaderViewHolder(holder)
                    holder
                }
                VIEW_TYPE_LIST_ITEM -> ListItemViewHolder(getNewListViewItemForContext(parent.context, parent))
                VIEW_TYPE_THUMB -> {
                    val holder = ThumbViewHolder(inflater.inflate(R.layout.thumbview_cell, parent, false))
                    // The image fills the cell; the cell's height is set per row in bindThumb.
                    holder.imageView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    holder.imageView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    holder
                }
                else -> cardViewLayout!!.getNewViewHolder()
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = rows[position]
            // Header rows bind only their title and get no click handlers.
            if (row is Row.Header) {
                (holder as HeaderViewHolder).textView.text = row.title
                return
            }
            val partialResult = (row as Row.Item).partialResult
            val options = collectibleListFragmentOptions ?: return
            val selected = selectedCollectibleIds.contains(partialResult.id)

            when (holder) {
                is ListItemViewHolder -> {
                    val listViewItem = holder.listViewItem
                    listViewItem.prepareForReuse()
                    listViewItem.setCollectible(partialResult, options, prefs)
                    // The highlight shows only when nothing is selected; in selection mode, rows
                    // show their selection state instead.
                    if (selectedCollectibleIds.isEmpty) {
                        listViewItem.setBackgroundForHighlighted(partialResult.id == highlightedCollectibleId)
                    } else {
                        listViewItem.setBackgroundForSelected(selected)
                    }
                }
                is ThumbViewHolder -> {
                    bindThumb(holder, partialResult, position)
                    // Tinted when selected, or when highlighted while nothing is selected.
                    showActivated(holder.itemView, selected || (selectedCollectibleIds.isEmpty && partialResult.id == highlightedCollectibleId))
                }
                is CardViewHolder -> {
                    holder.bind(partialResult, thumbSize, options)
                    showActivated(holder.itemView, selected || (selectedCollectibleIds.isEmpty && partialResult.id == highlightedCollectibleId))
                }
            }

            // Handlers are set on every bind so a recycled view reports the row it now shows.
            holder.itemView.setOnClickListener { onItemClicked(partialResult) }
            holder.itemView.setOnLongClickListener {
                onItemLongClicked(partialResult)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }

        /**
         * Thumbnails and cards show selection and highlight with a tint over the cell.
         */
        private fun showActivated(itemView: View, activated: Boolean) {
            itemView.isActivated = activated
            itemView.foreground = if (activated) ColorDrawable(ACTIVATED_TINT) else null
        }

        private fun bindThumb(holder: ThumbViewHolder, partialResult: PartialResult, position: Int) {
            val layoutParams = holder.itemView.layoutParams
            // The height comes from the thumbnail layout computed for this position; without one,
            // the cell wraps its content.
            layoutParams.height = rowHeights.getOrNull(position) ?: ViewGroup.LayoutParams.WRAP_CONTENT
            holder.itemView.layoutParams = layoutParams

            holder.imageView.scaleType = if (getThumbnailViewScaleType() == ThumbViewScaleType.ASPECT_FIT) {
                ImageView.ScaleType.FIT_CENTER
            } else {
                ImageView.ScaleType.CENTER_CROP
            }

            // A recycled cell drops its pending load and old image first. An empty path or a
            // missing file therefore leaves the cell blank rather than showing another cover.
            Picasso.get().cancelRequest(holder.imageView)
            holder.imageView.setImageDrawable(null)
            val coverPath = partialResult.displayCoverPath
            if (!coverPath.isNullOrEmpty() && File(coverPath).exists()) {
                // fit() loads the image at the view's measured size; the crop mode matches the
                // scale type set above.
                val request = Picasso.get().load(File(coverPath)).fit()
                if (getThumbnailViewScaleType() == ThumbViewScaleType.ASPECT_FIT) {
                    request.centerInside()
                } else {
                    request.centerCrop()
                }
                request.into(holder.imageView)
            }
        }
    }
}
