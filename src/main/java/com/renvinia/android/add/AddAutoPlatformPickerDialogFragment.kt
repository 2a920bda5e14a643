/*
 * Shows a searchable dialog list of game platforms, split into favorite and other platforms, and
 * reports the tapped platform, or an optional "All platforms" row, to a listener. makeStuff
 * flattens platformSections, the favorite ids and the search text into a flat list of cells. The
 * RecyclerView adapter draws that list, and partialReload rebuilds it and applies a DiffUtil diff
 * whenever the search text or a favorite changes. Favorites are loaded from GamePrefs in onCreate
 * and written back on each toggle. The dialog window is sized to at most 540 by 800 dp, capped at
 * 99% of the screen.
 */
package com.renvinia.android.add

import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.renvinia.CLZStringUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.android.service.GamePlatformSyncService.GamePlatform
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.javamobile.android.games.R
import com.google.android.material.textfield.TextInputEditText
import kotlin.math.min

class AddAutoPlatformPickerDialogFragment : RoboORMSherlockDialogFragment() {

    /**
     * Callbacks for the host; the fragment only reports the choice and does not dismiss itself
     * here.
     */
    interface Listener {
        fun didPickPlatform(fragment: AddAutoPlatformPickerDialogFragment, platform: GamePlatform)
        fun didPickAllPlatforms(fragment: AddAutoPlatformPickerDialogFragment)
    }

    /**
     * One row of the list; gamePlatform is null for headers and separators, and isFavorite is true
     * only for rows placed in the favorites block.
     */
    private data class Cell(
        val cellType: CellType,
        val gamePlatform: GamePlatform?,
        val isFavorite: Boolean
    )

    /**
     * viewType is what getItemViewType returns, and onCreateViewHolder maps it back to a holder
     * class, so the numbers must stay distinct.
     */
    private enum class CellType(val viewType: Int) {
        PLATFORM(0),
        SECTION_HEADER_FAVORITES(1),
        SECTION_HEADER_OTHER(2),
        SUBSECTION_SEPARATOR(3)
    }
    
    /**
     * listener, platformSections and includeAllPlatforms are read when the view is created;
     * changing them later has no visible effect until a search edit or favorite toggle calls
     * partialReload.
     */
    var listener: Listener? = null
    var platformSections = emptyList<List<GamePlatform>>()
    private var cellsToDisplay = emptyList<Cell>()
    var includeAllPlatforms = true
    /**
     * Any list assigned here before onCreate is replaced by the ids stored in prefs.
     */
    var favorites = mutableListOf<Int>()

    private lateinit var prefs: GamePrefs
    private lateinit var toolbar: Toolbar
    private lateinit var searchBar: TextInputEditText
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = CLZApplicationGames.getInstance().prefs
        // Takes a mutable copy so toggleFavorite can add and remove ids before saving them back.
        favorites = prefs.addAutoPlatformFavoriteIds.toMutableList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_addauto_platform_picker, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        toolbar = view.findViewById(R.id.toolbar)

        toolbar.title = "Pick Platform"

        searchBar = view.findViewById(R.id.searchBar)
        
        // Every edit of the search text rebuilds and diffs the list, with no debouncing.
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Not used
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                partialReload()
            }
        })
        searchBar.setSingleLine()

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, 1, 2))
        // The adapter property is created with the fragment, so it exists before it is attached
        // here.
        recyclerView.adapter = recyclerViewAdapter


        // First full build uses notifyDataSetChanged because there is no earlier list to diff
        // against.
        cellsToDisplay = makeStuff(platformSections, includeAllPlatforms, favorites, searchBar.text.toString())
        recyclerViewAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()

        val configuration = resources.configuration
        // Sizing is done here because the dialog window exists by the time the fragment resumes.
        setDialogSizeForConfig(configuration)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        setDialogSizeForConfig(newConfig)
    }

    /**
     * Sizing is skipped when the fragment has no dialog. Example: at density 2.0, 540 dp is 1080
     * px, and the smaller of that and 99% of the screen width is used, so a wide tablet gets 1080
     * px and a narrow phone a near full-width window.
     */
    private fun setDialogSizeForConfig(configuration: Configuration) {
        if (dialog != null) {
            val width = min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 540f, resources.displayMetrics).toInt(),
                            getCurrentAlmostFullScreenWidth(configuration))
            val height = min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 800f, resources.displayMetrics).toInt(),
                             getCurrentAlmostFullScreenHeight(configuration))
            dialog?.window?.setLayout(width, height);
        }
    }

    private fun getCurrentAlmostFullScreenWidth(configuration: Configuration) : Int {
        // Truncates the converted screen width to Int before scaling it by 0.99.
        return (OptionalFullscreenDialogFragment.convertDpToPixel(configuration.screenWidthDp, context).toInt() * 0.99).toInt()
    }

    private fun getCurrentAlmostFullScreenHeight(configuration: Configuration) : Int {
        return (OptionalFullscreenDialogFragment.convertDpToPixel(configuration.screenHeightDp, context).toInt() * 0.99).toInt()
    }

    /**
     * Flips membership of the id in favorites, redraws, then stores the same list in prefs.
     */
    private fun toggleFavorite(platformId: Int) {
        if (favorites.contains(platformId)) {
            favorites.remove(platformId)
        } else {
            favorites.add(platformId)
        }

        // The diff moves the platform between the favorites block and the other block, because
        // makeStuff places cells by favorite membership.
        partialReload()

        prefs.addAutoPlatformFavoriteIds = favorites
    }

    private val recyclerViewAdapter: Adapter<ViewHolder> = object : Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            if (viewType == CellType.PLATFORM.viewType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_addauto_platform_picker_platform_cell, parent, false)
                return PlatformViewHolder(view)
            }
            if (viewType == CellType.SECTION_HEADER_FAVORITES.viewType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_addauto_platform_picker_header, parent, false)
                return FavoritePlatformsViewHolder(view)
            }
            if (viewType == CellType.SECTION_HEADER_OTHER.viewType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_addauto_platform_picker_header, parent, false)
                return OtherPlatformsViewHolder(view)
            }
            if (viewType == CellType.SUBSECTION_SEPARATOR.viewType) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_addauto_platform_picker_divider, parent, false)
                return SubSectionDividerViewHolder(view)
            }
            // Any viewType not matching a CellType ends here.
            throw Error()
        }

        override fun getItemCount(): Int {
            return cellsToDisplay.size
        }

        // Only platform rows need binding; header text is set once in the holder init and
        // separators have no content.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val cell = cellsToDisplay.get(position)
            
            if (holder is PlatformViewHolder) {
                val gamePlatform = cell.gamePlatform
                
                if (gamePlatform != null) {
                    // Compared with equals against the shared sentinel that makeStuff inserts when
                    // includeAllPlatforms is true.
                    if (gamePlatform == allPlatForms) {
                        holder.platformTextView.text = "All platforms"
                        // Rows are recycled, so each branch sets the visibility of both images
                        // explicitly instead of relying on the inflated defaults.
                        holder.favoriteImageView.visibility = View.GONE
                        holder.platformImageView.visibility = View.INVISIBLE
                        holder.itemView.setOnClickListener {
                            listener?.didPickAllPlatforms(this@AddAutoPlatformPickerDialogFragment)
                        }
                    } else {
                        holder.platformTextView.text = gamePlatform.displayName

                        val platformIcon = PlatformIcon.iconForFormatName(gamePlatform.displayName)
                        if (platformIcon != null) {
                            holder.platformImageView.setImageResource(platformIcon.resourceID)
                            holder.platformImageView.visibility = View.VISIBLE
                        } else {
                            // Clears any icon left over from an earlier platform bound to this
                            // recycled row.
                            holder.platformImageView.setImageResource(0)
                            holder.platformImageView.visibility = View.INVISIBLE
                        }
                        holder.favoriteImageView.visibility = View.VISIBLE

                        // The star is chosen from the live favorites list, not from
                        // cell.isFavorite.
                        if (favorites.contains(gamePlatform.clzPlatformID)) {
                            holder.favoriteImageView.setImageResource(R.drawable.baseline_star_white_24)
                        } else {
                            holder.favoriteImageView.setImageResource(R.drawable.baseline_star_outline_white_24)
                        }
                        holder.itemView.setOnClickListener {
                            listener?.didPickPlatform(this@AddAutoPlatformPickerDialogFragment, gamePlatform)
                        }
                    }

                    holder.favoriteImageView.setOnClickListener {
                        toggleFavorite(gamePlatform.clzPlatformID)
                    }
                }
            }
        }

        // Returns the CellType number that onCreateViewHolder switches on.
        override fun getItemViewType(position: Int): Int {
            val cell = cellsToDisplay.get(position)

            return cell.cellType.viewType
        }
    }

    companion object {
        const val FRAGMENT_TAG = "AddAutoPlatformPickerDialogFragment"

        /**
         * Sentinel row for "All platforms"; its -999 fields are passed to the GamePlatform
         * constructor as given.
         */
        private val allPlatForms = GamePlatform("All Platforms", -999, -999, -999)

        /**
         * Builds the rows in the order: favorites header, optional All platforms row, matching
         * favorites, other header, matching non-favorites. Both headers are always present, even
         * when their blocks are empty. Example with sections [[A,B],[C]], B a favorite and no
         * search text gives favorites header, All, B, other header, A, separator, C.
         */
        private fun makeStuff(allSections: List<List<GamePlatform>>, includeAllPlatforms: Boolean, favoriteIds: MutableList<Int>, searchTerm: String) : List<Cell> {
            // The search term and each display name are normalized by the same function, so the
            // contains check compares like with like.
            val normalizedSearchTerm = CLZStringUtils.normalizeForSearchingAndSortingNotNull(searchTerm)

            val tempfavoriteCells = mutableListOf<Cell>()
            val tempOtherStuff = mutableListOf<Cell>()
            val resulty = mutableListOf<Cell>()

            var firstCellWasAdded = false

            for (section in allSections) {
                var subSectionSeparatorWillBeNeeded = false

                for (platform in section) {
                    val normalizedPlatformName = CLZStringUtils.normalizeForSearchingAndSortingNotNull(platform.displayName)

                    if (normalizedPlatformName.contains(normalizedSearchTerm)) {

                        if (favoriteIds.contains(platform.clzPlatformID)) {
                            tempfavoriteCells.add(Cell(CellType.PLATFORM, platform, true))
                        } else {
                            // Separators are added only when the normalized search text is empty,
                            // so filtered results form one unbroken block.
                            if (subSectionSeparatorWillBeNeeded == false && normalizedSearchTerm.isEmpty()) {
                                val divider = Cell(CellType.SUBSECTION_SEPARATOR, null, false)

                                // A separator goes before the first non-favorite of each section
                                // except the first section that contributes one; sections whose
                                // platforms are all favorites or all filtered out add nothing.
                                if (firstCellWasAdded == false) {
                                    // The first section shown gets no divider before it.
                                    firstCellWasAdded = true
                                } else {
                                    tempOtherStuff.add(divider)
                                }

                                // Only one separator per section, placed before its first
                                // non-favorite row.
                                subSectionSeparatorWillBeNeeded = true
                            }

                            tempOtherStuff.add(
                                Cell(
                                    CellType.PLATFORM,
                                    platform,
                                    false
                                )
                            )
                        }
                    }
                }
            }

            resulty.add(Cell(CellType.SECTION_HEADER_FAVORITES, null, false))

            if (includeAllPlatforms) {
                resulty.add(Cell(CellType.PLATFORM, allPlatForms, false))
            }

            resulty.addAll(tempfavoriteCells)

            resulty.add(Cell(CellType.SECTION_HEADER_OTHER, null, false))

            resulty.addAll(tempOtherStuff)

            return resulty
        }
    }
    // region - DiffUtil

    private class DiffUtilCallBack(private val oldList: List<Cell>, private val newList: List<Cell>): DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldCell = oldList[oldItemPosition]
            val newCell = newList[newItemPosition]

            // Identity is cell type plus platform, so both headers, and any two separators, are
            // treated as the same item across rebuilds.
            return oldCell.cellType == newCell.cellType && oldCell.gamePlatform == newCell.gamePlatform
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldCell = oldList[oldItemPosition]
            val newCell = newList[newItemPosition]

            // Also compares isFavorite, so a platform that changes block is rebound.
            return oldCell.cellType == newCell.cellType && oldCell.gamePlatform == newCell.gamePlatform && oldCell.isFavorite == newCell.isFavorite
        }
    }

    /**
     * Rebuilds the cells from the current inputs and animates the change.
     */
    private fun partialReload() {
        val oldList = cellsToDisplay

        val newList = makeStuff(platformSections, includeAllPlatforms, favorites, searchBar.text.toString())

        // The new list must be in place before dispatching, because the adapter reads
        // cellsToDisplay while handling the dispatched updates.
        cellsToDisplay = newList

        // The diff is calculated on the calling thread, here the UI thread from a text change or a
        // tap.
        val diffUtilResult = DiffUtil.calculateDiff(DiffUtilCallBack(oldList, newList))
        diffUtilResult.dispatchUpdatesTo(recyclerViewAdapter)
    }

    // endregion

    private inner class SubSectionDividerViewHolder(itemView: View) : ViewHolder(itemView) {

    }

    /**
     * Holds the icon, name and star views of a platform row, looked up once per inflated row.
     */
    private inner class PlatformViewHolder(itemView: View) : ViewHolder(itemView) {
        val platformImageView: ImageView

        val platformTextView: TextView

        val favoriteImageView: ImageView

        init {
            platformImageView = itemView.findViewById(R.id.platformImageView)
            platformTextView = itemView.findViewById(R.id.platformTextView)
            favoriteImageView = itemView.findViewById(R.id.favoriteImageView)
        }
    }

    /**
     * Header rows never change, so their title is set once when the holder is created.
     */
    private inner class FavoritePlatformsViewHolder(itemView: View) : ViewHolder(itemView) {
        val titleTextView: TextView

        init {
            titleTextView = itemView.findViewById(android.R.id.text1)
            titleTextView.text = "Favorite Platforms"
        }
    }

    /**
     * Shares the header layout with the favorites header and differs only in its title.
     */
    private inner class OtherPlatformsViewHolder(itemView: View) : ViewHolder(itemView) {
        val titleTextView: TextView

        init {
            titleTextView = itemView.findViewById(android.R.id.text1)
            titleTextView.text = "Other Platforms"
        }
    }
}
