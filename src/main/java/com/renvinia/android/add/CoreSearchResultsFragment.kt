/*
 * Shows Core search results in a FlexibleAdapter list, made of plain rows, parent rows that expand
 * to one child per sub result, and a can't-find row supplied by the subclass. A tap on a row goes
 * through onItemClick, which reports the tapped result or the can't-find choice to the listener.
 * Parent rows expand only through their expand button. Checked results are the items whose
 * isSelected flag is set, and row items compare by the identity of their result so reloads keep
 * rows.
 */
package com.renvinia.android.add

import android.view.View
import android.widget.ImageButton
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.renvinia.R
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.enums.CollectionStatus
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractExpandableItem
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A list of Core search results: tapping a result or the "can't find" row is reported to the
 * listener, and the checked results can be added from the bottom bar.
 */
abstract class CoreSearchResultsFragment<T : CoreSearchResult> : CoreFragment<T>() {

    /**
     * Callbacks to the host, which handles loading screens, selection changes and what a tapped
     * row leads to.
     */
    interface CoreSearchResultsFragmentListener {
        fun shouldShowLoadingScreen(fragment: CoreSearchResultsFragment<*>)
        fun shouldHideLoadingScreen(fragment: CoreSearchResultsFragment<*>)
        fun shouldShowFullCover(fragment: CoreSearchResultsFragment<*>, url: String, from: View)
        fun didChangeSelection(fragment: CoreSearchResultsFragment<*>)
        fun didSelectCantFind(fragment: CoreSearchResultsFragment<*>)
        fun didSelectSearchResult(fragment: CoreSearchResultsFragment<*>, searchResult: CoreSearchResult)
    }

    /**
     * Null until setListener is called; the row-tap callbacks use ?. and are skipped while it is
     * null.
     */
    private var mListener: CoreSearchResultsFragmentListener? = null
    val listener: CoreSearchResultsFragmentListener?
        get() = mListener

    /**
     * Each subclass supplies its own can't-find row, built with its own holder factory.
     */
    protected abstract fun getNewCantFindItem(): CantFindItem<*>

    override fun getLayoutID(): Int = R.layout.fragment_core_add_by_title

    fun setListener(listener: CoreSearchResultsFragmentListener) {
        mListener = listener
    }

    /**
     * Unlike the queue fragment, the checked state is read from each result's own isSelected flag,
     * keeping the list's order.
     */
    override fun getCheckedCoreSearchResults(): List<CoreSearchResult> = coreItems.filter { it.isSelected }

    /**
     * The colour of the status of the copies already in the collection, or the fallback colour.
     */
    fun parentColorForExistStatus(collectionStatus: CollectionStatus?, @ColorInt fallbackColor: Int): Int {
        // A null status means no copy exists yet, so the caller's colour is used; otherwise the
        // status's bar colour resource is resolved against this fragment's context, which must be
        // attached.
        return if (collectionStatus == null) fallbackColor else ContextCompat.getColor(requireContext(), collectionStatus.listBarColorId)
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // The item kind decides the callback: the can't-find row reports didSelectCantFind, and
        // each result row, parent or child, reports its own result.
        when (val item = flexibleAdapter.getItem(position)) {
            is CoreSearchResultsFragment<*>.CantFindItem<*> -> mListener?.didSelectCantFind(this)
            is CoreSearchResultsFragment<*>.SingleItem<*, *> -> mListener?.didSelectSearchResult(this, item.coreItem)
            is CoreSearchResultsFragment<*>.ParentItem<*, *, *, *, *, *> -> mListener?.didSelectSearchResult(this, item.coreItem)
            is CoreSearchResultsFragment<*>.ChildItem<*, *, *> -> mListener?.didSelectSearchResult(this, item.coreItem)
        }
        // Returning false tells the adapter not to activate the tapped row.
        return false
    }

    open inner class SingleItem<I : CoreSearchResult, VH : SingleViewHolder<I>>(private val viewHolderFactory: ViewHolderFactory<VH>, val coreItem: I) : AbstractFlexibleItem<VH>() {
        /**
         * Equal only for the very same result object (===), matching the identity hash below.
         */
        override fun equals(other: Any?): Boolean = other is CoreSearchResultsFragment<*>.SingleItem<*, *> && other.coreItem === coreItem

        override fun hashCode(): Int = System.identityHashCode(coreItem)

        override fun getLayoutRes(): Int = R.layout.searchresult_single

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): VH = viewHolderFactory.getNewViewHolder(view, adapter)

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int, payloads: List<Any?>) {
            holder.bind(coreItem)
            holder.updateExists(coreItem)
        }
    }

    /**
     * bind does nothing by default; updateExists is called right after it on each bind.
     */
    abstract inner class SingleViewHolder<I : CoreSearchResult>(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        open fun bind(coreItem: I) {
        }

        abstract fun updateExists(coreItem: I)
    }

    /**
     * A result with editions: its rows of [ChildItem]s, one per sub result, show below it while it
     * is expanded.
     */
    open inner class ParentItem<I : CoreSearchResult, PVH : ParentViewHolder<I>, CVH : ChildViewHolder<I>, CI : ChildItem<I, CVH, CVHF>, CVHF : ViewHolderFactory<CVH>, CIF : ChildItemFactory<I, CVH, CVHF, CI>>(
        private val viewHolderFactory: ViewHolderFactory<PVH>, childItemFactory: CIF, childViewHolderFactory: CVHF, val coreItem: I
    ) : AbstractExpandableItem<PVH, CI>() {
        init {
            // Children are made once here from the sub results in order, each cast unchecked to I.
            for (subResult in coreItem.subResults) {
                @Suppress("UNCHECKED_CAST")
                addSubItem(childItemFactory.getNewChildItem(childViewHolderFactory, subResult as I))
            }
        }

        /**
         * Only the parent's result identity counts, whatever factories the items hold.
         */
        override fun equals(other: Any?): Boolean = other is CoreSearchResultsFragment<*>.ParentItem<*, *, *, *, *, *> && other.coreItem === coreItem

        override fun hashCode(): Int = System.identityHashCode(coreItem)

        override fun getLayoutRes(): Int = R.layout.searchresult_parent

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): PVH = viewHolderFactory.getNewViewHolder(view, adapter)

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: PVH, position: Int, payloads: List<Any?>) {
            holder.bind(coreItem)
            holder.updateExists(coreItem)
        }
    }

    /**
     * The row of a parent result; its expand button, not a tap on the row, shows the sub results.
     */
    abstract inner class ParentViewHolder<I : CoreSearchResult>(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter) {
        open fun bind(coreItem: I) {
        }

        abstract fun updateExists(coreItem: I)

        /**
         * Returning false stops a tap on the row from expanding it, so the tap reaches onItemClick
         * as a selection instead.
         */
        override fun isViewExpandableOnClick(): Boolean = false

        fun setExpandButtonClickListener(expandButton: ImageButton) {
            expandButton.setOnClickListener {
                // After toggleExpansion the adapter reports the new state, so the image matches
                // what is now shown.
                toggleExpansion()
                updateExpandButtonImage(expandButton, mAdapter.isExpanded(flexibleAdapterPosition))
            }
        }

        /** The button points down while collapsed and up while expanded. */
        fun updateExpandButtonImage(expandButton: ImageButton, expanded: Boolean) {
            expandButton.rotation = if (expanded) 180f else 0f
        }
    }

    /**
     * One child row per sub result; a tap on it reports that sub result, not its parent.
     */
    open inner class ChildItem<I : CoreSearchResult, CVH : ChildViewHolder<I>, CVHF : ViewHolderFactory<CVH>>(private val childViewHolderFactory: CVHF, val coreItem: I) : AbstractFlexibleItem<CVH>() {
        override fun equals(other: Any?): Boolean = other is CoreSearchResultsFragment<*>.ChildItem<*, *, *> && other.coreItem === coreItem

        override fun hashCode(): Int = System.identityHashCode(coreItem)

        override fun getLayoutRes(): Int = R.layout.searchresult_child

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): CVH = childViewHolderFactory.getNewViewHolder(view, adapter)

        /** The last sub result of its parent (or one shown without its parent) ends the branch. */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: CVH, position: Int, payloads: List<Any?>) {
            // Null when the adapter finds no expandable parent holding this item.
            val siblings = adapter.getExpandableOf(this)?.subItems
            // For a parent with 3 sub results, the first two rows get false and the third true.
            holder.bind(coreItem, siblings == null || siblings.lastOrNull() === this)
            holder.updateExists(coreItem)
        }
    }

    abstract inner class ChildViewHolder<I : CoreSearchResult>(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        open fun bind(coreItem: I, isLast: Boolean) {
        }

        abstract fun updateExists(coreItem: I)
    }

    /**
     * The row that offers to add by hand what the results don't hold.
     */
    open inner class CantFindItem<VH : CantFindViewHolder>(private val viewHolderFactory: ViewHolderFactory<VH>) : AbstractFlexibleItem<VH>() {
        /**
         * Every can't-find item equals every other, so the list treats the row as the same one
         * across reloads.
         */
        override fun equals(other: Any?): Boolean = other is CoreSearchResultsFragment<*>.CantFindItem<*>

        /**
         * The hash comes from the class alone, so all instances of one class share it, in line
         * with equals treating them alike.
         */
        override fun hashCode(): Int = javaClass.hashCode()

        override fun getLayoutRes(): Int = R.layout.searchresult_cantfind

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): VH = viewHolderFactory.getNewViewHolder(view, adapter)

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int, payloads: List<Any?>) {
            // The row shows no result, so bind takes no data.
            holder.bind()
        }
    }

    open inner class CantFindViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        open fun bind() {
        }
    }
}
