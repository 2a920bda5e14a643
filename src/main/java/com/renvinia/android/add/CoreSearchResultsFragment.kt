package com.renvinia.android.add

import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.renvinia.R
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.enums.CollectionStatus
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A list of Core search results: tapping a result or the "can't find" row is reported to the
 * listener, and the checked results can be added from the bottom bar.
 */
abstract class CoreSearchResultsFragment<T : CoreSearchResult> : CoreFragment<T>() {

    interface CoreSearchResultsFragmentListener {
        fun shouldShowLoadingScreen(fragment: CoreSearchResultsFragment<*>)
        fun shouldHideLoadingScreen(fragment: CoreSearchResultsFragment<*>)
        fun shouldShowFullCover(fragment: CoreSearchResultsFragment<*>, url: String, from: View)
        fun didChangeSelection(fragment: CoreSearchResultsFragment<*>)
        fun didSelectCantFind(fragment: CoreSearchResultsFragment<*>)
        fun didSelectSearchResult(fragment: CoreSearchResultsFragment<*>, searchResult: CoreSearchResult)
    }

    private var mListener: CoreSearchResultsFragmentListener? = null
    val listener: CoreSearchResultsFragmentListener?
        get() = mListener

    protected abstract fun getNewCantFindItem(): CantFindItem<*>

    override fun getLayoutID(): Int = R.layout.fragment_core_add_by_title

    fun setListener(listener: CoreSearchResultsFragmentListener) {
        mListener = listener
    }

    override fun getCheckedCoreSearchResults(): List<CoreSearchResult> = coreItems.filter { it.isSelected }

    /**
     * The colour of the status of the copies already in the collection, or the fallback colour.
     */
    fun parentColorForExistStatus(collectionStatus: CollectionStatus?, @ColorInt fallbackColor: Int): Int {
        return if (collectionStatus == null) fallbackColor else ContextCompat.getColor(requireContext(), collectionStatus.listBarColorId)
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        when (val item = flexibleAdapter.getItem(position)) {
            is CoreSearchResultsFragment<*>.CantFindItem<*> -> mListener?.didSelectCantFind(this)
            is CoreSearchResultsFragment<*>.SingleItem<*, *> -> mListener?.didSelectSearchResult(this, item.coreItem)
        }
        return false
    }

    open inner class SingleItem<I : CoreSearchResult, VH : SingleViewHolder<I>>(private val viewHolderFactory: ViewHolderFactory<VH>, val coreItem: I) : AbstractFlexibleItem<VH>() {
        override fun equals(other: Any?): Boolean = other is CoreSearchResultsFragment<*>.SingleItem<*, *> && other.coreItem === coreItem

        override fun hashCode(): Int = System.identityHashCode(coreItem)

        override fun getLayoutRes(): Int = R.layout.searchresult_single

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): VH = viewHolderFactory.getNewViewHolder(view, adapter)

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int, payloads: List<Any?>) {
            holder.bind(coreItem)
            holder.updateExists(coreItem)
        }
    }

    abstract inner class SingleViewHolder<I : CoreSearchResult>(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        open fun bind(coreItem: I) {
        }

        abstract fun updateExists(coreItem: I)
    }

    /**
     * The row that offers to add by hand what the results don't hold.
     */
    open inner class CantFindItem<VH : CantFindViewHolder>(private val viewHolderFactory: ViewHolderFactory<VH>) : AbstractFlexibleItem<VH>() {
        override fun equals(other: Any?): Boolean = other is CoreSearchResultsFragment<*>.CantFindItem<*>

        override fun hashCode(): Int = javaClass.hashCode()

        override fun getLayoutRes(): Int = R.layout.searchresult_cantfind

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): VH = viewHolderFactory.getNewViewHolder(view, adapter)

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: VH, position: Int, payloads: List<Any?>) {
            holder.bind()
        }
    }

    open inner class CantFindViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        open fun bind() {
        }
    }
}
