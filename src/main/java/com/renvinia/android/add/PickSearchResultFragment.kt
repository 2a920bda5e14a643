/*
 * Shows a bottom sheet where the user picks one game from several search results for a barcode,
 * then hands that choice to a listener. The caller sets search and listener before the view is
 * created. onViewCreated turns the search's results into cells for a grid adapter and fills a
 * header. Tapping a cell sets selectedSearchResult, which controls the confirm button's enabled
 * state, the cell highlights and the header contents. Confirming passes the search and the chosen
 * result to the listener, and a layout-change listener keeps the number of grid columns in step
 * with the grid's width.
 */
package com.renvinia.android.add

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.main.GridSpacingItemDecoration
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.util.ExtraSpaceVerticalGridLayoutManager
import com.renvinia.android.view.RFastScroller
import com.renvinia.javamobile.android.games.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso

class PickSearchResultFragment : BottomSheetDialogFragment()
{
  /**
   * Called only from the confirm button, and only when both the search and a selected result are
   * non-null.
   */
  interface Listener
  {
    fun onSearchResultSelected(fragment: PickSearchResultFragment, search: CoreSearchGames, searchResult: CoreSearchResultGames)
  }

  /**
   * Assigned in onCreate and read by onCreateView to pick the theme, so onCreate must run first.
   */
  private lateinit var prefs: GamePrefs

  /**
   * Read only in onViewCreated, so setting it later does not refresh the grid; it must be set
   * before then because updateHeaderFields dereferences it with !! while nothing is selected.
   */
  var search: CoreSearchGames? = null

  var listener: Listener? = null

  /**
   * Null until a cell is tapped; while null, confirm is disabled and the header summarizes all
   * results.
   */
  private var selectedSearchResult: CoreSearchResultGames? = null

  private lateinit var multipleResultsFoundTextView: TextView

  private lateinit var coverImageView: ImageView
  private lateinit var titleTextView: TextView
  private lateinit var editionTextView: TextView
  private lateinit var platformImageView: ImageView
  private lateinit var platformTextView: TextView

  private lateinit var recyclerView: RecyclerView
  private lateinit var recyclerViewLayoutManager: ExtraSpaceVerticalGridLayoutManager
  private lateinit var spacingItemDecoration: GridSpacingItemDecoration

  private lateinit var confirmButton: Button

  /**
   * Backing list for thumbAdapter; it is replaced as a whole and then followed by
   * notifyDataSetChanged.
   */
  private var cellsToDisplay: List<Cell> = emptyList()

  override fun onCreate(bundle: Bundle?)
  {
    super.onCreate(bundle)

    prefs = CLZApplicationGames.getInstance().prefs
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
  {
    // A LIGHT tint gives AppTheme, and any other tint gives the dark theme.
    val theme = if (prefs.currentTheme.themeTint === AppThemeProvider.ThemeTint.LIGHT)
    {
      com.renvinia.R.style.AppTheme
    }
    else
    {
      com.renvinia.R.style.AppTheme_Dark
    }

    // Inflating through a cloned inflater makes the layout's theme attributes resolve against the
    // chosen theme.
    val themedContext = ContextThemeWrapper(activity, theme)
    val themedInflater = inflater.cloneInContext(themedContext)

    return themedInflater.inflate(R.layout.addauto_barcode_pick_searchresult, container, false)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
  {
    // The cast gives access to the sheet container through the BottomSheetDialog API.
    val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
    // On show the sheet opens fully expanded; with skipCollapsed set, dragging it down hides it
    // instead of stopping at the peek height.
    dialog.setOnShowListener { dialogInterface1 ->
      val d = dialogInterface1 as BottomSheetDialog
      val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
      BottomSheetBehavior.from<View>(bottomSheet!!).state = BottomSheetBehavior.STATE_EXPANDED
      BottomSheetBehavior.from<View>(bottomSheet).skipCollapsed = true
      BottomSheetBehavior.from<View>(bottomSheet).isHideable = true
    }
    return dialog
  }

  override fun onViewCreated(rootView: View, savedInstanceState: Bundle?)
  {
    super.onViewCreated(rootView, savedInstanceState)

    val context = rootView.context

    // Added here and removed in onDestroyView, so each view instance carries one listener.
    rootView.addOnLayoutChangeListener(onLayoutChangeListener)

    multipleResultsFoundTextView = rootView.findViewById(R.id.multipleResultsFoundTextView)

    coverImageView = rootView.findViewById(R.id.coverImageView)
    titleTextView = rootView.findViewById(R.id.titleTextView)
    editionTextView = rootView.findViewById(R.id.editionTextView)
    platformImageView = rootView.findViewById(R.id.platformImageView)
    platformTextView = rootView.findViewById(R.id.platformTextView)

    recyclerView = rootView.findViewById(R.id.recyclerView)

    confirmButton = rootView.findViewById(R.id.confirmButton)
    // Does nothing unless both search and selection are set, which matches the button's enabled
    // rule.
    confirmButton.setOnClickListener {
      val s = search
      val searchResult = selectedSearchResult
      if (s != null && searchResult != null)
        listener?.onSearchResultSelected(this@PickSearchResultFragment, s, searchResult)
    }

    val padding = CLZUtils.convertDpToPixel(6)

    // Starts with 3 columns, matching the layout manager below; the decoration's column count must
    // equal the manager's, so onLayoutChangeListener replaces both together.
    spacingItemDecoration = GridSpacingItemDecoration(3, padding, true, 0)

    recyclerViewLayoutManager = ExtraSpaceVerticalGridLayoutManager(context, 3)
    recyclerView.layoutManager = recyclerViewLayoutManager
    recyclerView.adapter = thumbAdapter
    recyclerView.addItemDecoration(spacingItemDecoration)

    val scrollerColor = ContextCompat.getColor(context, R.color.js_purple_lighten_10)
    val timeColor = ContextCompat.getColor(context, R.color.grey_darken_10)
    // Attaches itself to the recycler view; the instance is not kept.
    RFastScroller(recyclerView, scrollerColor, timeColor)

    val s = search
    if (s != null)
    {
      // A null barcode shows as an empty string after the text.
      multipleResultsFoundTextView.text = "Multiple results found for ${s.barcode.orEmpty()}"
      cellsToDisplay = makeCells(s)
      thumbAdapter.notifyDataSetChanged()
    }

    // With no selection yet, this disables confirm and fills the header with a summary.
    updateConfirmButton()
    updateHeaderFields()
  }

  override fun onDestroyView()
  {
    super.onDestroyView()

    val rootView = view
    if (rootView != null)
      rootView.removeOnLayoutChangeListener(onLayoutChangeListener)
  }

  /**
   * With a selection, shows that result's cover, title, edition and platform; without one,
   * summarizes every result in the search.
   */
  private fun updateHeaderFields()
  {
    val searchResult = selectedSearchResult
    if (searchResult != null)
    {
      Picasso.get()
        .load(searchResult.coverMedium2x)
        .placeholder(R.drawable.nocover_front_small)
        .into(coverImageView)
      titleTextView.text = searchResult.title
      editionTextView.text = searchResult.edition
      platformTextView.text = searchResult.platform

      // When no icon matches the platform name, the image is cleared and hidden with GONE so it
      // takes no space.
      val pi = PlatformIcon.iconForFormatName(searchResult.platform)
      if (pi != null)
      {
        platformImageView.setImageResource(pi.resourceID)
        platformImageView.visibility = View.VISIBLE
      }
      else
      {
        platformImageView.setImageResource(0)
        platformImageView.visibility = View.GONE
      }
    }
    else
    {
      // Each result is treated as CoreSearchResultGames, the same cast makeCells applies.
      @Suppress("UNCHECKED_CAST")
      val results = search!!.coreSearchResults as List<CoreSearchResultGames>

      Picasso.get()
        .load(R.drawable.nocover_front_small)
        .into(coverImageView)

      // if all results share a single title, show it, else show that there are multiple different titles
      // same thing for platform

      val differentNames = results.mapNotNull { it.title }.toSet()

      // Null titles are dropped first. Titles "A","A" give the set {"A"} and show "A"; "A","B"
      // shows the placeholder, as does a set left empty because every title is null.
      val realTitle = if (differentNames.size == 1) differentNames.first() else "Multiple different titles"
      titleTextView.text = realTitle

      editionTextView.text = ""

      val differentPlatformName = results.mapNotNull { it.platform }.toSet()
      // Same rule for platforms, except that zero or several distinct names give an empty string,
      // which then matches no icon.
      val realPlatformName = if (differentPlatformName.size == 1) differentPlatformName.first() else ""



      val pi = PlatformIcon.iconForFormatName(realPlatformName)
      if (pi != null)
      {
        platformImageView.setImageResource(pi.resourceID)
        platformImageView.visibility = View.VISIBLE
      }
      else
      {
        platformImageView.setImageResource(0)
        platformImageView.visibility = View.GONE
      }

      platformTextView.text = realPlatformName
    }
  }

  private fun updateConfirmButton()
  {
    confirmButton.isEnabled = selectedSearchResult != null
  }

  private fun updateSelectionOnViewHolders()
  {
    // Only visible rows are refreshed here; rows bound later get the right background from
    // onBindViewHolder.
    for (i in recyclerViewLayoutManager.findFirstVisibleItemPosition()..recyclerViewLayoutManager.findLastVisibleItemPosition())
    {
      // Positions without a bound holder give null and are skipped.
      val viewHolder = recyclerView.findViewHolderForAdapterPosition(i) as? SearchResultViewHolder
      if (viewHolder != null)
        viewHolder.updateBackgroundForSelection()
    }
  }

  /**
   * Columns are the width in dp divided by MIN_CELL_WIDTH_DP, using integer division: 400 dp gives
   * 3, 250 dp gives 2. Widths under 120 dp give 0, which is ignored so the current count stays.
   */
  private val onLayoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
    val currentSpanCount = recyclerViewLayoutManager.spanCount

    val targetSpanCount = CLZUtils.convertPixelsToDp(recyclerView.width) / MIN_CELL_WIDTH_DP

    if (targetSpanCount != 0 && currentSpanCount != targetSpanCount)
    {
      recyclerViewLayoutManager.spanCount = targetSpanCount

      // The old decoration is removed first so its offsets are not applied along with the new
      // ones.
      recyclerView.removeItemDecoration(spacingItemDecoration)
      spacingItemDecoration = GridSpacingItemDecoration(targetSpanCount, CLZUtils.convertDpToPixel(6), true, 0)
      recyclerView.addItemDecoration(spacingItemDecoration)
    }
  }

  /**
   * Inner class so it can read the fragment's selectedSearchResult.
   */
  private inner class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
  {
    var searchResult: CoreSearchResultGames? = null
    val coverImageView: ImageView = itemView.findViewById(R.id.coverImageView)
    val regionTextView: TextView = itemView.findViewById(R.id.regionTextView)
    val editionTextView: TextView = itemView.findViewById(R.id.editionTextView)

    fun updateBackgroundForSelection()
    {
      // The comparison uses equals, so an equal result from another instance also counts as
      // selected.
      if (searchResult == selectedSearchResult)
      {
        itemView.setBackgroundResource(R.drawable.content_responder_selection_rounded_background_selected)
      }
      else
      {
        itemView.setBackgroundResource(R.drawable.content_responder_selection_rounded_background)
      }
    }
  }

  /**
   * Pairs a result with its view type; IMAGE is the only type.
   */
  private data class Cell(val cellType: CellType, val searchResult: CoreSearchResultGames)

  private enum class CellType(val viewTypeId: Int)
  {
    IMAGE(0)
  }

  private val thumbAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>()
  {
    override fun getItemCount(): Int
    {
      return cellsToDisplay.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
      if (viewType == CellType.IMAGE.viewTypeId)
      {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.addauto_barcode_pick_searchresult_cell, parent, false)
        return SearchResultViewHolder(view)
      }

      // Any view type other than IMAGE throws.
      throw Error()
    }

    override fun getItemViewType(position: Int): Int
    {
      val cell = cellsToDisplay[position]
      return cell.cellType.viewTypeId
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
      val cell = cellsToDisplay[position]

      val searchResult = cell.searchResult

      val thumbVH = holder as SearchResultViewHolder
      // Stored so updateBackgroundForSelection can compare it with the current selection.
      thumbVH.searchResult = searchResult

      // No placeholder is set here, unlike the header cover.
      Picasso.get()
        .load(searchResult.coverMedium2x)
        .into(thumbVH.coverImageView)
      thumbVH.regionTextView.text = searchResult.regionCode
      thumbVH.editionTextView.text = searchResult.edition
      thumbVH.updateBackgroundForSelection()

      // Reinstalled on every bind, capturing this position's result; a tap then refreshes the
      // button, the visible highlights and the header.
      thumbVH.itemView.setOnClickListener {
        selectedSearchResult = searchResult
        updateConfirmButton()
        updateSelectionOnViewHolders()
        updateHeaderFields()
      }
    }
  }

  companion object
  {
    // Minimum cell width used to derive the column count from the grid width.
    const val MIN_CELL_WIDTH_DP = 120

    private fun makeCells(games: CoreSearchGames): List<Cell>
    {
      return ArrayList<Cell>().apply {
        // Iterates over a copy of the results list, making one IMAGE cell per result in the same
        // order.
        for (g in ArrayList(games.coreSearchResults))
        {
          add(Cell(CellType.IMAGE, g as CoreSearchResultGames))
        }
      }
    }
  }
}
