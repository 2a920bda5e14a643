/*
 * The barcode tabs below work with their search queue through this contract. They attach the queue
 * by its fragment and register themselves as its listeners. They push queued searches in, either
 * the whole list or appended, and ask it to redraw everything or one search's row.
 */
package com.renvinia.android.add

import androidx.fragment.app.Fragment
import com.renvinia.android.CoreSearch
import com.renvinia.android.view.ResizableController

/** The queue of barcode searches shown by a barcode add tab. */
interface AddAutoBarcodeQueueInterface {
    val fragment: Fragment
    val onboardingViewAddable: OnboardingViewAddable
    val resizableController: ResizableController?

    fun setListener(listener: CoreSearchFragment.CoreSearchFragmentListener)
    fun setCoreFragmentListener(listener: CoreFragment.CoreFragmentListener)
    fun setCoreItemsLol(coreSearches: MutableList<out CoreSearch>)
    fun addCoreItemsAndScrollDownLol(coreSearches: MutableList<out CoreSearch>)
    fun reloadList()
    fun reloadCellForSearch(coreSearch: CoreSearch)
    fun isInActionMode(): Boolean
    fun setSelectionMode(value: Int)
    fun stopActionMode()
}
