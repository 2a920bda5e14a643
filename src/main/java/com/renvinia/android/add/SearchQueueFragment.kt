/*
 * Shows a queue of barcode searches as a list with one row per search, plus a bottom bar with
 * clear and add buttons. Host code supplies searches through setCoreItemsLol or
 * addCoreItemsAndScrollDownLol; each rebuilds the cell list, and DiffUtil sends the changes to the
 * adapter. Row taps, long presses and the add button are passed on to Listener, while clearing
 * goes to CoreSearchFragmentListener after a confirmation dialog. The bottom bar is hidden while
 * the list is empty. Its button text shows how many results are checked across all searches,
 * together with the stored collection status. database and prefs are set in onCreate and read
 * during row binding, so binding depends on onCreate having run.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchGames
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.CoreFragment.CoreFragmentListener
import com.renvinia.android.add.CoreSearchFragment.CoreSearchFragmentListener
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.RFastScroller
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus

class SearchQueueFragment : RoboORMSherlockFragment(),
	AddAutoBarcodeQueueInterface, ResizableController,
	OnboardingViewAddable {

	/**
	 * Rows the adapter currently shows; partialReload replaces this whole list so the previous one
	 * can be diffed against the new one.
	 */
	private var cellsToDisplay = listOf<Cell>()
	/**
	 * Searches behind the rows; each set or append builds a new list rather than changing this one
	 * in place.
	 */
	private var searches = listOf<CoreSearchGames>()

	/**
	 * Receives row and add-button actions; every call goes through a safe call, so with no
	 * listener the action is dropped.
	 */
	var listener: Listener? = null

	private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			// Only the SEARCH view type is known, and buildCells creates nothing else; any other
			// id throws.
			return when (viewType) {
				CellType.SEARCH.viewTypeId -> {
					val view = LayoutInflater.from(parent.context).inflate(R.layout.addauto_barcode_queue_search_cell, parent, false)
					SearchViewHolder(view)
				}
				else -> throw Error("Can't find viewholder for viewType: $viewType")
			}
		}

		override fun getItemCount(): Int {
			return cellsToDisplay.size
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val cell = cellsToDisplay[position]

			when (cell.cellType) {
				CellType.SEARCH -> {
					holder as SearchViewHolder
					// Holders are recycled, so every view is reset first; otherwise a row reused
					// from a resolved search would keep its cover, platform icon, price, cover
					// click or progress bar.
					Picasso.get().load(R.drawable.no_photo).into(holder.thumbnailImageView)
					holder.titleTextView.text = ""
					holder.barcodeTextView.text = ""
					holder.editionTextView.text = ""

					holder.platformImageView.visibility = View.GONE
					holder.progressBar.visibility = View.GONE
					holder.priceChartingCibTextView.visibility = View.GONE

					holder.thumbnailImageView.setOnClickListener(null)

					val context = holder.itemView.context

					// The theme's primary text color restores the default title color, which
					// loadWithSearchResult may have replaced with an existence-status color.
					val typedValue = TypedValue()
					context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
					holder.titleTextView.setTextColor(typedValue.data)

					val coreSearch = cell.coreSearch!!
					// A long press on a row asks to remove its search, whatever state that search
					// is in.
					holder.itemView.setOnLongClickListener {
						val theListener = listener
						theListener?.onShouldRemoveSearch(coreSearch)
						true
					}

					// The row state comes from the result count. Zero results means still
					// searching or not found. One result is shown directly. With several, the
					// selected one is shown, or the user is asked to pick an edition. For example,
					// three results with none selected show "Multiple results, pick edition".
					if (coreSearch.coreSearchResults.size == 0) {
						if (coreSearch.isSearching) {
							holder.titleTextView.text = "Searching..."
							holder.progressBar.visibility = View.VISIBLE
							holder.barcodeTextView.text = coreSearch.barcode
							// Taps do nothing while the search is still running.
							holder.itemView.setOnClickListener(null)
						} else {
							holder.titleTextView.text = "Barcode not found"
							holder.barcodeTextView.text = coreSearch.barcode

							holder.itemView.setOnClickListener {
								listener?.onUnrecognizedBarcodeSearchSelected(coreSearch)
							}
						}
					} else if (coreSearch.coreSearchResults.size == 1) {
						val searchResult = coreSearch.coreSearchResults[0] as CoreSearchResultGames?
						loadWithSearchResult(holder, coreSearch, searchResult!!)

						holder.itemView.setOnClickListener {
							listener?.onSearchSelected(coreSearch)
						}
					} else {
						var checkedResult: CoreSearchResultGames? = null
						// The first result with isSelected wins. If that result is not a
						// CoreSearchResultGames, the safe cast gives null and the row falls
						// through to the pick-edition state.
						for (tempSearchResult in coreSearch.coreSearchResults) {
							if (tempSearchResult.isSelected) {
								checkedResult = tempSearchResult as? CoreSearchResultGames
								break
							}
						}

						if (checkedResult != null) {
							loadWithSearchResult(holder, coreSearch, checkedResult)
							holder.itemView.setOnClickListener {
								listener?.onSearchSelected(coreSearch)
							}
						} else {
							holder.titleTextView.text = "Multiple results, pick edition"
							holder.barcodeTextView.text = coreSearch.barcode
							holder.thumbnailImageView
							holder.itemView.setOnClickListener {
								listener?.onPickEditionSelected(coreSearch)
							}
						}
					}
				}
			}
		}

		// Fills a row from one chosen result: cover thumbnail, title, edition, barcode with
		// region, platform icon, complete-in-box price, and a title color taken from the result's
		// existence status.
		private fun loadWithSearchResult(
			holder: SearchViewHolder,
			coreSearch: CoreSearchGames,
			searchResult: CoreSearchResultGames
		) {
			Picasso.get()
				.load(searchResult.displayThumbCover)
				.placeholder(R.drawable.no_photo)
				.into(holder.thumbnailImageView)

			// The thumbnail opens the full cover only when a front cover exists; otherwise it
			// keeps the null click listener set during binding.
			if (!TextUtils.isEmpty(searchResult.displayFrontCover)) {
				holder.thumbnailImageView.setOnClickListener {
					listener?.shouldShowFullCover(searchResult.displayFrontCover!!, holder.thumbnailImageView)
				}
			}

			holder.titleTextView.text = searchResult.title
			holder.editionTextView.text = searchResult.edition
			// For example, barcode and region code are joined as "<barcode> | <region>" by
			// concatWithSeparator.
			holder.barcodeTextView.text = CLZStringUtils.concatWithSeparator(coreSearch.barcode, searchResult.regionCode, " | ")

			// A platform name with no matching icon hides the icon instead of showing a stale one.
			val ourFormatImage = PlatformIcon.iconForFormatName(searchResult.platform)
			if (ourFormatImage != null) {
				holder.platformImageView.setImageResource(ourFormatImage.resourceID)
				holder.platformImageView.visibility = View.VISIBLE
			} else {
				holder.platformImageView.visibility = View.GONE
			}

			// The price shows only for a positive cent value and uses the currency from prefs;
			// zero hides the field.
			if (searchResult.cibCentsValue > 0) {
				holder.priceChartingCibTextView.visibility = View.VISIBLE
				holder.priceChartingCibTextView.text = PriceStringUtils.toPriceStringWithCurrency(
					searchResult.cibCentsValue,
					prefs.currentClzCurrency
				)
			} else {
				holder.priceChartingCibTextView.visibility = View.GONE
			}

			val context = holder.itemView.context

			val typedValue = TypedValue()
			context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)

			// When getExistsStatus returns a status, the title takes that status's list bar color;
			// a null status keeps the theme's primary text color.
			val existsStatus =
				searchResult.getExistsStatus(database, false, prefs.currentCollectionHash)
			val textColor = if (existsStatus != null) ContextCompat.getColor(
				context,
				existsStatus.listBarColorId
			) else typedValue.data
			holder.titleTextView.setTextColor(textColor)
		}

		override fun getItemViewType(position: Int): Int {
			val cell = cellsToDisplay[position]

			return cell.cellType.viewTypeId
		}
	}

	private lateinit var database: GameDatabase
	private lateinit var prefs: GamePrefs

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Both are lateinit and are read while binding rows and updating the bottom bar, so they
		// are set here before any view exists.
		database = CLZApplicationGames.instance.database
		prefs = CLZApplicationGames.instance.prefs
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.addauto_barcode_queue, container, false)
	}

	private lateinit var recyclerView: RecyclerView
	private lateinit var bottomToolbar: ViewGroup
	private lateinit var clearButton: Button
	private lateinit var addButton: AddAutoAddButton

	override fun onDestroyView() {
		// The adapter is a fragment field and lives longer than the view, so it is detached here
		// to drop its link to the destroyed RecyclerView.
		recyclerView.adapter = null
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		recyclerView = view.findViewById(R.id.recyclerView)
		recyclerView.setAdapter(adapter)
		recyclerView.setLayoutManager(LinearLayoutManager(context))
		recyclerView.addItemDecoration(
			DividerItemDecoration(
				context,
				1,
				2
			)
		)
		val thumb =
			ContextCompat.getColor(view.context, R.color.fast_scroller_thumb_when_dragging_color)
		val track =
			ContextCompat.getColor(view.context, R.color.fast_scroller_track_when_dragging_color)
		// Only created for its effect on recyclerView; the instance is not kept.
		RFastScroller(recyclerView, thumb, track)

		bottomToolbar = view.findViewById(R.id.toolbar)
		clearButton = view.findViewById(R.id.clearButton)
		addButton = view.findViewById(R.id.addbutton)

		addButton.setAddButtonListener(addButtonListener)

		// Clearing needs confirmation; only the positive button reaches clearQueueListener.
		clearButton.setOnClickListener {
			ThreeButtonDialogFragment.newInstance(
				"Clear queue",
				"Do you want to remove all barcodes from the search queue?",
				"Yes",
				null,
				"Cancel",
				clearQueueListener
			).show(childFragmentManager)
		}

		// Searches set before the view existed skipped this update because view was null, so the
		// bar is brought in line here.
		updateBottombarContentAndVisibility()

		// Adds the system-bar bottom inset to paddingState.bottom so the toolbar sits above the
		// navigation bar.
		bottomToolbar.doOnApplyWindowInsetsPadding { v, windowInsets, paddingState ->
			val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

			v.updatePadding(bottom = paddingState.bottom + insets.bottom)
		}
	}

	private var coreSearchFragmentListener: CoreSearchFragmentListener? = null

	override fun setListener(listener: CoreSearchFragmentListener) {
		this.coreSearchFragmentListener = listener
	}

	/**
	 * Replaces the whole queue, treating every item as a CoreSearchGames.
	 */
	override fun setCoreItemsLol(coreSearches: MutableList<out CoreSearch>) {
		searches = ArrayList(coreSearches as Collection<CoreSearchGames>)

		partialReload()
	}

	private var coreFragmentListener: CoreFragmentListener? = null

	override fun setCoreFragmentListener(listener: CoreFragmentListener) {
		this.coreFragmentListener = listener
	}

	/**
	 * Appends to the queue and scrolls to the last row. For example, 3 queued plus 2 new scrolls
	 * to position 4; with both lists empty, lastIndex is -1 and nothing scrolls.
	 */
	override fun addCoreItemsAndScrollDownLol(coreSearches: MutableList<out CoreSearch>) {
		val combinedSearches: MutableList<CoreSearchGames> = searches.toMutableList()
		combinedSearches.addAll(coreSearches as Collection<CoreSearchGames>)

		searches = combinedSearches

		partialReload()

		val lastIndex = searches.lastIndex
		if (lastIndex >= 0) {
			recyclerView.scrollToPosition(lastIndex)
		}
	}

	/**
	 * Returns early without a view, since bottomToolbar and addButton are only assigned in
	 * onViewCreated.
	 */
	private fun updateBottombarContentAndVisibility() {
		if (view == null) {
			return
		}

		if (cellsToDisplay.isEmpty()) {
			bottomToolbar.visibility = View.GONE
		} else {
			bottomToolbar.visibility = View.VISIBLE
		}

		// For example, two checked results give the button text for a count of 2 with the chosen
		// collection status.
		val checkedStuff = getCheckedSearchResults()
		addButton.setButtonText(
			AddAutoAddButton.getDefaultAddAutoButtonStringFor(
				checkedStuff.size,
				prefs.addAutoCollectionStatus
			)
		)
	}

	/**
	 * Rows are matched by the search they hold, so a search changed in place but still equal
	 * counts as unchanged; notifySearchChanged redraws such a row.
	 */
	private fun partialReload() {
		val oldCells = cellsToDisplay
		cellsToDisplay = buildCells(searches)

		val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(
			DiffUtilCallBack(
				oldCells,
				cellsToDisplay
			)
		)

		diffResult.dispatchUpdatesTo(adapter)

		updateBottombarContentAndVisibility()
	}

	fun notifySearchChanged(search: CoreSearchGames) {
		// Finds the row by search equality; if no row matches, nothing is redrawn, but the bottom
		// bar still updates because checked counts may have changed.
		val index = cellsToDisplay.indexOfFirst {
			it.coreSearch == search
		}
		if (index >= 0) {
			adapter.notifyItemChanged(index)
		}
		updateBottombarContentAndVisibility()
	}

	/**
	 * Collects checked results from every search in queue order; an empty queue gives an empty
	 * list.
	 */
	fun getCheckedSearchResults(): MutableList<CoreSearchResultGames> {
		val checkedSearchResults = mutableListOf<CoreSearchResultGames>()
		for (augmentedSearch in searches) {
			checkedSearchResults.addAll(augmentedSearch.checkedSearchResults as List<CoreSearchResultGames>)
		}
		return checkedSearchResults
	}

	override fun reloadList() {
		adapter.notifyDataSetChanged()
		updateBottombarContentAndVisibility()
	}

	/**
	 * Ignores the given search and redraws every row.
	 */
	override fun reloadCellForSearch(coreSearch: CoreSearch) {
		adapter.notifyDataSetChanged()
		updateBottombarContentAndVisibility()
	}

	/**
	 * Never in action mode; setSelectionMode and stopActionMode do nothing.
	 */
	override fun isInActionMode(): Boolean {
		return false
	}

	override fun setSelectionMode(value: Int) {
	}

	override fun stopActionMode() {
	}

	/**
	 * The fragment's root view, which is null before onCreateView and after the view is destroyed.
	 */
	override fun getResizableView(): View?
		= this.view

	override fun getMinimumSizeDp(): Size
		= Size(100, 100)

	override fun addOnboardingView(onboardingView: ViewGroup, layoutWidthDp: Int, layoutHeightDp: Int) {
	}

	/**
	 * These three properties all return this fragment.
	 */
	override val fragment: Fragment
		get() = this

	override val onboardingViewAddable: OnboardingViewAddable
		get() = this

	override val resizableController: ResizableController?
		get() = this

	/**
	 * Picking a status saves it in prefs and posts ChangeAddModeEvent on the default EventBus. It
	 * then dismisses the dialog, allowing state loss, and refreshes the button text.
	 */
	private val addMenuDialogFragmentListener = object : AddMenuDialogFragment.Listener {
		override fun addMenuDialogFragmentDidPickCollectionStatus(
			addMenuDialogFragment: AddMenuDialogFragment,
			collectionStatus: CollectionStatus
		) {
			prefs.addAutoCollectionStatus = collectionStatus
			EventBus.getDefault().post(AddAutoAddButton.ChangeAddModeEvent())

			addMenuDialogFragment.dismissAllowingStateLoss()

			updateBottombarContentAndVisibility()
		}
	}

	private val addButtonListener = object : AddAutoAddButton.AddAutoAddButtonInterface {
		override fun addButtonPushed(addAutoAddButton: AddAutoAddButton) {
			// Sends every checked result in the queue with the button's collection status.
			listener?.shouldAddSearchResults(getCheckedSearchResults(), addAutoAddButton.collectionStatus)
		}

		// Opens the add menu anchored to addButton and preset to the stored status; the tag names
		// it in childFragmentManager.
		override fun addButtonOptionButtonPushed() {
			val addMenuDialogFragment = AddMenuDialogFragment()
			addMenuDialogFragment.setSource(addButton)
			addMenuDialogFragment.setListener(addMenuDialogFragmentListener)
			addMenuDialogFragment.setCurrentCollectionStatus(prefs.addAutoCollectionStatus)
			addMenuDialogFragment.show(childFragmentManager, "FRAGMENT_TAG_ADDMENU_DIALOGFRAGMENT")
		}
	}

	private enum class CellType(val viewTypeId: Int) {
		SEARCH(0)
	}

	/**
	 * One row; coreSearch is nullable, but binding unwraps it with !!.
	 */
	private data class Cell(
		val cellType: CellType,
		val coreSearch: CoreSearchGames?
	)

	/**
	 * Both callbacks use the same test, so items that match are always treated as unchanged in
	 * content, and changes in place never come through the diff.
	 */
	private class DiffUtilCallBack(
		private val oldList: List<Cell>,
		private val newList: List<Cell>
	) : DiffUtil.Callback() {

		override fun getOldListSize(): Int {
			return oldList.size
		}

		override fun getNewListSize(): Int {
			return newList.size
		}

		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			val oldItem = oldList[oldItemPosition]
			val newItem = newList[newItemPosition]

			return (
				oldItem.cellType == newItem.cellType &&
					oldItem.coreSearch == newItem.coreSearch
				)
		}

		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			val oldItem = oldList[oldItemPosition]
			val newItem = newList[newItemPosition]

			return (
				oldItem.cellType == newItem.cellType &&
					oldItem.coreSearch == newItem.coreSearch
				)
		}
	}

	private val clearQueueListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
		override fun onPositiveButtonClicked(threeButtonDialogFragment: ThreeButtonDialogFragment) {
			// Removal is handed off: the current queue goes to coreSearchFragmentListener, and
			// searches is not changed here.
			coreSearchFragmentListener?.shouldRemoveSearches(searches)
		}
	}

	/**
	 * Looks up each row's views once per holder so binding does not repeat findViewById.
	 */
	private inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val thumbnailImageView: ImageView = itemView.findViewById(R.id.thumbnailImageView)
		val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
		val platformImageView: ImageView = itemView.findViewById(R.id.platformImageView)
		val editionTextView: TextView = itemView.findViewById(R.id.editionTextView)
		val barcodeTextView: TextView = itemView.findViewById(R.id.barcodeTextView)
		val priceChartingCibTextView: TextView = itemView.findViewById(R.id.priceChartingCibTextView)
		val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
	}

	/**
	 * Actions from rows and the add button that this fragment passes on instead of handling
	 * itself.
	 */
	interface Listener {
		fun onSearchSelected(search: CoreSearchGames)

		fun onPickEditionSelected(search: CoreSearchGames)

		fun onUnrecognizedBarcodeSearchSelected(search: CoreSearchGames)

		fun onShouldRemoveSearch(search: CoreSearchGames)

		fun shouldAddSearchResults(
			searchResults: List<CoreSearchResultGames>,
			collectionStatus: CollectionStatus
		)

		fun shouldShowFullCover(pictureUrl: String, placeholderView: View)
	}

	companion object {
		/**
		 * Builds one SEARCH cell per search in list order, null entries included.
		 */
		private fun buildCells(list: List<CoreSearchGames?>): MutableList<Cell> {
			val cells = mutableListOf<Cell>()

			for (search in list) {
				cells.add(Cell(CellType.SEARCH, search))
			}

			return cells
		}
	}
}
