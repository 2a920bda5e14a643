/*
 * Shows a bottom sheet with a grid of toys and tells a listener which toy the user tapped and
 * whether any was tapped by the time the sheet is dismissed. toys and titleText must be set before
 * the view is created, because onViewCreated turns toys into cellsToDisplay once and the adapter
 * reads only that list. prefs is loaded in onCreate and used later for the sheet's theme, each
 * cell's background and price currency. A layout listener then widens the grid from three columns
 * to however many cells of MIN_CELL_WIDTH_DP fit.
 */
package com.renvinia.android.add

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.util.ExtraSpaceVerticalGridLayoutManager
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.view.RFastScroller
import com.renvinia.javamobile.android.games.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso
import java.math.BigDecimal

class MultipleResultsDialogFragment : BottomSheetDialogFragment() {


	interface DialogListener {
		fun onToySelected(fragment: MultipleResultsDialogFragment, ttlToy: TtlToy)
		fun didDismiss(selected: Boolean)
	}

	/**
	 * onToySelected fires on every tap and the sheet does not dismiss itself. didDismiss fires
	 * once the sheet closes.
	 */
	var piemListener: DialogListener? = null
	/**
	 * Read only in onViewCreated. Assigning it later does not refresh the grid, and if it is null
	 * the grid stays empty and the title is not set.
	 */
	var toys: List<TtlToy>? = null
	var titleText: String = "Multiple toys found"

	private lateinit var prefs: GamePrefs

	private var cellsToDisplay: List<Cell> = listOf()

	private lateinit var multipleResultsFoundTextView: TextView

	private lateinit var recyclerView: RecyclerView

	private lateinit var recyclerViewLayoutManager: ExtraSpaceVerticalGridLayoutManager

	/**
	 * Holds the last tapped toy. onDismiss only checks whether it is null.
	 */
	private var selectedToy: TtlToy? = null


	private inner class ToyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val seriesTextView: TextView = itemView.findViewById(R.id.seriesTextView)
		val imageView: ImageView = itemView.findViewById(R.id.imageView)
		val valueTextView: TextView = itemView.findViewById(R.id.valueTextView)
		val toyTextView: TextView = itemView.findViewById(R.id.toyTextView)
		var toy: TtlToy? = null
	}

	private enum class CellType(val viewTypeId: Int) {
		IMAGE(0)
	}

	private data class Cell(val cellType: CellType, val toy: TtlToy)

	private val thumbAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			// IMAGE is the only view type, so any other id throws.
			return when (viewType) {
				CellType.IMAGE.viewTypeId -> LayoutInflater.from(parent.context).inflate(
					R.layout.fragment_add_ttl_by_nfc_multiple_cell,
					parent,
					false
				).let { ToyViewHolder(it) }
				else -> throw Error()
			}
		}

		override fun getItemCount(): Int {
			return cellsToDisplay.size
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			// it is really important to take a `val` of the ttlToy here so we can find out which one this object is
			// the closure below depends on the ttlToy we select not being the one that may have changed in this array
			val ttlToy = cellsToDisplay[position].toy

			with(holder as ToyViewHolder) {
				toy = ttlToy

				Picasso.get().load(ttlToy.coverMedium2x).into(imageView)

				toyTextView.text = ttlToy.title
				seriesTextView.text = ttlToy.series
				// A price numerically equal to BigDecimal.ZERO hides the value label instead of showing a zero
				// amount.
				if (ttlToy.price?.signum() != 0) {
					valueTextView.text = PriceStringUtils.toPriceStringWithCurrency(
						ttlToy.price,
						prefs.currentClzCurrency
					)
					valueTextView.visibility = View.VISIBLE
				} else {
					valueTextView.visibility = View.GONE
				}

				// Replaced on every bind because holders are recycled across positions.
				itemView.setOnClickListener {
					selectedToy = ttlToy
					piemListener?.onToySelected(
						this@MultipleResultsDialogFragment,
						ttlToy
					)
				}

				// Chosen again on every bind, so a recycled view always gets the background of the
				// current theme tint.
				val theme = prefs.currentTheme
				if (theme.themeTint == AppThemeProvider.ThemeTint.LIGHT) {
					itemView.setBackgroundResource(R.drawable.issue_cell_background_ttl_white)
				} else {
					itemView.setBackgroundResource(R.drawable.issue_cell_background_ttl_dark)
				}
			}
		}

		override fun getItemViewType(position: Int): Int {
			val cell = cellsToDisplay[position]
			return cell.cellType.viewTypeId
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		prefs = CLZApplicationGames.getInstance().prefs
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		// The inflater is cloned with a themed context so the sheet layout takes its attributes
		// from the light or dark app theme selected in prefs. This requires that onCreate has
		// already set prefs.
		val theme = if (prefs.currentTheme.themeTint == AppThemeProvider.ThemeTint.LIGHT) {
			com.renvinia.R.style.AppTheme
		} else {
			com.renvinia.R.style.AppTheme_Dark
		}
		val ctw = ContextThemeWrapper(activity, theme)
		val cloneInflater = inflater.cloneInContext(ctw)

		return cloneInflater.inflate(R.layout.add_ttl_multiple_results, container, false)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
		// Opens fully expanded and skips the collapsed state, so dragging down hides the sheet
		// instead of stopping at peek height. The !! requires the dialog to contain the standard
		// bottom sheet container.
		dialog.setOnShowListener { dialogInterface ->
			val bottomSheetDialog = dialogInterface as BottomSheetDialog
			val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(
				R.id.design_bottom_sheet
			)!!
			BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
			BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
			BottomSheetBehavior.from(bottomSheet).isHideable = true
		}

		return dialog
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val ctx = view.context

		multipleResultsFoundTextView = view.findViewById(R.id.multipleResultsFoundTextView)

		recyclerView = view.findViewById(R.id.recyclerView)
		// Starts with three columns until the layout listener below has a real width.
		recyclerViewLayoutManager = ExtraSpaceVerticalGridLayoutManager(ctx, 3)
		recyclerView.layoutManager = recyclerViewLayoutManager
		recyclerView.adapter = thumbAdapter

		val thumbColor = ContextCompat.getColor(ctx, R.color.orangeTint)
		val trackColor = ContextCompat.getColor(ctx, R.color.darkdarkText)
		RFastScroller(recyclerView, thumbColor, trackColor)

		toys?.let { t->
			multipleResultsFoundTextView.text = titleText

			cellsToDisplay = makeCells(t)

			thumbAdapter.notifyDataSetChanged()
		}

		// fit the column count to the recycler view width once the view has been laid out
		view.viewTreeObserver.addOnGlobalLayoutListener {
			val currentSpans = recyclerViewLayoutManager.spanCount
			// Integer division gives the column count, with a floor of three. For example, 800 dp
			// gives 6, 400 dp gives 3, and 300 dp gives 2, which is raised to 3.
			val desiredColumns =
				(CLZUtils.convertPixelsToDp(recyclerView.width) / MIN_CELL_WIDTH_DP).coerceAtLeast(3)
			// This listener runs on every layout pass, so the span count is assigned only when the
			// computed value differs.
			if (currentSpans != desiredColumns) {
				recyclerViewLayoutManager.spanCount = desiredColumns
			}
		}
	}

	override fun onDismiss(dialog: DialogInterface) {
		super.onDismiss(dialog)

		// true if any cell was tapped while the sheet was open, whatever caused the dismissal.
		piemListener?.didDismiss(selectedToy != null)
	}

	companion object {

		/**
		 * Minimum cell width in dp. The layout listener divides the grid width by this value to
		 * get the number of columns.
		 */
		const val MIN_CELL_WIDTH_DP = 120
		const val FRAGMENT_TAG = "MultipleResultsDialogFragment"

		/**
		 * Wraps each toy in an IMAGE cell in the same order, so an empty list gives an empty grid.
		 */
		private fun makeCells(toys: List<TtlToy>): List<Cell> {
			val cells = ArrayList<Cell>()

			toys.forEach { cells.add(Cell(CellType.IMAGE, it)) }

			return cells
		}

	}
}
