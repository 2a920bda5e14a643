/*
 * Shows a queue of barcode searches as a FlexibleAdapter list, with one row kind for a search
 * without results, one with a single result and an expandable parent whose children are that
 * search's results. The queue is filled through the AddAutoBarcodeQueueInterface setters, which
 * hand everything to setCoreItems in CoreFragment. The rows' checked results are gathered across
 * all searches, and that count decides whether the bottom bar and add button show. The clear
 * button asks for confirmation and then passes a copy of the whole queue to the listener for
 * removal. Row items compare by the identity of the object they show, so a reload keeps the rows
 * whose object did not change.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.renvinia.R
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.view.ResizableController
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractExpandableItem
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * The queue of a barcode add tab as a list: a search without results (still searching or not
 * found), a search with one result, or a search with several results whose rows can be checked.
 */
abstract class CoreSearchFragment<T : CoreSearch> : CoreFragment<T>(), AddAutoBarcodeQueueInterface {

    /**
     * Callbacks to the host, which does the actual removal and full-cover display; they are
     * registered with setListener.
     */
    interface CoreSearchFragmentListener {
        fun shouldRemoveSearches(coreSearches: List<CoreSearch?>)
        fun shouldShowFullCover(coreSearchFragment: CoreSearchFragment<*>, url: String, from: View)
    }

    /**
     * Stays null until setListener is called, and each call through it uses ?. so it is skipped
     * while no listener is set.
     */
    private var mListener: CoreSearchFragmentListener? = null
    val listener: CoreSearchFragmentListener?
        get() = mListener

    /**
     * With this default of false the add button stays invisible even when results are checked; a
     * subclass must override it to offer adding.
     */
    open fun shouldShowAddButton(): Boolean = false

    /**
     * An override that skips super leaves the bottom bar and add button as they were after the
     * selection changed.
     */
    open fun didChangeSelection() {
        updateBottomBarAndButtonVisibility()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout of this fragment must contain a view with id clearButton, or setting its
        // listener fails.
        view.findViewById<View>(R.id.clearButton).setOnClickListener {
            ThreeButtonDialogFragment.newInstance("Clear queue", "Do you want to remove all barcodes from the search queue?", "Yes", null, "Cancel",
                object : ThreeButtonDialogFragment.OnPositiveButtonClickListener {
                    override fun onPositiveButtonClicked(dialogFragment: ThreeButtonDialogFragment) {
                        // A new list is passed, so the listener gets the searches as they stood
                        // when the user confirmed, even if coreItems changes while it removes
                        // them.
                        mListener?.shouldRemoveSearches(ArrayList(coreItems))
                    }
                }).show(childFragmentManager)
        }
    }

    /**
     * Flattens each search's checked results in queue order; for example, searches with 1, 0 and 2
     * checked results give a list of 3.
     */
    override fun getCheckedCoreSearchResults(): List<CoreSearchResult> = coreItems.flatMap { it.checkedSearchResults }

    /**
     * The bar shows while the queue has searches (for its clear button); the add button while
     * results are checked.
     */
    override fun updateBottomBarAndButtonVisibility() {
        // The toolbar and button belong to the view, so this does nothing before the view is
        // created or after it is gone.
        if (view == null) {
            return
        }
        val count = getCheckedCoreSearchResults().size
        // The bar follows the queue itself, not the checked count, so it shows for a queue with
        // nothing checked, which keeps the clear button reachable.
        mBottomToolbar.visibility = if (coreItems.isEmpty()) View.GONE else View.VISIBLE
        // INVISIBLE, unlike GONE, keeps the button's space in the layout, so the bar does not
        // shift when it appears.
        mAddButton.visibility = if (shouldShowAddButton() && count > 0) View.VISIBLE else View.INVISIBLE
        // The count is passed on even when the button is hidden, so the button's text or state
        // matches the selection when it next shows.
        updateAddButton(count)
    }

    override fun setListener(listener: CoreSearchFragmentListener) {
        mListener = listener
    }

    @Suppress("UNCHECKED_CAST")
    override fun setCoreItemsLol(coreSearches: MutableList<out CoreSearch>) {
        // The cast is unchecked at runtime, so callers must pass searches of this fragment's own
        // type T.
        setCoreItems(ArrayList(coreSearches as List<T>))
    }

    @Suppress("UNCHECKED_CAST")
    override fun addCoreItemsAndScrollDownLol(coreSearches: MutableList<out CoreSearch>) {
        // New searches go after the existing ones, which keep their order and, by identity
        // equality, their rows.
        setCoreItems(coreItems + coreSearches as List<T>)
        // The count check keeps position itemCount - 1 from being -1 on an empty list; the last
        // adapter row belongs to the last search added.
        if (view != null && flexibleAdapter.itemCount > 0) {
            recyclerView.scrollToPosition(flexibleAdapter.itemCount - 1)
        }
    }

    override fun reloadList() {
        reload()
    }

    /**
     * Like reloadList, a change to one search rebuilds the whole list rather than a single row.
     */
    override fun reloadCellForSearch(coreSearch: CoreSearch) {
        reload()
    }

    /**
     * This list never enters action mode, so the selection mode and stop calls below have nothing
     * to change.
     */
    override fun isInActionMode(): Boolean = false

    override fun setSelectionMode(value: Int) {
    }

    override fun stopActionMode() {
    }

    /**
     * The fragment itself fills these interface roles, through the types it inherits.
     */
    override val fragment: Fragment
        get() = this

    override val onboardingViewAddable: OnboardingViewAddable
        get() = this

    override val resizableController: ResizableController
        get() = this

    // ========
    // = Rows =
    // ========

    /**
     * An item showing one search (or one result): items of the same kind showing the same object
     * are equal, so a reload keeps their rows.
     */
    abstract class CoreItem<VH : FlexibleViewHolder?, F : ViewHolderFactory<VH>?>(protected val coreObject: Any?, private val viewHolderFactory: F) : AbstractFlexibleItem<VH>() {
        /**
         * Requires the same runtime class and the very same object (===), so a NoResultsItem and a
         * SingleResultItem for one search are different rows, and a search that gains a result
         * gets a fresh row on reload.
         */
        override fun equals(other: Any?): Boolean = other is CoreItem<*, *> && other.javaClass == javaClass && other.coreObject === coreObject

        /**
         * The identity hash agrees with the === test in equals; items of different kinds for one
         * object share a hash but still differ.
         */
        override fun hashCode(): Int = System.identityHashCode(coreObject)

        /**
         * The factory must be non-null by the time a row is created, or the !! throws.
         */
        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): VH = viewHolderFactory!!.getNewViewHolder(view, adapter)
    }

    abstract class NoResultsViewHolder<T>(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        open fun bind(coreSearch: T) {
        }
    }

    open class NoResultsItem<T, VH : NoResultsViewHolder<T>?, F : ViewHolderFactory<VH>?>(coreSearch: T, viewHolderFactory: F) : CoreItem<VH, F>(coreSearch, viewHolderFactory) {
        override fun getLayoutRes(): Int = R.layout.search_noresults

        @Suppress("UNCHECKED_CAST")
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int, payloads: List<Any?>) {
            // The item was built with a T, so the unchecked cast back to T holds for items made
            // through this constructor.
            holder!!.bind(coreObject as T)
        }
    }

    abstract class SingleResultViewHolder<T>(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        open fun bind(coreSearch: T) {
        }

        abstract fun updateExist(coreSearch: T)
    }

    open class SingleResultItem<T, VH : SingleResultViewHolder<T>?, F : ViewHolderFactory<VH>?>(coreSearch: T, viewHolderFactory: F) : CoreItem<VH, F>(coreSearch, viewHolderFactory) {
        override fun getLayoutRes(): Int = R.layout.search_singleresult

        @Suppress("UNCHECKED_CAST")
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int, payloads: List<Any?>) {
            // bind fills the row from the search, then updateExist refreshes the part that depends
            // on what is already owned, on every bind.
            holder!!.bind(coreObject as T)
            holder.updateExist(coreObject)
        }
    }

    abstract class ParentViewHolder<T>(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter) {
        /**
         * The parent layout must hold a view with id thumb; it is looked up once per holder, not
         * on each bind.
         */
        protected val mThumbImageView: ImageView = view.findViewById(R.id.thumb)

        open fun bind(coreSearch: T) {
        }

        abstract fun updateExist(coreSearch: T)
    }

    /**
     * A search with several results, expanding to one checkable child row per result.
     */
    open class ParentItem<R, T : CoreSearch?, PVH : ParentViewHolder<T>?, CVH : ChildItemViewHolder<R>?, CI : ChildItem<R, CVH, CVHF>?, CVHF : ViewHolderFactory<CVH>?, PVHF : ViewHolderFactory<PVH>?, CIF : ChildItemFactory<R, CVH, CVHF, CI>?>(
        private val viewHolderFactory: PVHF, childItemFactory: CIF, childViewHolderFactory: CVHF, private val coreSearch: T
    ) : AbstractExpandableItem<PVH, CI>() {
        /**
         * Child items are made once, here, from the search's results in their order; results that
         * change later show only after a new ParentItem is built.
         */
        init {
            @Suppress("UNCHECKED_CAST")
            for (coreSearchResult in coreSearch!!.coreSearchResults) {
                // Both the search and the child factory must be non-null here, and each result is
                // cast unchecked to the child type R.
                addSubItem(childItemFactory!!.getNewChildItem(childViewHolderFactory, coreSearchResult as R))
            }
        }

        /**
         * Only the search's identity counts, not the type arguments, so two parent items for the
         * same search are equal whatever factories they hold.
         */
        override fun equals(other: Any?): Boolean = other is ParentItem<*, *, *, *, *, *, *, *> && other.coreSearch === coreSearch

        override fun hashCode(): Int = System.identityHashCode(coreSearch)

        /**
         * The resource class is named in full because the type parameter R shadows it inside this
         * class.
         */
        override fun getLayoutRes(): Int = com.renvinia.R.layout.search_parentresult

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): PVH = viewHolderFactory!!.getNewViewHolder(view, adapter)

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: PVH, position: Int, payloads: List<Any?>) {
            holder!!.bind(coreSearch)
            holder.updateExist(coreSearch)
        }
    }

    abstract class ChildItemViewHolder<R>(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        /**
         * Set on each bind from the item, so it is null before the first bind and then names the
         * fragment the item was given.
         */
        protected var mCoreSearchFragment: CoreSearchFragment<*>? = null

        open fun bind(coreSearchResult: R, coreSearchFragment: CoreSearchFragment<*>?) {
            mCoreSearchFragment = coreSearchFragment
        }

        abstract fun updateExist(coreSearchResult: R)
    }

    open class ChildItem<R, VH : ChildItemViewHolder<R>?, F : ViewHolderFactory<VH>?>(coreSearchResult: R, viewHolderFactory: F, private val coreSearchFragment: CoreSearchFragment<*>?) :
        CoreItem<VH, F>(coreSearchResult, viewHolderFactory) {
        /**
         * Fully qualified for the same reason as in ParentItem: the type parameter R hides the
         * resource class here.
         */
        override fun getLayoutRes(): Int = com.renvinia.R.layout.search_childresult

        @Suppress("UNCHECKED_CAST")
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int, payloads: List<Any?>) {
            // The fragment held by the item is handed to the holder on every bind, along with the
            // result.
            holder!!.bind(coreObject as R, coreSearchFragment)
            holder.updateExist(coreObject)
        }
    }
}
