/*
 * Shows game search results as a checkable list with one row per result, and keeps the checked
 * state in an outside selection listener rather than in the rows. Each SingleViewHolderGame reads
 * the listener on bind to restore its check box. On a toggle it writes back through the listener
 * and then refreshes the fragment's bottom bar; getCheckedCoreSearchResults also reads from the
 * listener. Window insets pad both the list and the bottom toolbar so their content sits above the
 * system bars.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.javamobile.android.games.R

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem

import androidx.recyclerview.widget.RecyclerView

class CoreSearchResultsByPlatformFragment : CoreSearchResultsFragment<CoreSearchResultGames>() {

    /**
     * Holds the selection for every row. When it is null, each row binds unchecked, toggles are
     * not recorded, and getCheckedCoreSearchResults returns an empty list.
     */
    var selectionListener: CoreSearchResultsByPlatformFragmentListener? = null

    /**
     * Every item this fragment creates reuses the same factory instance of its kind.
     */
    private val cantFindViewHolderFactoryGames = CantFindViewHolderFactoryGames()
    private val singleViewHolderFactoryGames = SingleViewHolderFactoryGames()

    override fun getLayoutID(): Int {
        return R.layout.fragment_core_add_by_platform
    }

    override fun getNewCantFindItem(): CoreSearchResultsFragment<CoreSearchResultGames>.CantFindItem<*> {
        return CantFindItemGames(cantFindViewHolderFactoryGames)
    }

    /**
     * Copies the listener's Collection into a new list, so callers always get a List, even when
     * the listener is null.
     */
    override fun getCheckedCoreSearchResults(): List<CoreSearchResult> {
        val checked = mutableListOf<CoreSearchResult>()
        val results = selectionListener?.getSelectedCoreSearchResults() ?: emptyList()
        checked.addAll(results)
        return checked
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bottom padding is added below, so clipping is turned off to let rows scroll through the
        // padded strip instead of being cut off at it.
        recyclerView.clipToPadding = false
        // New bottom padding is the padding passed in plus the bottom system-bar inset, e.g. 8 px
        // plus a 48 px inset gives 56 px.
        recyclerView.doOnApplyWindowInsetsPadding { view, insets, padding ->
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            view.updatePadding(bottom = padding.bottom + bottomInset)
        }
        // Uses the same rule as the list, so the toolbar also clears the bottom system bar.
        mBottomToolbar.doOnApplyWindowInsetsPadding { view, insets, padding ->
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            view.updatePadding(bottom = padding.bottom + bottomInset)
        }
    }

    override fun applyItemDecorations(recyclerView: RecyclerView?) {
        super.applyItemDecorations(recyclerView)
        // Adds a divider on top of the base class's decorations; if recyclerView is null, nothing
        // is added.
        recyclerView?.addItemDecoration(DividerItemDecoration(context, 1, 2))
    }

    /**
     * Maps each result to one SingleItemGame in input order and appends no cant-find row, so an
     * empty input gives an empty list.
     */
    override fun getFlexibleItemsForCoreItems(coreItems: List<CoreSearchResultGames>): List<AbstractFlexibleItem<*>> {
        val items: MutableList<AbstractFlexibleItem<*>> = mutableListOf()
        for (coreItem in coreItems) {
            items.add(SingleItemGame(singleViewHolderFactoryGames, coreItem))
        }
        return items
    }

    /**
     * Supplies only the row layout; binding is done by the holder that the passed factory creates.
     */
    inner class SingleItemGame(singleViewHolderFactory: SingleViewHolderFactoryGames, coreItem: CoreSearchResultGames) :
            CoreSearchResultsFragment<CoreSearchResultGames>.SingleItem<CoreSearchResultGames, SingleViewHolderGame>(singleViewHolderFactory, coreItem) {

        override fun getLayoutRes(): Int {
            return R.layout.add_cell_by_platform
        }
    }

    inner class SingleViewHolderFactoryGames : CoreFragment.ViewHolderFactory<SingleViewHolderGame>() {

        override fun getNewViewHolder(view: View, adapter: FlexibleAdapter<*>): SingleViewHolderGame {
            return SingleViewHolderGame(view, adapter)
        }
    }

    inner class SingleViewHolderGame(view: View, adapter: FlexibleAdapter<*>) :
            CoreSearchResultsFragment<CoreSearchResultGames>.SingleViewHolder<CoreSearchResultGames>(view, adapter) {

        /**
         * The row layout must contain views with these framework ids, or the casts throw when the
         * holder is built.
         */
        val textView: TextView = itemView.findViewById<View>(android.R.id.text1) as TextView
        val checkBox: CheckBox = itemView.findViewById<View>(android.R.id.checkbox) as CheckBox

        override fun bind(coreItem: CoreSearchResultGames) {
            super.bind(coreItem)
            textView.text = coreItem.title

            // Detach the listener so restoring the checked state doesn't report a change
            checkBox.setOnCheckedChangeListener(null)
            // A null listener and an unselected result both bind as unchecked.
            checkBox.isChecked = selectionListener?.isResultSelected(coreItem) == true
            // Every bind attaches a new listener that captures this coreItem, so a recycled holder
            // reports toggles for the result it now shows.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                selectionListener?.onSelectionChanged(coreItem, isChecked)
                // Runs after the change is reported, so the bar's visibility reflects the new
                // selection.
                this@CoreSearchResultsByPlatformFragment.updateBottomBarAndButtonVisibility()
            }
        }

        /**
         * Resolves the theme's primary text colour as the fallback, then lets
         * parentColorForExistStatus choose the title colour from the listener's status; a null
         * listener gives a null status.
         */
        override fun updateExists(coreItem: CoreSearchResultGames) {
            val typedValue = TypedValue()
            this@CoreSearchResultsByPlatformFragment.context!!.theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
            @ColorInt val color = typedValue.data

            val exists = selectionListener?.getExistStatusForClzId(coreItem.id ?: "")
            @ColorInt val newTextColor = parentColorForExistStatus(exists, color)

            textView.setTextColor(newTextColor)
        }
    }

    inner class CantFindViewHolderFactoryGames : CoreFragment.ViewHolderFactory<CantFindViewHolderGames>() {

        override fun getNewViewHolder(view: View, adapter: FlexibleAdapter<*>): CantFindViewHolderGames {
            return CantFindViewHolderGames(view, adapter)
        }
    }

    inner class CantFindViewHolderGames(view: View, adapter: FlexibleAdapter<*>) :
            CoreSearchResultsFragment<CoreSearchResultGames>.CantFindViewHolder(view, adapter)

    inner class CantFindItemGames(cantFindViewHolderFactoryGames: CantFindViewHolderFactoryGames) :
            CoreSearchResultsFragment<CoreSearchResultGames>.CantFindItem<CantFindViewHolderGames>(cantFindViewHolderFactoryGames)

}
