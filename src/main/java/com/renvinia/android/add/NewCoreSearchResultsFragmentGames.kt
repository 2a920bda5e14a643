/*
 * Shows game search results in a RecyclerView, optionally followed by one "can't find" row, and
 * reports taps through Listener. A caller assigns searchResults; its setter scrolls to the top and
 * tells the adapter to rebind. The adapter fills each GameViewHolder with thumbnail, title, media
 * count, platform and a title colour looked up from database and prefs. Setting
 * highlightedSearchResult refreshes the activated state of the rows on screen. onCreate must run
 * before any bind, and onViewCreated must run before the highlight is set, because both use
 * lateinit fields set there.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.enums.PlatformIcon
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.util.ExtraSpaceVerticalLinearLayoutManager
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.RFastScroller
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import com.renvinia.javamobile.android.games.R
import com.squareup.picasso.Picasso
import org.apache.commons.lang3.StringUtils

class NewCoreSearchResultsFragmentGames : RoboORMSherlockFragment(), ResizableController, OnboardingViewAddable {

    /**
     * database and prefs are assigned in onCreate; the three view fields below are assigned in
     * onViewCreated.
     */
    private lateinit var database: GameDatabase
    private lateinit var prefs: GamePrefs
    private lateinit var layoutManager: ExtraSpaceVerticalLinearLayoutManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var rootFrameLayout: FrameLayout

    /**
     * The adapter is notified even when there is no view, but the scroll is skipped then, because
     * recyclerView is lateinit and would be unset.
     */
    var searchResults: List<CoreSearchResultGames>? = null
        set(value) {
            field = value
            if (view != null) {
                recyclerView.scrollToPosition(0)
            }
            adapter.notifyDataSetChanged()
        }

    /**
     * When true, one extra row follows the results: with 3 results getItemCount is 4 and position
     * 3 is the can't-find row.
     */
    var showNotFoundCell = true
    /**
     * When true, binding skips both the title colour and the selection background update.
     */
    var ignoreExistsColors = false
    var listener: Listener? = null

    /**
     * Gates the activated state in updateBackgroundForSelection: while false, no row is activated.
     */
    var showHighlightedCells = false
    var highlightedSearchResult: CoreSearchResultGames? = null
        set(value) {
            field = value

            // Refresh the selection background of the cells currently on screen
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

            for(position in firstVisiblePosition..lastVisiblePosition) {
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                (viewHolder as? GameViewHolder)?.updateBackgroundForSelection()
            }
        }

    /**
     * Created with the fragment, not the view, so it outlives view recreation; onDestroyView
     * detaches it.
     */
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            if (viewType == VIEWTYPE_SEARCHRESULT) {
                val view = inflater.inflate(R.layout.addauto_searchresult_cell, parent, false)
                return GameViewHolder(view)
            }
            val view = inflater.inflate(R.layout.addauto_cantfind_cell, parent, false)
            return CantFindViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // With no results, getItemCount is 0, so bind has nothing to do.
            val searchResults = searchResults ?: return
            val context = holder.itemView.context ?: return

            // The can't-find row only needs its click handler; it has no data to bind.
            if (holder.itemViewType != VIEWTYPE_SEARCHRESULT) {
                holder.itemView.setOnClickListener { listener?.didSelectAddManually() }
                return
            }

            val searchResult = searchResults[position]
            val gameViewHolder = holder as GameViewHolder
            gameViewHolder.searchResult = searchResult

            // Without a URL the placeholder is still loaded explicitly, so a recycled row does not
            // keep the previous result's thumbnail.
            if (!searchResult.thumbURLString.isNullOrEmpty()) {
                Picasso.get()
                    .load(searchResult.thumbURLString)
                    .placeholder(R.drawable.gameposterplaceholder)
                    .into(gameViewHolder.thumbnailImageView)
            } else {
                Picasso.get().load(R.drawable.gameposterplaceholder).into(gameViewHolder.thumbnailImageView)
            }

            gameViewHolder.titleTextView.text = searchResult.title

            // Count and chevron appear together only for a positive media count; 0 hides both.
            if (searchResult.numMedia > 0) {
                gameViewHolder.numMediaTextView.text = searchResult.numMedia.toString()
                gameViewHolder.numMediaTextView.visibility = View.VISIBLE
                gameViewHolder.chevronRightImageView.visibility = View.VISIBLE;
            } else {
                gameViewHolder.numMediaTextView.visibility = View.GONE
                gameViewHolder.chevronRightImageView.visibility = View.GONE;
            }

            // setOnClickListener makes the view clickable, so the else branch resets clickable
            // after removing the listener from a recycled row.
            if (!TextUtils.isEmpty(searchResult.coverLargeUrl)) {
                gameViewHolder.thumbnailImageView.setOnClickListener {
                    listener?.shouldShowFullCover(searchResult.coverLargeUrl!!)
                }
            } else {
                gameViewHolder.thumbnailImageView.setOnClickListener(null)
                gameViewHolder.thumbnailImageView.isClickable = false
            }

            gameViewHolder.itemView.setOnClickListener {
                listener?.didSelectSearchResult(searchResult)
            }

            val platformIcon = (if (StringUtils.isNotEmpty(searchResult.platform)) {
                PlatformIcon.iconForFormatName(searchResult.platform)
            } else {
                null
            })

            // -1 marks "no icon", either because the platform is empty or because no PlatformIcon
            // matched it; the icon is then hidden while the platform text is still set.
            val platformIconID = platformIcon?.resourceID ?: -1

            if (platformIconID != -1) {
                gameViewHolder.platformImageView.setImageResource(platformIconID)
                gameViewHolder.platformImageView.visibility = View.VISIBLE
            } else {
                gameViewHolder.platformImageView.visibility = View.GONE
            }
            gameViewHolder.platformTextView.text = searchResult.platform

            if (!ignoreExistsColors) {
                // The theme's primary text colour is the default; a non-null exists status
                // replaces it with that status's colour.
                val typedValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)


                var titleColor = typedValue.data

                // The check is made against the collection selected in prefs at bind time, so
                // reload() is needed to recolour rows after that changes.
                val collectionStatus = searchResult.getExistsStatus(database, false, prefs.currentCollectionHash)
                if (collectionStatus != null) {
                    titleColor = ContextCompat.getColor(context, collectionStatus.listBarColorId)
                }

                gameViewHolder.titleTextView.setTextColor(titleColor)

                gameViewHolder.updateBackgroundForSelection()
            }
        }

        // A null list yields no rows at all, not even the can't-find row.
        override fun getItemCount(): Int {
            val searchResults = searchResults ?: return 0

            if (showNotFoundCell) {
                return searchResults.size + 1
            }

            return searchResults.size
        }

        override fun getItemViewType(position: Int): Int {
            val searchResults = searchResults ?: return VIEWTYPE_SEARCHRESULT

            // Index size is one past the last result, which exists only when showNotFoundCell
            // added the extra row.
            if (position == searchResults.size) {
                return VIEWTYPE_CANT_FIND
            }

            return VIEWTYPE_SEARCHRESULT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so they are set before any lifecycle code that runs
        // after it.
        database = CLZApplicationGames.instance.database
        prefs = CLZApplicationGames.instance.prefs

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.addauto_game_searchresults, container, false)
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached here to let the RecyclerView and its
        // rows be released.
        recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        rootFrameLayout = view.findViewById(R.id.rootFrameLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.adapter = adapter
        layoutManager = ExtraSpaceVerticalLinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(context, 1, 2))

        val thumbTint = ContextCompat.getColor(context, R.color.dark_grey)
        val trackTint = ContextCompat.getColor(context, R.color.divider)
        RFastScroller(recyclerView, thumbColorTint = thumbTint, trackColorTint = trackTint)

        // Not clipping to padding lets rows scroll under the bottom system bar, while the padding
        // keeps the last row reachable above it.
        recyclerView.clipToPadding = false
        recyclerView.doOnApplyWindowInsetsPadding() { v, insets, padding ->
            val sysInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Bottom padding is the original padding plus the system bar inset, for example 8 + 48
            // = 56 px; only the bottom edge changes.
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, padding.bottom + sysInsets.bottom)
        }
    }

    fun reload() {
        // Rebinds every row, which also refreshes title colours and selection from the current
        // database state.
        adapter.notifyDataSetChanged()
    }

    fun scrollToTop() {

    }

    override fun getResizableView(): View? {
        // Returns the fragment's root view, which is null before onCreateView and after the view
        // is destroyed.
        return view
    }

    override fun getMinimumSizeDp(): Size {
        // Minimum size in dp, 200 by 200.
        return Size(200, 200)
    }

    override fun addOnboardingView(onboardingView: ViewGroup, index: Int, count: Int) {
        // The onboarding view is centred horizontally 4 dp below the top and added last to the
        // root FrameLayout, so it draws above the list.
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        layoutParams.topMargin = CLZUtils.convertDpToPixel(4)
        onboardingView.layoutParams = layoutParams

        rootFrameLayout.addView(onboardingView)
    }

    private inner class CantFindViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    /**
     * Keeps its bound searchResult so the highlight check can compare it without going back to the
     * adapter.
     */
    private inner class GameViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var searchResult: CoreSearchResultGames? = null

        val thumbnailImageView: ImageView = itemView.findViewById<View>(R.id.thumbnailImageView) as ImageView
        val titleTextView: TextView = itemView.findViewById<View>(R.id.titleTextView) as TextView
        val platformImageView: ImageView = itemView.findViewById<View>(R.id.platformImageView) as ImageView
        val platformTextView: TextView = itemView.findViewById<View>(R.id.platformTextView) as TextView
        val numMediaTextView: TextView = itemView.findViewById<View>(R.id.numMediaTextView) as TextView
        val chevronRightImageView: ImageView = itemView.findViewById<View>(R.id.chevronRightImageView) as ImageView

        fun updateBackgroundForSelection() {
            // Uses ==, that is equals(), so a different instance that is equal to
            // highlightedSearchResult is also highlighted.
            itemView.isActivated = showHighlightedCells && (searchResult == highlightedSearchResult)
        }
    }

    companion object {
        /**
         * Row types returned by getItemViewType and tested in onCreateViewHolder and
         * onBindViewHolder.
         */
        private val VIEWTYPE_SEARCHRESULT = 0
        private val VIEWTYPE_CANT_FIND = 1
    }

    /**
     * Callbacks for the three taps: the thumbnail (only when a large cover URL exists), a result
     * row, and the can't-find row.
     */
    interface Listener {
        fun shouldShowFullCover(url: String)
        fun didSelectSearchResult(searchResult: CoreSearchResultGames)
        fun didSelectAddManually()
    }
}
