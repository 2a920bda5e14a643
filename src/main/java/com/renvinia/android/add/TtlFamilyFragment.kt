/*
 * Shows one toy family as a grid of cards grouped under series headers, lets the user tick toys,
 * and hands the ticked ones to a host Listener to be added at a chosen collection status. The
 * family, the ExistSet and the last built cell list live in MyViewModel, so they outlast the view;
 * the filters, search text and hide-owned flag live on the fragment. Each filter change goes
 * through updateCells, which rebuilds the cell list with makeCells and diffs it into the adapter.
 * Ticking a toy flips its isSelected flag in place, and didChangeSelection then refreshes one
 * cell, the bottom bar and the add button.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.CLZStringUtils
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.showSafely
import com.renvinia.android.database.ExistSet
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.roboguice.AppThemeProvider
import com.renvinia.android.util.ExtraSpaceVerticalGridLayoutManager
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.RFastScroller
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso


import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class TtlFamilyFragment : Fragment() {

    /**
     * Read once when the fragment object is built; the currency, theme and add-mode status are
     * looked up on it each time they are used.
     */
    private val prefs = CLZApplicationGames.getInstance().prefs

    /**
     * Created in onCreate, so anything that can run earlier, such as the existSet setter, must
     * check isInitialized first.
     */
    private lateinit var viewModel: MyViewModel

    private lateinit var familyLogoImageView: ImageView
    private lateinit var backButton: AppCompatImageButton

    private lateinit var typeButton: ViewGroup
    private lateinit var typeButtonTextView: TextView
    private lateinit var seriesButton: ViewGroup
    private lateinit var seriesButtonTextView: TextView

    private lateinit var searchEditText: EditText
    private lateinit var clearSearchTextButton: ImageButton

    private lateinit var hideOwnedButton: AppCompatImageButton

    /**
     * Shows the owned count for the whole family, ignoring every filter; it is filled in by
     * updateOwnedTextView.
     */
    lateinit var ownedTextView: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var recyclerViewLayoutManager: ExtraSpaceVerticalGridLayoutManager

    private lateinit var bottomBar: LinearLayout
    private lateinit var bottomBarClearButton: Button
    private lateinit var addButton: AddAutoAddButton

    interface Listener {
        fun didSelectToy(toy: TtlToy)
        fun shouldAddSearchResults(results: List<CoreSearchResultGames>, collectionStatus: CollectionStatus, options: AddSearchResultsServiceOptions)
        fun addManuallyClicked()
        fun onBackButtonPressed()
    }

    /**
     * These four values are read only by makeCells, through updateCells. A null or empty subtype
     * or series means no filter, and each picker's "All" choice sets its value back to null.
     */
    var currentSubTypeFilter: String? = null
    var currentSeriesNameFilter: String? = null
    var currentSearchString: String? = null
    var hideOwned: Boolean = false
    /**
     * Handed to the ViewModel, from which the owned markers, the owned count and the cells read it.
     */
    var existSet: ExistSet? = null
        set(value) {
            field = value
            // Before onCreate has built the ViewModel the value only sits in the backing field,
            // and onCreate copies it across.
            if (this::viewModel.isInitialized) viewModel.existSet = value
        }

    /**
     * Set by the host before the fragment is added. onCreate copies it into the ViewModel only on
     * a fresh start, so after recreation the family the ViewModel kept is the one used.
     */
    var _family: TtlType? = null

    /**
     * Each callback is skipped when no listener is set.
     */
    var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this).get(MyViewModel::class.java)

        // On recreation the ViewModel still holds the family, ExistSet and cells from before,
        // while these fields start over on the new fragment object, so copying them again would
        // wipe that state.
        if (savedInstanceState == null) {
            viewModel.family = _family
            viewModel.existSet = existSet
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_add_ttl_by_list_family, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context

        familyLogoImageView = view.findViewById(R.id.familyLogoImageView)
        backButton = view.findViewById(R.id.backButton)

        typeButton = view.findViewById(R.id.typeButton)
        typeButtonTextView = view.findViewById(R.id.typeButtonTextView)
        seriesButton = view.findViewById(R.id.seriesButton)
        seriesButtonTextView = view.findViewById(R.id.seriesButtonTextView)

        searchEditText = view.findViewById(R.id.searchEditText)
        clearSearchTextButton = view.findViewById(R.id.clearSearchTextButton)
        hideOwnedButton = view.findViewById(R.id.hideOwnedButton)
        ownedTextView = view.findViewById(R.id.ownedTextView)
        recyclerView = view.findViewById(R.id.recyclerView)

        bottomBar = view.findViewById(R.id.toolbar)
        bottomBarClearButton = view.findViewById(R.id.clearButton)
        // This button is never made visible anywhere in this fragment.
        bottomBarClearButton.visibility = View.GONE

        addButton = view.findViewById(R.id.addbutton)
        addButton.setAddButtonListener(addButtonListener)

        Picasso.get().load(viewModel.family?.imageResId ?: 0).into(familyLogoImageView)

        backButton.setOnClickListener {
            listener?.onBackButtonPressed()
        }

        hideOwnedButton.setOnClickListener {
            // Flips the flag, swaps the icon and rebuilds the cells, so owned toys drop out or
            // come back.
            hideOwned = !hideOwned
            updateToggleOwnedButton()
            updateCells()
        }

        searchEditText.hint = "Search ${viewModel.family?.displayName ?: ""}"

        // Starts at three columns; the global layout listener below widens the grid once the view
        // width is known.
        recyclerViewLayoutManager = ExtraSpaceVerticalGridLayoutManager(context, 3).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val cellsToDisplay = viewModel.cellsToDisplay
                    val cell = cellsToDisplay?.get(position)

                    // Headers take the whole row, so each group starts on a new line. Toy and
                    // add-manually cells take one column, and so does any position when no cell
                    // list exists yet.
                    return if (cell?.type == CellType.HEADER) recyclerViewLayoutManager.spanCount else 1
                }
            }
        }

        recyclerView.layoutManager = recyclerViewLayoutManager
        recyclerView.adapter = adapter

        val gray = ContextCompat.getColor(context, R.color.thumb_inactive_color)
        val colorAccent = ContextCompat.getColor(context, R.color.colorAccent)
        RFastScroller(recyclerView, gray, colorAccent)

        clearSearchTextButton.visibility = View.GONE
        clearSearchTextButton.setOnClickListener {
            // Goes through the TextWatcher below like a typed edit, so the filter and the clear
            // button are reset there.
            searchEditText.setText("")
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Each keystroke rebuilds the whole cell list and jumps back to the top, because
                // the first match can sit anywhere in the old scroll range.
                currentSearchString = editable.toString()
                updateCells()
                recyclerViewLayoutManager.scrollToPosition(0)

                if (currentSearchString.isNullOrEmpty()) {
                    clearSearchTextButton.visibility = View.GONE
                } else {
                    clearSearchTextButton.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })

        typeButton.setOnClickListener {
            // Does nothing when the family has no subtypes, so the picker is never opened without
            // options.
            val family = viewModel.family ?: return@setOnClickListener

            val subTypes = family.getSubTypes() ?: return@setOnClickListener

            OptionsWithSearchDialogFragment().apply {
                setTitle("Pick Subtype")
                setNoChoiceTitle("All ${family.displayName}")
                setOptions(subTypes)
                setListener(object : OptionsWithSearchDialogFragment.Listener {
                    override fun optionPicked(option: String?) {
                        dismiss()
                        // A null option is the "All" row, which clears the subtype filter.
                        currentSubTypeFilter = option
                        updateSubTypesButton()

                        // change series button to match
                        currentSeriesNameFilter = null
                        updateSeriesButton()

                        updateCells()
                        // Posted to the view's queue so the jump to the top runs after the changes
                        // just sent to the adapter, not inside the same call.
                        recyclerView.post {
                            recyclerViewLayoutManager.scrollToPosition(0)
                        }
                    }
                })
            }.showSafely(childFragmentManager, "OptionsWithSearchDialogFragment")
        }

        seriesButton.setOnClickListener {
            val family = viewModel.family ?: return@setOnClickListener

            OptionsWithSearchDialogFragment().apply {
                setTitle("Pick Series")
                setNoChoiceTitle("All Series")
                // The series offered depend on the current subtype, which is why picking a subtype
                // clears the series filter.
                setOptions(family.getDifferentSeriesForSubType(currentSubTypeFilter))
                setListener(object : OptionsWithSearchDialogFragment.Listener {
                    override fun optionPicked(option: String?) {
                        dismiss()
                        currentSeriesNameFilter = option
                        updateSeriesButton()

                        updateCells()
                        recyclerView.post {
                            recyclerViewLayoutManager.scrollToPosition(0)
                        }
                    }
                })
            }.showSafely(childFragmentManager, "OptionsWithSearchDialogFragment")
        }

        updateSubTypesButton()
        updateSeriesButton()

        bottomBar.visibility = View.GONE

        // Cells are built here only when the family has a series list. On recreation the adapter
        // still reads the cells the ViewModel kept.
        if (viewModel.family?.series != null) {
            updateCells()
        }
        // Passing null refreshes only the bottom bar, the add button and the padding, so toys
        // still ticked from before show the bar at once.
        didChangeSelection(null)

        updateOwnedTextView()

        updateToggleOwnedButton()

        view.doOnApplyWindowInsetsPadding { _, windowInsetsCompat, _ ->
            val insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())

            val newBottomPadding = insets.bottom
            // Padding is reapplied only when the bottom system-bar inset actually changes.
            // Example: a 48 px navigation bar sets bottomPadding to 48 once, and later insets of
            // the same size do nothing.
            if (newBottomPadding != bottomPadding) {
                bottomPadding = newBottomPadding
                updateBottomViewPadding()
            }
        }

        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val availableWidth = view.width
            var spanCount = recyclerViewLayoutManager.spanCount

            // Allows about 160 dp per column, with never fewer than three columns. Example: an 800
            // dp wide view gives 5 columns, while a 400 dp phone gives 2, which is raised to 3.
            val newSpanCount = (CLZUtils.convertPixelsToDp(availableWidth) / 160).coerceAtLeast(3)
            if (spanCount != newSpanCount) {
                spanCount = newSpanCount

                // Set only when the count differs, since setting spanCount asks for a new layout
                // and this listener runs after every layout pass.
                recyclerViewLayoutManager.spanCount = spanCount
            }
        }
        // The fragment manager takes the view out of the window before onDestroyView, so the
        // listener follows the view's attachment instead.
        if (view.isAttachedToWindow) view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = v.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
            override fun onViewDetachedFromWindow(v: View) = v.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        })
    }

    /**
     * Latest bottom system-bar inset in pixels, fed by the insets callback in onViewCreated.
     */
    private var bottomPadding = 0
    /**
     * Puts the inset on whichever view sits at the bottom of the screen. Example: with a 48 px
     * inset and the bar shown, the bar gets 48 and the list gets 0; with the bar hidden the list
     * gets 48, so its last row can scroll clear of the navigation bar. didChangeSelection calls
     * this after each change to the bar's visibility.
     */
    private fun updateBottomViewPadding() {
        if (bottomBar.visibility == View.VISIBLE) {
            bottomBar.setPadding(bottomBar.paddingLeft, bottomBar.paddingTop, bottomBar.paddingRight, bottomPadding)
            recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, 0)
        } else { // no bottombar visible
            bottomBar.setPadding(bottomBar.paddingLeft, bottomBar.paddingTop, bottomBar.paddingRight, 0)
            recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, bottomPadding)
        }
    }

    /**
     * Holds the views of one toy card, looked up once when the cell is inflated so rebinding does
     * not search for them again.
     */
    private inner class ToyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val seriesTextView: TextView = itemView.findViewById(R.id.seriesTextView)
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val selectionLayout: ViewGroup = itemView.findViewById(R.id.selectionLayout)
        val valueTextView: TextView = itemView.findViewById(R.id.valueTextView)
        val checkBoxImageView: ImageView = itemView.findViewById(R.id.checkBoxImageView)
        val toyTextView: TextView = itemView.findViewById(R.id.toyTextView)
        val ownedImageView: ImageView = itemView.findViewById(R.id.ownedImageView)
        val collectionStatusView: View = itemView.findViewById(R.id.collectionStatusView)
    }

    /**
     * Views of a header row: the series name or search text, and that group's owned count.
     */
    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        val ownedTextView: TextView = itemView.findViewById(R.id.ownedTextView)
    }

    private inner class AddManuallyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Reads everything from viewModel.cellsToDisplay, so it shows whatever updateCells last stored
     * there; the adapter keeps no list of its own.
     */
    private val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type numbers come from CellType and match the value getItemViewType returns for
            // each cell.
            if (viewType == CellType.HEADER.viewType) {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_add_ttl_by_list_family_header_cell, parent, false)
                return HeaderViewHolder(v)
            } else if (viewType == CellType.TOY.viewType) {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_add_ttl_by_list_family_toy_cell, parent, false)
                return ToyViewHolder(v)
            } else if (viewType == CellType.ADD_MANUALLY.viewType) {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.fragment_add_ttl_by_list_family_addmanually_cell, parent, false)
                return AddManuallyViewHolder(v)
            }
            throw Error("unrecognized viewtype")
        }

        override fun getItemViewType(position: Int): Int {
            val cellsToDisplay = viewModel.cellsToDisplay!!
            val cell = cellsToDisplay[position]
            return cell.type.viewType
        }

        override fun getItemCount(): Int {
            return viewModel.cellsToDisplay?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cellsToDisplay = viewModel.cellsToDisplay ?: return
            val cell = cellsToDisplay[position]

            if (cell.type == CellType.HEADER) {
                val headerViewHolder = holder as HeaderViewHolder
                // While searching, the header shows the normalized search text that makeCells
                // stored, not the text exactly as typed.
                if (!cell.searchString.isNullOrEmpty()) {
                    headerViewHolder.titleTextView.text = "Searching: ${cell.searchString}"
                } else {
                    headerViewHolder.titleTextView.text = cell.seriesName ?: ""
                }

                headerViewHolder.ownedTextView.text = cell.ownedText
            } else if (cell.type == CellType.TOY) {
                val toyViewHolder = holder as ToyViewHolder

                val toy = cell.toy ?: return

                toyViewHolder.seriesTextView.text = toy.series
                toyViewHolder.toyTextView.text = toy.title

                // A toy without a cover URL gets the default cover, so a recycled card never keeps
                // the previous toy's image.
                if (!toy.coverMedium2x.isNullOrEmpty()) {
                    Picasso.get().load(toy.coverMedium2x).into(toyViewHolder.imageView)
                } else {
                    Picasso.get().load(R.drawable.ttl_default_cover).into(toyViewHolder.imageView)
                }

                if (toy.isSelected) {
                    toyViewHolder.checkBoxImageView.setImageResource(R.drawable.issue_selected)
                } else {
                    toyViewHolder.checkBoxImageView.setImageResource(R.drawable.issue_not_selected)
                }

                // A zero price hides the value label. signum is 0 for any zero value, whatever its
                // scale.
                if (toy.price.signum() != 0) {
                    toyViewHolder.valueTextView.text = PriceStringUtils.toPriceStringWithCurrency(toy.price, prefs.currentClzCurrency)
                    toyViewHolder.valueTextView.visibility = View.VISIBLE
                } else {
                    toyViewHolder.valueTextView.visibility = View.GONE
                }

                // Tapping the card opens the toy through the listener; only the selection area
                // toggles the tick.
                toyViewHolder.itemView.setOnClickListener {
                    listener?.didSelectToy(toy)
                }

                toyViewHolder.selectionLayout.setOnClickListener {
                    // The flag lives on the TtlToy itself. The add button, the bottom bar and the
                    // next cell rebuild all read it from there.
                    toy.isSelected = !toy.isSelected

                    // The position is read at click time because the holder may have moved since
                    // binding. NO_POSITION becomes null, so only the bar and the button refresh.
                    val currentPosition = toyViewHolder.adapterPosition
                    didChangeSelection(if (currentPosition != RecyclerView.NO_POSITION) currentPosition else null)
                }

                // The owned marker and the status bar are set inside a coroutine on the fragment's
                // lifecycle scope, so they can appear after the rest of the card is bound.
                viewModel.existSet?.let { existSet ->
                    lifecycleScope.launch {
                        if (existSet.isInCollection(toy.idString)) {
                            toyViewHolder.ownedImageView.visibility = View.VISIBLE
                        } else {
                            toyViewHolder.ownedImageView.visibility = View.GONE
                        }

                        val collectionStatusId = existSet.getCollectionStatusForExistDisplay(toy.idString)
                        // Only statuses other than plain in-collection get a coloured bar;
                        // resource 0 clears the background.
                        if (collectionStatusId != null && collectionStatusId != CollectionStatus.IN_COLLECTION) {
                            toyViewHolder.collectionStatusView.setBackgroundResource(collectionStatusId.listBarColorId)
                        } else {
                            toyViewHolder.collectionStatusView.setBackgroundResource(0)
                        }
                    }
                }

                // white on light theme
                if (prefs.currentTheme.themeTint == AppThemeProvider.ThemeTint.LIGHT) {
                    (holder.itemView).setBackgroundResource(R.drawable.issue_cell_background_ttl_white)

                } else { // background on dark theme
                    (holder.itemView).setBackgroundResource(R.drawable.grid_cell_background_ttl)
                }

            } else if (cell.type == CellType.ADD_MANUALLY) {
                val addManuallyViewHolder = holder as AddManuallyViewHolder
                addManuallyViewHolder.itemView.setOnClickListener {
                    listener?.addManuallyClicked()
                }

                // white on light theme
                if (prefs.currentTheme.themeTint == AppThemeProvider.ThemeTint.LIGHT) {
                    (holder.itemView).setBackgroundResource(R.drawable.issue_cell_background_ttl_white)

                } else { // background on dark theme
                    (holder.itemView).setBackgroundResource(R.drawable.grid_cell_background_ttl)
                }
            }
        }
    }

    /**
     * Sends every selected toy in the family, including toys hidden by the current filters or
     * search, because it scans allToys rather than the displayed cells.
     */
    private val addButtonListener = object : AddAutoAddButton.AddAutoAddButtonInterface {
        override fun addButtonPushed(addAutoAddButton: AddAutoAddButton) {
            val family = viewModel.family ?: return
            val allToys = family.allToys ?: return
            val selectedToys = allToys.filter { it.isSelected }

            val listener = listener ?: return

            val results = selectedToys.map { searchResultForToy(it) }
            listener.shouldAddSearchResults(results, addAutoAddButton.collectionStatus, AddSearchResultsServiceOptions())
        }

        // Opens the add-mode menu anchored at the add button, with the stored status preselected.
        override fun addButtonOptionButtonPushed() {
            val dialog = AddMenuDialogFragment()
            dialog.setSource(addButton)
            dialog.setListener(addMenuDialogFragmentListener)
            dialog.setCurrentCollectionStatus(prefs.addAutoCollectionStatus)
            dialog.show(childFragmentManager, "FRAGMENT_TAG_ADDMENU_DIALOGFRAGMENT")
        }
    }

    /* Add Auto Menu Dialog Stuff */
    private val addMenuDialogFragmentListener = object : AddMenuDialogFragment.Listener {
        // Stores the picked status, posts ChangeAddModeEvent so EventBus subscribers can follow
        // the new add mode, closes the dialog and refreshes this button. dismissAllowingStateLoss
        // lets the dialog close even after the host's state has been saved.
        override fun addMenuDialogFragmentDidPickCollectionStatus(fragment: AddMenuDialogFragment, collectionStatus: CollectionStatus) {
            prefs.addAutoCollectionStatus = collectionStatus

            EventBus.getDefault().post(AddAutoAddButton.ChangeAddModeEvent())

            fragment.dismissAllowingStateLoss()

            updateAddAutoButton()
        }
    }

    /**
     * Clears the flags only; nothing on screen changes until something such as reload or
     * didChangeSelection runs.
     */
    fun deselectAll() {
        val family = viewModel.family ?: return
        val allToys = family.allToys ?: return

        for (toy in allToys) {
            toy.isSelected = false
        }
    }

    /**
     * Rebuilds the cells and the family owned count, for example after the contents of the
     * ExistSet change.
     */
    fun reload() {
        updateCells()

        updateOwnedTextView()
    }

    /**
     * Takes the tapped adapter position, or null to refresh only the bar and the button. The Unit
     * payload marks a partial change, so the item animator can rebind the same holder in place
     * instead of cross-fading to a new one.
     */
    fun didChangeSelection(changedPosition: Int?) {
        if (changedPosition != null) {
            adapter.notifyItemChanged(changedPosition, Unit)
        }

        val family = viewModel.family ?: return

        val allToys = family.allToys ?: return
        val selectedToys = allToys.filter { it.isSelected }
        if (selectedToys.isNotEmpty()) {
            bottomBar.visibility = View.VISIBLE
        } else {
            bottomBar.visibility = View.GONE
        }

        updateAddAutoButton()

        updateBottomViewPadding()
    }

    /**
     * One row of the grid. exists and isSelected are snapshots taken when makeCells runs; the
     * adapter reads the live toy instead, so these two fields only feed the content check in
     * DiffUtilCallback.
     */
    data class Cell(
        val type: CellType,
        val seriesName: String?,
        val toy: TtlToy? = null,
        val searchString: String? = null,
        val ownedText: String? = null,
        val exists: Boolean,
        val isSelected: Boolean
    )

    /**
     * Lets DiffUtil turn the step from one cell list to the next into inserts, removals and
     * changes.
     */
    private inner class DiffUtilCallback(private val oldList: List<Cell>, private val newList: List<Cell>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Identity leaves out exists and isSelected, so a toy whose owned state or tick changed is
         * reported as changed in place rather than removed and reinserted. ownedText is part of
         * identity, so a header whose count moves from "3 / 10" to "4 / 10" counts as a different
         * item.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldCell = oldList[oldItemPosition]
            val newCell = newList[newItemPosition]

            return oldCell.type == newCell.type &&
                oldCell.seriesName == newCell.seriesName &&
                oldCell.toy == newCell.toy &&
                oldCell.searchString == newCell.searchString &&
                oldCell.ownedText == newCell.ownedText
        }

        /**
         * Compares the same fields plus the two snapshots; any difference here makes DiffUtil
         * rebind that position.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldCell = oldList[oldItemPosition]
            val newCell = newList[newItemPosition]

            return oldCell.type == newCell.type &&
                oldCell.seriesName == newCell.seriesName &&
                oldCell.toy == newCell.toy &&
                oldCell.searchString == newCell.searchString &&
                oldCell.ownedText == newCell.ownedText &&
                oldCell.exists == newCell.exists &&
                oldCell.isSelected == newCell.isSelected
        }
    }

    /**
     * Does nothing until both the family and the ExistSet are known. The first call fills the
     * empty adapter with notifyDataSetChanged; later calls diff against the previous list.
     */
    fun updateCells() {
        val existCells = viewModel.cellsToDisplay
        val family = viewModel.family ?: return
        val existSet = viewModel.existSet ?: return

        if (existCells == null) {
            viewModel.cellsToDisplay = makeCells(family, currentSubTypeFilter, currentSeriesNameFilter, currentSearchString, hideOwned, existSet)
            adapter.notifyDataSetChanged()
        } else {
            val newCells = makeCells(family, currentSubTypeFilter, currentSeriesNameFilter, currentSearchString, hideOwned, existSet)

            // The diff runs here on the main thread over the whole list.
            val diffResult = DiffUtil.calculateDiff(DiffUtilCallback(existCells, newCells))

            // The new list must be stored before dispatching, because the adapter callbacks that
            // follow read cellsToDisplay for the item count and for binding.
            viewModel.cellsToDisplay = newCells
            diffResult.dispatchUpdatesTo(adapter)
        }
    }

    fun updateSeriesButton() {
        if (currentSeriesNameFilter == null) {
            seriesButtonTextView.text = "All Series"
        } else {
            seriesButtonTextView.text = currentSeriesNameFilter
        }
    }

    fun updateSubTypesButton() {
        val family = viewModel.family

        // The fallback label is used only when no family is set.
        val name = family?.displayName ?: "subtypes"

        if (currentSubTypeFilter == null) {
            typeButtonTextView.text = "All $name"
        } else {
            typeButtonTextView.text = currentSubTypeFilter
        }
    }

    /**
     * The label depends on how many toys are ticked across the whole family and on the stored
     * add-mode status. That status is also copied onto the button, where addButtonPushed reads it.
     */
    fun updateAddAutoButton() {
        val family = viewModel.family ?: return
        val allToys = family.allToys ?: return
        val selectedToys = allToys.filter { it.isSelected }
        val count = selectedToys.size

        addButton.collectionStatus = prefs.addAutoCollectionStatus
        addButton.setButtonText(AddAutoAddButton.getDefaultAddAutoButtonStringFor(count, prefs.addAutoCollectionStatus))
    }

    /**
     * Counts owned toys across the entire family, ignoring filters. Example: 40 toys with 12 in
     * the collection shows "12 / 40". The work runs in a lifecycleScope coroutine, so the label
     * fills in after the call returns.
     */
    private fun updateOwnedTextView() {
        val family = viewModel.family ?: return
        val allToys = family.allToys ?: return
        val existSet = viewModel.existSet ?: return

        lifecycleScope.launch {
            val totalCount = allToys.size

            val allInCollection = allToys.filter { existSet.isInCollection(it.idString) }
            val inCollectionCount = allInCollection.size

            ownedTextView.text = "$inCollectionCount / $totalCount"
        }
    }

    private fun updateToggleOwnedButton() {
        // Guards calls made when the fragment has no view, when hideOwnedButton does not belong to
        // a live view.
        if (view == null) return
        if (hideOwned) {
            hideOwnedButton.setImageResource(com.renvinia.R.drawable.ic_owned_hide24)
        } else {
            hideOwnedButton.setImageResource(com.renvinia.R.drawable.ic_owned_show24)
        }
    }

    /**
     * Survives configuration changes, so the family, the ExistSet and the cell list the adapter
     * reads stay in place when the view is rebuilt.
     */
    class MyViewModel : ViewModel() {
        var family: TtlType? = null
        var existSet: ExistSet? = null
        var cellsToDisplay: List<Cell>? = null
    }

    /**
     * The numbers double as RecyclerView view types, and HEADER also decides the span size.
     */
    enum class CellType(val viewType: Int) {
        HEADER(0), TOY(1),ADD_MANUALLY(2)
    }

    companion object {

        /**
         * Builds the flat cell list from the family and the filters. With search text it makes a
         * single group from allToys; otherwise it makes one group per series. Each group is a
         * header followed by its toys and is left out when no toys remain. The list always ends
         * with an "Add manually" header and cell, so it holds at least two cells even when nothing
         * matches.
         */
        private fun makeCells(
            family: TtlType,
            currentSubTypeFilter: String?,
            currentSeriesNameFilter: String?,
            currentSearchString: String?,
            hideOwned: Boolean,
            existSet: ExistSet
        ): List<Cell> {
            val cells = mutableListOf<Cell>()

            if (!currentSearchString.isNullOrEmpty()) { // user is searching so group on family
                val toyList = family.allToys ?: emptyList()

                var filteredToys: List<TtlToy> = toyList

                if (!currentSubTypeFilter.isNullOrEmpty()) {
                    filteredToys = filteredToys.filter { it.subType == currentSubTypeFilter }
                }

                if (!currentSeriesNameFilter.isNullOrEmpty()) {
                    // In search mode the series filter compares each toy's series field; in series
                    // mode it picks series by name instead.
                    filteredToys = filteredToys.filter { it.series == currentSeriesNameFilter }
                }

                if (hideOwned) {
                    // Removes toys the ExistSet reports as in the collection.
                    filteredToys= filteredToys.filter { !existSet.isInCollection(it.idString) }
                }

                // Both sides are normalized, and a match anywhere in normalizedTitleForSearching
                // counts.
                val searchStringNormalized = CLZStringUtils.normalizeForSearchingNotNull(currentSearchString)

                filteredToys = filteredToys.filter { it.normalizedTitleForSearching.contains(searchStringNormalized) }

                if (filteredToys.isNotEmpty()) {
                    // With owned toys hidden, every remaining toy is unowned, so the header shows
                    // only the count. Example: 12 matches with 5 owned shows "5 / 12", or "7" once
                    // owned toys are hidden.
                    val ownedText: String = if (hideOwned) {
                        filteredToys.size.toString()
                    } else {
                        val countOwnedInFilteredList = filteredToys.count { existSet.isInCollection(it.idString) }
                        "$countOwnedInFilteredList / ${filteredToys.size}"
                    }

                    cells.add(Cell(
                        type = CellType.HEADER,
                        seriesName = null,
                        searchString = searchStringNormalized,
                        ownedText = ownedText,
                        exists = false,
                        isSelected = false)
                    )

                    for (toy in filteredToys) {
                        cells.add(
                            Cell(
                                type = CellType.TOY,
                                seriesName = null,
                                toy = toy,
                                exists = existSet.isInCollection(toy.idString),
                                isSelected = toy.isSelected)
                        )
                    }
                }
            } else { // group by series when not searching
                // A family without a series list yields no series groups, only the add-manually
                // cells.
                var seriesList = family.series ?: emptyList()

                if (!currentSeriesNameFilter.isNullOrEmpty()) {
                    seriesList = seriesList.filter { it.name == currentSeriesNameFilter }
                }

                for (series in seriesList) {
                    var toyListItem = series.toys

                    if (!currentSubTypeFilter.isNullOrEmpty()) {
                        // The subtype filter applies inside each series, so a series can end up
                        // with no toys.
                        toyListItem = toyListItem.filter { it.subType == currentSubTypeFilter }
                    }

                    if (hideOwned) {
                        toyListItem= toyListItem.filter { !existSet.isInCollection(it.idString) }
                    }

                    // A series with no toys left after filtering gets no header.
                    if (toyListItem.isNotEmpty()) {
                        val ownedText: String = if (hideOwned) {
                            toyListItem.size.toString()
                        } else {
                            val countOwnedInFilteredList = toyListItem.count { existSet.isInCollection(it.idString) }
                            "$countOwnedInFilteredList / ${toyListItem.size}"
                        }

                        cells.add(
                            Cell(
                                type = CellType.HEADER,
                                seriesName = series.name,
                                searchString = null,
                                ownedText = ownedText,
                                exists = false,
                                isSelected = false)
                        )

                        for (toy in toyListItem) {
                            cells.add(
                                Cell(
                                    type = CellType.TOY,
                                    seriesName = series.name,
                                    toy = toy,
                                    exists = existSet.isInCollection(toy.idString),
                                    isSelected = toy.isSelected)
                            )
                        }
                    }
                }
            }

            // add manual entry
            cells.add(
                Cell(
                    type = CellType.HEADER,
                    seriesName = "Add manually",
                    searchString = null,
                    ownedText = null,
                    exists = false,
                    isSelected = false
                )
            )
            // Tapping this cell goes to listener.addManuallyClicked in onBindViewHolder.
            cells.add(
                Cell(
                    type = CellType.ADD_MANUALLY,
                    seriesName = null,
                    searchString = null,
                    ownedText = null,
                    exists = false,
                    isSelected = false
                )
            )

            return cells
        }
    }

}
