/*
 * Declares the callbacks that let the by-platform results fragment read and change a selection it
 * does not own, and look up a result's collection status by id.
 */
package com.renvinia.android.add

import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.enums.CollectionStatus

interface CoreSearchResultsByPlatformFragmentListener {

    fun isResultSelected(result: CoreSearchResultGames): Boolean
    fun onSelectionChanged(result: CoreSearchResultGames, selected: Boolean)
    fun numberOfSelectedItems(): Int
    fun getSelectedCoreSearchResults(): Collection<CoreSearchResult>
    fun getExistStatusForClzId(clzId: String): CollectionStatus?
}
