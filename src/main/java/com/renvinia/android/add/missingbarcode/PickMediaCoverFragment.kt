/*
 * Shows a grid of cover images found for one barcode so the user can pick one. The caller sets
 * barcode, preview and listener before the view is created. The view is then set up: the header is
 * filled from preview, a server query is run for the barcode, and the XML reply is parsed into
 * FindCoverResult items. Those items become cells: one per image, plus a closing "can't find"
 * cell, read by thumbAdapter. Tapping any cell, or getting no images at all, hands the preview and
 * the chosen result (or null) to listener.showConfirmSheet.
 */
package com.renvinia.android.add.missingbarcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.CLZUtils
import com.renvinia.android.AppConstantsGames
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearch
import com.renvinia.android.GamePrefs
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.main.GridSpacingItemDecoration
import com.renvinia.android.search.CoreParametersFindCover
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.ExtraSpaceVerticalGridLayoutManager
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.RFastScroller
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso
import com.ximpleware.BookMark
import com.ximpleware.VTDNav

import kotlinx.coroutines.launch

class PickMediaCoverFragment : RoboORMSherlockFragment() {
	// Recomputes the grid span count from the current width of the list
	private val onLayoutChangeListener = object : View.OnLayoutChangeListener {
		override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
			val spanCount = recyclerViewLayoutManager.spanCount
			// Integer division by MIN_CELL_WIDTH_DP, so a 360dp list gives 3 columns and a 250dp
			// one gives 2; under 100dp the result is 0 and the guard below keeps the old count.
			val newSpanCount = CLZUtils.convertPixelsToDp(recyclerView.width) / MIN_CELL_WIDTH_DP
			if (newSpanCount != 0 && spanCount != newSpanCount) {
				recyclerViewLayoutManager.spanCount = newSpanCount
				// The spacing decoration is built for one span count, so the old one is removed
				// before a new one is added; otherwise both would pad the cells.
				recyclerView.removeItemDecoration(spacingItemDecoration)
				spacingItemDecoration = GridSpacingItemDecoration(newSpanCount, CLZUtils.convertDpToPixel(6), true, 0)
				recyclerView.addItemDecoration(spacingItemDecoration)
			}
		}
	}

	/**
	 * Host callbacks; every call goes through a nullable listener, so with none set, taps and
	 * loading changes do nothing.
	 */
	interface Listener {
		fun onBackButtonClicked()
		fun showLoading()
		fun hideLoading()
		fun showConfirmSheet(preview: MissingBarcodeEditionCoverPickerPreview, findCoverResult: FindCoverResult?)
	}
	private lateinit var appConstants: AppConstantsGames
	/**
	 * When null, no search runs and the grid stays empty.
	 */
	var barcode: String? = null
	private lateinit var iapHelper: IapHelperGames
	var listener: Listener? = null
	private lateinit var platformImageView: ImageView
	private lateinit var platformTextView: TextView
	private lateinit var prefs: GamePrefs
	/**
	 * Needed both to fill the header and for every showConfirmSheet call; when null, taps do
	 * nothing.
	 */
	var preview: MissingBarcodeEditionCoverPickerPreview? = null
	private lateinit var recyclerView: RecyclerView
	private lateinit var recyclerViewLayoutManager: ExtraSpaceVerticalGridLayoutManager
	private lateinit var spacingItemDecoration: GridSpacingItemDecoration
	private lateinit var titleTextView: TextView
	private lateinit var backButton: ImageButton
	/**
	 * Empty until the search reply arrives, then replaced as a whole; the adapter reads only this
	 * list.
	 */
	private var cellsToDisplay: List<Cell> = listOf()

	/**
	 * viewTypeId is what getItemViewType returns and what onCreateViewHolder matches to pick a
	 * layout.
	 */
	private enum class CellType(val viewTypeId: Int) {
		IMAGE(0),
		CANT_FIND(1)
	}

	/**
	 * findCoverResult is set for IMAGE cells and null for the CANT_FIND cell.
	 */
	private data class Cell(val cellType: CellType, val findCoverResult: FindCoverResult?)

	override fun onCreate(savedInstanceState: Bundle?) {
		/**
		 * The application singleton supplies these before super.onCreate runs.
		 */
		iapHelper = CLZApplicationGames.instance.iapHelper
		prefs = CLZApplicationGames.instance.prefs
		appConstants = CLZApplicationGames.instance.appConstants

		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_pick_media_cover, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val ctx = view.context

		view.addOnLayoutChangeListener(onLayoutChangeListener)

		backButton = view.findViewById(R.id.backButton)
		backButton.setOnClickListener {
			listener?.onBackButtonClicked()
		}

		titleTextView = view.findViewById(R.id.titleTextView)

		platformImageView = view.findViewById(R.id.platformImageView)
		platformTextView = view.findViewById(R.id.platformTextView)

		recyclerView = view.findViewById(R.id.recyclerView)

		val spacingInPixels = CLZUtils.convertDpToPixel(6)
		// Starts at 3 columns to match the layout manager; the layout listener replaces both once
		// the real width is known.
		spacingItemDecoration = GridSpacingItemDecoration(3, spacingInPixels, true, 0)

		recyclerViewLayoutManager = ExtraSpaceVerticalGridLayoutManager(ctx, 3)
		recyclerView.layoutManager = recyclerViewLayoutManager

		recyclerView.adapter = thumbAdapter

		recyclerView.addItemDecoration(spacingItemDecoration)

		val scrollThumbNormalColor = ContextCompat.getColor(view.context, R.color.app_primarycolor_light)
		val scrollThumbFocusColor = ContextCompat.getColor(view.context, R.color.app_secondarycolor)

		RFastScroller(recyclerView, scrollThumbNormalColor, scrollThumbFocusColor)

		val preview = this.preview
		preview?.let { preview ->
			titleTextView.text = preview.title
			platformTextView.text = preview.platform
			// When no icon matches the platform name, the image is cleared and hidden so only the
			// text shows.
			val icon = PlatformIcon.iconForFormatName(preview.platform)
			if (icon != null) {
				platformImageView.setImageResource(icon.resourceID)
				platformImageView.visibility = View.VISIBLE
			} else {
				platformImageView.setImageResource(0)
				platformImageView.visibility = View.GONE
			}
		}

		barcode?.let { barcode ->
			val coreSearchParametersBase = CoreSearchParametersBase(view.context, iapHelper, prefs)
			val coreSearchParameters = CoreParametersFindCover(coreSearchParametersBase, listOf(barcode))

			listener?.showLoading()

			// Runs in the fragment's lifecycleScope, so the query and parsing stop if the fragment
			// is destroyed.
			lifecycleScope.launch {
				val response = QueryExecutor.mangledQuery(
					ctx, appConstants.connectUtilAppName, prefs,
					coreSearchParameters.searchUrlString,
					coreSearchParameters.xmlQueryString,
					CoreSearch.CoreSearchResponseParser()
				) as CLZResponse

				// Loading is hidden before parsing, whatever the reply holds.
				listener?.hideLoading()

				val findCoverResultList = ArrayList<FindCoverResult>()
				var vn: VTDNav? = VTDHelp.navigatorInRootForXMLString(response.result)
				if (vn != null) {
					// The loop runs only when an images element holds at least one image child.
					if (VTDHelp.toFC(vn, "images") && VTDHelp.toFC(vn, "image")) {
						do {
							// The bookmark keeps the current image element, so the cursor can
							// return to it after reading its child tags and toNextSibling can then
							// step to the next image.
							val bm = BookMark(vn)
							val imgUrl = VTDHelp.textForTag(vn, "url")
							// Images with no url are dropped; the other fields are read as they
							// are.
							if (!imgUrl.isNullOrBlank()) {
								val findCoverResult = FindCoverResult(imgUrl,
									VTDHelp.intForTag(vn, "width"),
									VTDHelp.intForTag(vn, "height"),
									VTDHelp.textForTag(vn, "thumb"),
									VTDHelp.intForTag(vn, "thumbwidth"),
									VTDHelp.intForTag(vn, "thumbheight"))
								findCoverResultList.add(findCoverResult)
							}
							bm.setCursorPosition()
						} while (VTDHelp.toNextSibling(vn))
					}
				} else {
					// Message is invalid
					ThreeButtonDialogFragment.newInstance("Error", "Invalid XML received").show(this@PickMediaCoverFragment.childFragmentManager)
				}

				// This also runs after an invalid reply, so the grid then shows only the "can't
				// find" cell.
				cellsToDisplay = makeCells(findCoverResultList)
				thumbAdapter.notifyDataSetChanged()

				// With no covers there is nothing to pick, so the grid is skipped and the sheet
				// opens straight away.
				if (findCoverResultList.isEmpty()) {
					// No covers found: show the confirm sheet without a cover
					preview?.let { preview ->
						listener?.showConfirmSheet(preview, null)
					}
				}
			}
		}

		recyclerView.clipToPadding = false
		// The bottom padding becomes the original padding plus the system bar inset, e.g. 8 + 48 =
		// 56px. With clipToPadding off, the last row can scroll clear of the navigation bar while
		// items still draw under it.
		recyclerView.doOnApplyWindowInsetsPadding { view, insets, padding ->
			val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			val bottom = padding.bottom + systemBarsInsets.bottom

			view.setPadding(
				view.paddingLeft,
				view.paddingTop,
				view.paddingRight,
				bottom,
			)
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
		// Undoes the registration made in onViewCreated so the old view does not keep the
		// listener.
		this.view?.removeOnLayoutChangeListener(onLayoutChangeListener)
	}

	/**
	 * Holds the bound result alongside the image and size views of one cover cell.
	 */
	private inner class ThumbViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		var findCoverResult: FindCoverResult? = null

		val coverImageView: ImageView = itemView.findViewById(R.id.coverImageView)
		val dimensionsTextView: TextView = itemView.findViewById(R.id.dimensionsTextView)
	}

	private inner class CantFindViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

	private val thumbAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			return if (viewType == CellType.IMAGE.viewTypeId) {
				val view = LayoutInflater.from(parent.context).inflate(R.layout.missing_barcode_pickcover_cell, parent, false)
				ThumbViewHolder(view)
			} else if (viewType == CellType.CANT_FIND.viewTypeId) {
				val view = LayoutInflater.from(parent.context).inflate(R.layout.missing_barcode_pickcover_cantfind_cell, parent, false)
				CantFindViewHolder(view)
			} else {
				// Only the two CellType ids can come from getItemViewType; any other id stops
				// here.
				throw Error()
			}
		}

		override fun getItemCount(): Int {
			return cellsToDisplay.count()
		}

		override fun getItemViewType(position: Int): Int {
			return cellsToDisplay[position].cellType.viewTypeId
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val cell = cellsToDisplay[position]
			// Only IMAGE cells carry a result, so the "can't find" cell binds nothing here.
			cell.findCoverResult?.let { findCoverResult ->
				(holder as ThumbViewHolder).apply {
					this.findCoverResult = findCoverResult
					Picasso.get().load(this.findCoverResult!!.thumbUrl).into(coverImageView)
					// Reads height first, e.g. height 600 and width 400 show as "600x400".
					dimensionsTextView.text = findCoverResult.height.toString() + "x" + findCoverResult.width.toString()
				}
			}

			// Set again on each bind so the click uses this position's cell; the "can't find" cell
			// passes null, the same as when no covers are found.
			holder.itemView.setOnClickListener {
				preview?.let { preview->
					listener?.showConfirmSheet(preview, cell.findCoverResult)
				}
			}
		}
	}

	companion object {
		/**
		 * Smallest cell width in dp used to work out the column count.
		 */
		const val MIN_CELL_WIDTH_DP = 100

		/**
		 * Two results give [IMAGE, IMAGE, CANT_FIND] and an empty list gives [CANT_FIND], so the
		 * grid always ends with the "can't find" cell.
		 */
		private fun makeCells(findCoverResultList: List<FindCoverResult>): List<Cell> {
			val ret = ArrayList<Cell>()
			for (findCoverResult in findCoverResultList) {
				ret.add(Cell(CellType.IMAGE, findCoverResult))
			}
			ret.add(Cell(CellType.CANT_FIND, null))
			return ret
		}

		/**
		 * Name under which hosts can add and find this fragment.
		 */
		const val FRAGMENT_TAG = "PickMediaCoverFragment"
	}
}
