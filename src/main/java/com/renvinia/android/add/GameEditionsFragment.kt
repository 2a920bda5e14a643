/*
 * Shows a grid of game editions for one search result, filtered by region through a segmented
 * control, with a full-width header cell above the cards. setSearchResults stores the parent
 * result and the unfiltered editions, fills the title and platform bar, and reapplies the saved
 * region filter. filterResults then diffs the old and new cell lists into the adapter. Work asked
 * for before the view exists is deferred: top-bar content is parked in
 * resultToUpdateTopBarsContent and the filter is reapplied in onViewCreated. A layout listener
 * recomputes the column count from the grid width, and card taps and the back button are forwarded
 * to Listener.
 */
package com.renvinia.android.add

import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.main.GridSpacingItemDecoration
import com.renvinia.android.util.CLZCurrency
import com.renvinia.android.util.ExtraSpaceVerticalGridLayoutManager
import com.renvinia.android.util.InitialPadding
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.getThemedColorForAttr
import com.renvinia.android.view.RFastScroller
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.SegmentedControl
import com.renvinia.android.view.SegmentedItem
import com.renvinia.android.view.Size
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso
import org.apache.commons.lang3.StringUtils
import java.util.ArrayList

class GameEditionsFragment : RoboORMSherlockFragment(), ResizableController, OnboardingViewAddable
{
  // Both fields are read from the application instance when the fragment object is constructed,
  // before onCreate.
  private val database: GameDatabase = CLZApplicationGames.instance.database
  private val prefs: GamePrefs = CLZApplicationGames.instance.prefs

  var listener: Listener? = null
  var hideBackButton: Boolean = false
  var shouldHideUiOnEmpty: Boolean = false

  // The setter stores the value even without a view, and then repaints only the visible cards.
  // Cards scrolled off screen pick up the highlight later, because onBindViewHolder also calls
  // updateBackgroundForSelection.
  var highlightedSearchResult: CoreSearchResultGames? = null
    set(highlightedSearchResult) {
      field = highlightedSearchResult

      view ?: return

      val first = recyclerViewLayoutManager.findFirstVisibleItemPosition()
      val last = recyclerViewLayoutManager.findLastVisibleItemPosition()
      for (i in first..last) {
        // The safe cast skips the header holder at position 0 and any position that currently has
        // no holder.
        val cardViewHolder = recyclerView.findViewHolderForAdapterPosition(i) as? CardViewHolder
        cardViewHolder?.updateBackgroundForSelection()
      }
    }

  // Highlighting needs both this flag and a match with highlightedSearchResult; with the flag off,
  // every card uses the grey background.
  var showHighlightedCells = false
  var ignoreExistColor = false
  // Unfiltered editions; every region filter and every segment's enabled state is computed from
  // this list, not from the displayed cells.
  private var mediaResults: List<CoreSearchResultGames> = emptyList()
  private var parentResult: CoreSearchResultGames? = null
  // Holds the top-bar content requested while the view was null, until onViewCreated applies and
  // clears it.
  private var resultToUpdateTopBarsContent: CoreSearchResultGames? = null

  // Cells the adapter reads. When it is non-empty, index 0 is the header, so result positions are
  // shifted by one.
  private var resultsToDisplay: List<Cell> = emptyList()
  private lateinit var recyclerViewLayoutManager: ExtraSpaceVerticalGridLayoutManager
  private lateinit var recyclerView: RecyclerView
  private lateinit var spacingItemDecoration: GridSpacingItemDecoration

  private lateinit var rootFrameLayout: FrameLayout
  private var contentLinearLayout: LinearLayout? = null
  private lateinit var backButton: ImageButton
  private lateinit var titleTextView: TextView
  private lateinit var platformImageView: ImageView
  private lateinit var platformTextView: TextView
  private lateinit var filterSegmentedControl: SegmentedControl
  private lateinit var currentRegionFilter: RegionFilter

  private lateinit var segmentedItemAll: SegmentedItem
  private lateinit var segmentedItemUs: SegmentedItem
  private lateinit var segmentedItemEu: SegmentedItem
  private lateinit var segmentedItemJp: SegmentedItem
  private lateinit var segmentedItemAu: SegmentedItem
  private lateinit var segmentedItemOther: SegmentedItem

  // Order matters. The adapter is first reset to the unfiltered cells, and then
  // updateEditionFilter diffs them down to the current region. Without a view, updateEditionFilter
  // returns early, so the unfiltered cells stay until onViewCreated filters them.
  fun setSearchResults(parentResult: CoreSearchResultGames?, mediaResults: List<CoreSearchResultGames>)
  {
    this.parentResult = parentResult
    this.mediaResults = mediaResults

    updateTopBarsContent(parentResult)

    resultsToDisplay = makeCells(mediaResults)

    recyclerViewAdapter.notifyDataSetChanged()

    // Each call reloads the saved filter, which discards an earlier in-memory fallback to ALL.
    currentRegionFilter = prefs.addAutoTitleRegionFilter
    updateEditionFilter()
  }

  // The column count is width in dp divided by 120, using integer division. A 400 dp width gives 3
  // columns and 250 dp gives 2. Widths under 120 dp give 0, which is ignored so the current count
  // is kept.
  private val onLayoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
    val manager = recyclerViewLayoutManager
    val currentNumColumns = manager.spanCount

    val widthDp = CLZUtils.convertPixelsToDp(recyclerView.width)
    val newNumColumns = widthDp / minCellWidthDp

    if (newNumColumns != 0 && currentNumColumns != newNumColumns)
    {
      manager.spanCount = newNumColumns

      // The spacing decoration is built for a fixed column count, so it is replaced whenever the
      // span count changes.
      recyclerView.removeItemDecoration(spacingItemDecoration)
      spacingItemDecoration = GridSpacingItemDecoration(newNumColumns, CLZUtils.convertDpToPixel(6), true, 1)
      recyclerView.addItemDecoration(spacingItemDecoration)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?)
  {
    super.onCreate(savedInstanceState)
    // currentRegionFilter is lateinit and is read by index in onViewCreated, so it must be set
    // before the view is built.
    currentRegionFilter = prefs.addAutoTitleRegionFilter
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
  {
    return inflater.inflate(R.layout.addauto_editions, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?)
  {
    super.onViewCreated(view, savedInstanceState)

    val context = view.context

    view.addOnLayoutChangeListener(onLayoutChangeListener)

    rootFrameLayout = view.findViewById(R.id.rootFrameLayout)
    contentLinearLayout = view.findViewById(R.id.contentLinearLayout)

    backButton = view.findViewById(R.id.backButton)
    titleTextView = view.findViewById(R.id.titleTextView)
    platformImageView = view.findViewById(R.id.platformImageView)
    platformTextView = view.findViewById(R.id.platformTextView)

    // setup region filter segmented control
    filterSegmentedControl = view.findViewById<View>(R.id.filterSegmentedControl) as SegmentedControl
    val selected = ColorStateList.valueOf(context.getThemedColorForAttr(com.renvinia.R.attr.colorAccent))
    val selectedText = ColorStateList.valueOf(context.getThemedColorForAttr(com.renvinia.R.attr.buttonProminentForegroundColor))
    val unselected = ContextCompat.getColorStateList(context, com.renvinia.R.color.secondary_button_state_colors)!!
    // Unselected text reuses the selected accent colour, and activated text reuses the prominent
    // foreground colour.
    val unselectedText = selected
    val activatedText = selectedText
    filterSegmentedControl.setTintColors(
      unselected,
      selectedText,
      unselected,
      unselectedText,
      activatedText
    )
    filterSegmentedControl.setStrokeWidthDp(2f)

    recyclerView = view.findViewById(R.id.recyclerView)

    backButton.setOnClickListener { listener?.onBackButtonClicked() }

    // Starts at 3 columns; the layout listener adjusts the count once the real width is known.
    spacingItemDecoration = GridSpacingItemDecoration(3, CLZUtils.convertDpToPixel(6), true, 1)

    recyclerViewLayoutManager = ExtraSpaceVerticalGridLayoutManager(context, 3)
    recyclerView.layoutManager = recyclerViewLayoutManager
    recyclerView.adapter = recyclerViewAdapter
    recyclerView.addItemDecoration(spacingItemDecoration)
    // Position 0 spans every column so the header fills a whole row. spanCount is read on each
    // call, so the lookup follows the listener's changes.
    recyclerViewLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup()
    {
      override fun getSpanSize(position: Int) = if (position == 0) recyclerViewLayoutManager.spanCount else 1
    }

    // scrollbar
    RFastScroller(recyclerView, ContextCompat.getColor(context, R.color.recyclerViewFastScrollerThumbColor), ContextCompat.getColor(context, R.color.colorAccent))

    // set up segmentedControlItems
    fun makeSegmentedItem(title: String): SegmentedItem
    {
      val item = SegmentedItemFormatText(context)
      item.setText(title)
      return item
    }

    segmentedItemAll = makeSegmentedItem("All")
    segmentedItemUs = makeSegmentedItem("US")
    segmentedItemEu = makeSegmentedItem("EU")
    segmentedItemJp = makeSegmentedItem("JP")
    segmentedItemAu = makeSegmentedItem("AU")
    segmentedItemOther = makeSegmentedItem("Other")

    // The item order must match the indices of RegionFilter.ordered, because the selection
    // listener maps an index to a filter and selectedIndex is set from currentRegionFilter.index.
    filterSegmentedControl.setSegmentedItems(listOf(segmentedItemAll, segmentedItemUs, segmentedItemEu, segmentedItemJp, segmentedItemAu, segmentedItemOther), 58)
    filterSegmentedControl.selectedIndex = currentRegionFilter.index
    // A user choice is saved to prefs and applied directly. Unlike updateEditionFilter, this path
    // does not fall back to ALL when the chosen region has no results.
    filterSegmentedControl.setOnSegmentSelectedListener { index ->
      currentRegionFilter = RegionFilter.ordered[index]
      prefs.addAutoTitleRegionFilter = currentRegionFilter
      filterResults(getNewResultsForSegmentedItem(mediaResults, currentRegionFilter))
    }

    if (hideBackButton) backButton.visibility = View.GONE

    // The content area is shown when a parent result exists, or hidden when there is none and
    // shouldHideUiOnEmpty is set; otherwise its visibility is left unchanged.
    if (parentResult != null) contentLinearLayout?.visibility = View.VISIBLE
    else if (shouldHideUiOnEmpty) contentLinearLayout?.visibility = View.GONE

    // Applies top-bar content that was requested before the view existed, then clears it so it is
    // applied only once.
    if (resultToUpdateTopBarsContent != null)
    {
      updateTopBarsContent(resultToUpdateTopBarsContent)
      contentLinearLayout?.visibility = View.VISIBLE
      resultToUpdateTopBarsContent = null
    }

    if (parentResult != null) updateTopBarsContent(parentResult)

    // Filters whatever setSearchResults stored before the view existed and sets each segment's
    // enabled state.
    updateEditionFilter()

    // Turning off clipping lets cards scroll under the bottom padding added for the system bars.
    recyclerView.clipToPadding = false
    recyclerView.doOnApplyWindowInsetsPadding { paddedView, windowInsets, initialPadding -> applyInsetsPadding(paddedView, windowInsets, initialPadding) }
  }

  // Bottom padding is the layout's original bottom padding plus the system bar inset; for example
  // 16 px plus a 48 px bar gives 64 px. The other sides keep their current padding.
  private fun applyInsetsPadding(view: View, windowInsets: WindowInsetsCompat, initialPadding: InitialPadding)
  {
    val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
    val padding = initialPadding.bottom + insets.bottom
    view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding)
  }

  override fun onDestroyView()
  {
    super.onDestroyView()
    view?.removeOnLayoutChangeListener(onLayoutChangeListener)
  }

  // Three cases. With no view, the request, even a null one, is stored for onViewCreated. With a
  // result, the bar is filled and the content is shown. With null, the bar is blanked but
  // visibility is left unchanged.
  fun updateTopBarsContent(searchResult: CoreSearchResultGames?)
  {
    if (view == null)
    {
      resultToUpdateTopBarsContent = searchResult
    }
    else if (searchResult != null)
    {
      titleTextView.text = searchResult.title ?: ""

      val platformString = searchResult.platform ?: ""
      // An empty platform string skips the icon lookup, and -1 marks that no icon resource was
      // found, which hides the image view.
      val platform = if (StringUtils.isNotEmpty(platformString)) PlatformIcon.iconForFormatName(platformString) else null
      val platformImageResource = platform?.resourceID ?: -1
      if (platformImageResource != -1)
      {
        platformImageView.setImageResource(platformImageResource)
        platformImageView.visibility = View.VISIBLE
      }
      else
      {
        platformImageView.visibility = View.GONE
      }

      platformTextView.text = platformString

      contentLinearLayout?.visibility = View.VISIBLE
    }
    else // null search result
    {
      titleTextView.text = ""
      platformTextView.text = ""
      platformImageView.setImageResource(0)
    }
  }

  // There are two view types, and both the view type and the bound data are read from
  // resultsToDisplay by position.
  private val recyclerViewAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>()
  {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
      if (viewType == CellType.HEADER.viewType)
      {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.addauto_editions_tapeditionheader, parent, false)
        return TapEditionViewHolder(view)
      }
      else if (viewType == CellType.RESULT.viewType)
      {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.addauto_editions_card, parent, false)
        return CardViewHolder(view)
      }
      // Only the two CellType values are valid; any other view type is a programming error.
      throw IllegalStateException("unrecognized viewtype")
    }

    override fun getItemCount() = resultsToDisplay.size

    override fun getItemViewType(position: Int): Int
    {
      return resultsToDisplay[position].cellType.viewType
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int)
    {
      // Header holders have nothing to bind and return here.
      val cardViewHolder = viewHolder as? CardViewHolder ?: return

      val result = resultsToDisplay[i].result ?: return

      cardViewHolder.searchResult = result
      cardViewHolder.updateBackgroundForSelection()

      val mediaID = result.mediaId
      // A media id that is null, empty or "0" blanks the barcode; otherwise the card shows the
      // result's UPC.
      if (mediaID.isNullOrEmpty() || result.mediaId == "0")
      {
        cardViewHolder.barcodeTextView.text = ""
      }
      else
      {
        cardViewHolder.barcodeTextView.text = result.upc
      }
      cardViewHolder.regionTextView.text = result.regionCode
      cardViewHolder.editionTextView.text = result.edition

      // Recycled holders may still have a pending load for an earlier result, so it is cancelled
      // before a new image is requested.
      Picasso.get().cancelRequest(cardViewHolder.coverImageView)
      val coverImageUrlString = result.coverMedium2x
      if (coverImageUrlString.isNullOrEmpty())
      {
          // The placeholder is limited to 180 dp wide, with height equal to width times the
          // thumbnail ratio. For example, 540 px with a ratio of 1.5 gives 810 px. onlyScaleDown
          // keeps the placeholder from being enlarged.
          val coverMaxWidth = CLZUtils.convertDpToPixel(180)
          val coverAspectRatio = ResourcesCompat.getFloat(resources, R.dimen.thumbnailAspectRatio)
          val coverMaxHeight = (coverAspectRatio * coverMaxWidth).toInt()
          Picasso.get().load(R.drawable.no_cover).resize(coverMaxWidth, coverMaxHeight).centerCrop().onlyScaleDown().into(cardViewHolder.coverImageView)
      }
      else
      {
        Picasso.get().load(coverImageUrlString).into(cardViewHolder.coverImageView)
      }

      // The listener is replaced on every bind, so it always reports the result currently shown in
      // this holder.
      cardViewHolder.itemView.setOnClickListener {
        listener?.didSelectSearchResult(result)
      }

      // price charting
      if (result.cibCentsValue > 0)
      {
        cardViewHolder.priceChartingCibTextView.visibility = View.VISIBLE
        val cibCentsValue = result.cibCentsValue
        val currencyCLZCurrency: CLZCurrency = prefs.currentClzCurrency
        cardViewHolder.priceChartingCibTextView.text = PriceStringUtils.toPriceStringWithCurrency(cibCentsValue, currencyCLZCurrency)
      }
      else
      {
        cardViewHolder.priceChartingCibTextView.visibility = View.GONE
      }

      // The default colour is the theme's primary text colour. It is replaced by the
      // collection-status colour when the result exists in the current collection, which takes a
      // database lookup on each bind.
      if (!ignoreExistColor)
      {
        val typedValue = TypedValue()
        cardViewHolder.itemView.context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
        var barTextColor = typedValue.data
        val existsStatus: CollectionStatus? = result.getExistsStatus(database, true, prefs.currentCollectionHash)
        if (existsStatus != null)
        {
          barTextColor = ContextCompat.getColor(cardViewHolder.itemView.context, existsStatus.listBarColorId)
        }
        cardViewHolder.barcodeTextView.setTextColor(barTextColor)
        cardViewHolder.editionTextView.setTextColor(barTextColor)
        cardViewHolder.regionTextView.setTextColor(barTextColor)
      }
    }
  }

  // Holds the header layout only; onBindViewHolder binds nothing into it.
  private inner class TapEditionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  private inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
  {
    var searchResult: CoreSearchResultGames? = null

    val coverImageView: ImageView = itemView.findViewById(R.id.coverImageView)
    val priceChartingCibTextView: TextView = itemView.findViewById(R.id.priceChartingCibTextView)
    val barcodeTextView: TextView = itemView.findViewById(R.id.barcodeTextView)
    val regionTextView: TextView = itemView.findViewById(R.id.regionTextView)
    val editionTextView: TextView = itemView.findViewById(R.id.editionTextView)

    /**
     * Compares with equals, so a different object with equal contents is also highlighted.
     */
    fun updateBackgroundForSelection()
    {
      itemView.setBackgroundResource(
        if (showHighlightedCells && searchResult == highlightedSearchResult) R.drawable.highlighted_cell_rounded_background
        else R.drawable.grey_cell_rounded_background)
    }
  }

  // For example, if the saved filter is JP but no edition has a "jp" region, the filter falls back
  // to ALL in memory only, since prefs are not updated. Each segment is then enabled only if its
  // region has at least one edition.
  private fun updateEditionFilter()
  {
    view ?: return

    filterSegmentedControl.selectedIndex = currentRegionFilter.index

    var newFilteredItems = getNewResultsForSegmentedItem(mediaResults, currentRegionFilter)
    if (newFilteredItems.isEmpty())
    {
      // reset back to all
      currentRegionFilter = RegionFilter.ALL
      filterSegmentedControl.selectedIndex = currentRegionFilter.index
      newFilteredItems = getNewResultsForSegmentedItem(mediaResults, currentRegionFilter)
    }

    // The diff runs against whatever cells were shown before, which after setSearchResults are the
    // unfiltered cells.
    filterResults(newFilteredItems)

    // setup enabled/disable state
    segmentedItemAll.setIsEnabled(getNewResultsForSegmentedItem(mediaResults, RegionFilter.ALL).isNotEmpty())
    segmentedItemUs.setIsEnabled(getNewResultsForSegmentedItem(mediaResults, RegionFilter.US).isNotEmpty())
    segmentedItemEu.setIsEnabled(getNewResultsForSegmentedItem(mediaResults, RegionFilter.EU).isNotEmpty())
    segmentedItemJp.setIsEnabled(getNewResultsForSegmentedItem(mediaResults, RegionFilter.JP).isNotEmpty())
    segmentedItemAu.setIsEnabled(getNewResultsForSegmentedItem(mediaResults, RegionFilter.AU).isNotEmpty())
    segmentedItemOther.setIsEnabled(getNewResultsForSegmentedItem(mediaResults, RegionFilter.OTHER).isNotEmpty())

    if (parentResult != null) contentLinearLayout?.visibility = View.VISIBLE
    else if (shouldHideUiOnEmpty) contentLinearLayout?.visibility = View.GONE
  }

  // Rebinds every cell without changing the data, for example after highlight or colour flags
  // change.
  fun reload()
  {
    recyclerViewAdapter.notifyDataSetChanged()
  }


  // An empty list produces no cells at all, not even the header, and blanks the top bar.
  fun clearContent()
  {
    setSearchResults(null, listOf())
  }

  // The onboarding view is centred horizontally, 4 dp below the top of the root frame.
  override fun addOnboardingView(onboardingView: ViewGroup, originX: Int, originY: Int)
  {
    val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layoutParams.topMargin = CLZUtils.convertDpToPixel(4)
    layoutParams.gravity = Gravity.CENTER_HORIZONTAL

    onboardingView.layoutParams = layoutParams

    rootFrameLayout.addView(onboardingView)
  }

  override fun getResizableView(): View?
  {
    return view
  }

  override fun getMinimumSizeDp(): Size
  {
    return Size(200, 200)
  }

  // viewType values returned to RecyclerView; onCreateViewHolder maps them back to layouts.
  private enum class CellType(val viewType: Int)
  {
    HEADER(0), RESULT(1)
  }

  // result is null only for the header cell.
  private data class Cell(val cellType: CellType, val result: CoreSearchResultGames?)

  interface Listener
  {
    fun onBackButtonClicked()
    fun didSelectSearchResult(searchResult: CoreSearchResultGames)
  }

  // Both checks compare the same fields, so a result whose contents changed counts as a different
  // item and is diffed as a removal plus an insertion.
  private class SearchResultDiffUtilCallback(val oldList: List<Cell>, val newList: List<Cell>) : DiffUtil.Callback()
  {
    override fun getOldListSize(): Int
    {
      return oldList.size
    }

    override fun getNewListSize(): Int
    {
      return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
    {
      val oldCell = oldList[oldItemPosition]
      val newCell = newList[newItemPosition]
      return oldCell.cellType == newCell.cellType && oldCell.result == newCell.result
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
    {
      val oldCell = oldList[oldItemPosition]
      val newCell = newList[newItemPosition]
      return oldCell.cellType == newCell.cellType && oldCell.result == newCell.result
    }
  }

  // Does nothing without a view. Otherwise it rebuilds the cells, dispatches only the differences,
  // and scrolls back to the top so the header is visible.
  private fun filterResults(newFilteredItems: List<CoreSearchResultGames>)
  {
    view ?: return

    val oldList = resultsToDisplay
    resultsToDisplay = makeCells(newFilteredItems)
    val diffUtilCallback = SearchResultDiffUtilCallback(oldList, resultsToDisplay)
    val result = DiffUtil.calculateDiff(diffUtilCallback)
    result.dispatchUpdatesTo(recyclerViewAdapter)

    recyclerView.scrollToPosition(0)
  }

  companion object
  {
    const val minCellWidthDp = 120

    // The header is added only for a non-empty list; for example, 3 results give 4 cells, and 0
    // results give none.
    private fun makeCells(searchResults: List<CoreSearchResultGames>): List<Cell>
    {
      val cells = ArrayList<Cell>()

      if (!searchResults.isEmpty())
      {
        cells.add(Cell(CellType.HEADER, null))
      }

      for (searchResult in searchResults)
      {
        cells.add(Cell(CellType.RESULT, searchResult))
      }

      return cells
    }

    // Region codes are lowercased before comparison, so "US" and "us" both match US. A null region
    // becomes an empty string and matches only OTHER. ALL returns a copy of the input, and any
    // unhandled filter returns an empty list.
    private fun getNewResultsForSegmentedItem(results: List<CoreSearchResultGames>, regionFilter: RegionFilter): List<CoreSearchResultGames>
    {
      val allResults = ArrayList<CoreSearchResultGames>()
      allResults.addAll(results)

      if (regionFilter == RegionFilter.ALL)
      {
        return allResults
      }
      else if (regionFilter == RegionFilter.US)
      {
        val filteredResults = ArrayList<CoreSearchResultGames>()
        for (result in results)
        {
          val regionCode = result.regionCode?.lowercase() ?: ""
          if (regionCode == "us") filteredResults.add(result)
        }
        return filteredResults
      }
      else if (regionFilter == RegionFilter.EU)
      {
        val filteredResults = ArrayList<CoreSearchResultGames>()
        for (result in results)
        {
          val regionCode = result.regionCode?.lowercase() ?: ""
          if (regionCode == "eu") filteredResults.add(result)
        }
        return filteredResults
      }
      else if (regionFilter == RegionFilter.JP)
      {
        val filteredResults = ArrayList<CoreSearchResultGames>()
        for (result in results)
        {
          val regionCode = result.regionCode?.lowercase() ?: ""
          if (regionCode == "jp") filteredResults.add(result)
        }
        return filteredResults
      }
      else if (regionFilter == RegionFilter.AU)
      {
        val filteredResults = ArrayList<CoreSearchResultGames>()
        for (result in results)
        {
          val regionCode = result.regionCode?.lowercase() ?: ""
          if (regionCode == "au") filteredResults.add(result)
        }
        return filteredResults
      }
      else if (regionFilter == RegionFilter.OTHER)
      {
        val filteredResults = ArrayList<CoreSearchResultGames>()
        for (result in results)
        {
          val regionCode = result.regionCode?.lowercase() ?: ""
          // OTHER takes every code outside the four named regions, including empty codes and
          // unlisted ones such as "uk".
          if ("us" != regionCode && "eu" != regionCode && "jp" != regionCode && "au" != regionCode)
          {
            filteredResults.add(result)
          }
        }
        return filteredResults
      }

      return listOf()
    }
  }
}
