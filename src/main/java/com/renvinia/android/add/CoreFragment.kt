/*
 * Wraps the subclass layout in a FrameLayout so onboarding hints can float over it, and binds a
 * RecyclerView to a FlexibleAdapter built from coreItems. The bottom bar's visibility and the add
 * button's text and status follow the number of checked results and the add mode stored in prefs.
 * They refresh on view creation, on each start, on reload and on every ChangeAddModeEvent, which
 * arrives only between onStart and onStop. Drag starts, the add button and its option button are
 * forwarded to an optional listener. Text colours show whether a result already exists in the
 * current collection.
 */
package com.renvinia.android.add

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.database.Database
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.util.Prefs
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * A list of Core items (searches or search results) in a FlexibleAdapter, with a bottom bar whose
 * add button adds the checked results in the add mode it shows.
 */
abstract class CoreFragment<T> : RoboORMSherlockFragment(), OnboardingViewAddable, ResizableController, FlexibleAdapter.OnItemClickListener {

    interface CoreFragmentListener {
        fun shouldAddSearchResultsFromCoreFragment(coreFragment: CoreFragment<*>, searchResults: List<CoreSearchResult>, addMode: CollectionStatus)
        fun coreFragmentDidStartScrolling(coreFragment: CoreFragment<*>)
        fun shouldShowAddAutoCollectionStatusDialogFragment(source: View)
    }

    /** Makes the view holders of one kind of row. */
    abstract class ViewHolderFactory<VH> {
        abstract fun getNewViewHolder(view: View, adapter: FlexibleAdapter<*>): VH
    }

    /** Makes the child rows of a parent row. */
    abstract class ChildItemFactory<R, CVH, CVHF, CI> {
        abstract fun getNewChildItem(childViewHolderFactory: CVHF, coreItem: R): CI
    }

    /**
     * Taken from the application in onCreate and usable from then on.
     */
    protected lateinit var mDatabase: Database
    protected lateinit var mPrefs: Prefs
    lateinit var recyclerView: RecyclerView
    lateinit var flexibleAdapter: FlexibleAdapter<AbstractFlexibleItem<*>>
    protected lateinit var mBottomToolbar: View
    protected lateinit var mAddButton: AddAutoAddButton
    /**
     * The root returned by onCreateView; the subclass layout sits inside it, and onboarding hints
     * are added on top.
     */
    private lateinit var rootFrameLayout: FrameLayout
    /**
     * Null until set, and every forward is dropped while it is null.
     */
    private var coreFragmentListener: CoreFragmentListener? = null
    /**
     * Changed only through setCoreItems, which also keeps the adapter in step once the view
     * exists.
     */
    var coreItems: List<T> = ArrayList()
        private set

    abstract fun getLayoutID(): Int
    abstract fun getFlexibleItemsForCoreItems(coreItems: List<T>): List<AbstractFlexibleItem<*>>
    abstract fun getCheckedCoreSearchResults(): List<CoreSearchResult>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDatabase = CLZApplication.instance.database
        mPrefs = CLZApplication.instance.prefs
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootFrameLayout = FrameLayout(inflater.context)
        // With attachToRoot true, the layout goes inside the frame. It must contain recyclerView,
        // bottomBar and addbutton, which onViewCreated looks up.
        inflater.inflate(getLayoutID(), rootFrameLayout, true)
        return rootFrameLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Built from whatever items were set before the view existed, so items set earlier still
        // show.
        flexibleAdapter = FlexibleAdapter(getFlexibleItemsForCoreItems(coreItems), this)
        recyclerView.adapter = flexibleAdapter
        applyItemDecorations(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only the start of a user drag is reported, not flings that settle or
                // programmatic scrolls.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    coreFragmentListener?.coreFragmentDidStartScrolling(this@CoreFragment)
                }
            }
        })

        mBottomToolbar = view.findViewById(R.id.bottomBar)
        mAddButton = view.findViewById(R.id.addbutton)
        mAddButton.addButtonListener = object : AddAutoAddButton.AddAutoAddButtonInterface {
            override fun addButtonPushed(addAutoAddButton: AddAutoAddButton) {
                // The checked results are read at push time. The mode comes from the button, which
                // updateAddButton keeps equal to the value in prefs.
                coreFragmentListener?.shouldAddSearchResultsFromCoreFragment(this@CoreFragment, getCheckedCoreSearchResults(), addAutoAddButton.collectionStatus)
            }

            override fun addButtonOptionButtonPushed() {
                coreFragmentListener?.shouldShowAddAutoCollectionStatusDialogFragment(mAddButton)
            }
        }
        updateBottomBarAndButtonVisibility()
    }

    override fun onStart() {
        super.onStart()
        // The subscription lives from start to stop, and the refresh picks up any mode change made
        // while the fragment was stopped.
        EventBus.getDefault().register(this)
        updateBottomBarAndButtonVisibility()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * No thread mode is given, so EventBus delivers the event on the posting thread.
     */
    @Subscribe
    fun onChangeAddModeEvent(event: AddAutoAddButton.ChangeAddModeEvent) {
        updateBottomBarAndButtonVisibility()
    }

    /**
     * A hook for subclasses, called once per view creation with the new list.
     */
    open fun applyItemDecorations(recyclerView: RecyclerView?) {
    }

    fun setCoreFragmentListener(coreFragmentListener: CoreFragmentListener) {
        this.coreFragmentListener = coreFragmentListener
    }

    fun setCoreItems(coreItems: List<T>) {
        this.coreItems = coreItems
        // Before the view exists, only the field changes, and onViewCreated later builds the
        // adapter from it.
        if (view != null) {
            reload()
        }
    }

    fun reload() {
        // Needs the view to have been created, since flexibleAdapter is set only in onViewCreated.
        flexibleAdapter.updateDataSet(getFlexibleItemsForCoreItems(coreItems))
        updateBottomBarAndButtonVisibility()
    }

    /**
     * The bar shows while results are checked; its button names their number and the add mode.
     */
    open fun updateBottomBarAndButtonVisibility() {
        // Checks can change while no view exists, and the view fields are then left alone.
        if (view == null) {
            return
        }
        val count = getCheckedCoreSearchResults().size
        // Example: 3 checked results show the bar with button text for 3 in the current mode; 0
        // hides the bar with GONE, freeing its space.
        mBottomToolbar.visibility = if (count > 0) View.VISIBLE else View.GONE
        updateAddButton(count)
    }

    protected fun updateAddButton(count: Int) {
        // The add mode is read fresh from prefs on each call, which is how a ChangeAddModeEvent
        // reaches the button.
        val collectionStatus = mPrefs.addAutoCollectionStatus
        mAddButton.collectionStatus = collectionStatus
        mAddButton.buttonText = AddAutoAddButton.getDefaultAddAutoButtonStringFor(count, collectionStatus)
    }

    /**
     * Every row click returns false.
     */
    override fun onItemClick(view: View?, position: Int): Boolean = false

    /**
     * Colours the text views in the colour of the status of the copies already in the collection.
     */
    fun setHighLightedIfExists(isParent: Boolean, coreSearchResult: CoreSearchResult?, forceMedia: Boolean, vararg textViews: TextView) {
        // A null result, or one with no exist status, keeps the theme's primary text colour.
        setTextColor(getColorForExistStatus(coreSearchResult, forceMedia, getDefaultPrimaryTextColor()), textViews)
    }

    fun setHighLightedIfExistsSecondary(isParent: Boolean, coreSearchResult: CoreSearchResult?, forceMedia: Boolean, vararg textViews: TextView) {
        setTextColor(getColorForExistStatus(coreSearchResult, forceMedia, getDefaultSecondaryTextColor()), textViews)
    }

    private fun getColorForExistStatus(coreSearchResult: CoreSearchResult?, forceMedia: Boolean, defaultColor: Int): Int {
        // A null result skips the database lookup and yields the default colour.
        val status = coreSearchResult?.getExistsStatus(mDatabase, forceMedia, mPrefs.currentCollectionHash)
        return if (status == null) defaultColor else ContextCompat.getColor(requireContext(), status.listBarColorId)
    }

    private fun setTextColor(color: Int, textViews: Array<out TextView>) {
        for (textView in textViews) {
            textView.setTextColor(color)
        }
    }

    fun getDefaultPrimaryTextColor(): Int = getThemeColor(android.R.attr.textColorPrimary)

    fun getDefaultSecondaryTextColor(): Int = getThemeColor(android.R.attr.textColorSecondary)

    private fun getThemeColor(attr: Int): Int {
        // The TypedArray is recycled after use; black is used when the theme lacks the attribute.
        val array = requireContext().obtainStyledAttributes(intArrayOf(attr))
        val color = array.getColor(0, Color.BLACK)
        array.recycle()
        return color
    }

    override fun getResizableView(): View? = view

    /**
     * Reports 100 by 100 dp as the minimum size.
     */
    override fun getMinimumSizeDp(): Size = Size(100, 100)

    override fun addOnboardingView(onboardingView: ViewGroup, leftMarginDp: Int, topMarginDp: Int) {
        // The hint is centred at the top. With horizontal centring, a left margin shifts it right
        // of centre: for example, 20 dp moves it 20 dp right.
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        layoutParams.leftMargin = CLZUtils.convertDpToPixel(leftMarginDp)
        layoutParams.topMargin = CLZUtils.convertDpToPixel(topMarginDp)
        rootFrameLayout.addView(onboardingView, layoutParams)
    }
}
