/*
 * Game search-result detail fragment with a US/EU segmented control. It handles the front and back
 * cover links the same way as the games detail fragment. The control is found in onViewCreated,
 * starts at prefs.addByPlatformLastRegion, and reports each selection as a region to the optional
 * listener. Its visibility follows hideUsEuSegmentedControl. The flag is applied after view
 * creation and after every setCoreSearchResult. Changing the flag alone does nothing until
 * updateUsEuSegmentedControlVisibility is called.
 */
package com.renvinia.android.fragment

import android.os.Bundle
import android.view.View
import com.renvinia.android.CoreRegion
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.add.configureUsEuSegmentedControl
import com.renvinia.android.view.SegmentedControl
import com.renvinia.javamobile.android.games.R
import com.google.inject.Inject

class AddAutoDetailFragmentRegionPickerGames : AddAutoDetailFragment<CoreSearchResultGames>() {
    /**
     * Filled by Guice injection; it must be set before onViewCreated reads it.
     */
    @Inject private lateinit var prefs: GamePrefs
    var hideUsEuSegmentedControl: Boolean = false
    /**
     * Stays null until onViewCreated finds the control in the layout.
     */
    private var usEuSegmentedControl: SegmentedControl? = null

    /**
     * When no listener is set, region changes are dropped.
     */
    var addAutoDetailFragmentRegionPickerGamesListener: AddAutoDetailFragmentRegionPickerGamesListener? = null

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_addauto_bytitle_details
    }

    override fun handleLinkUrl(url: String): Boolean {
        if (super.handleLinkUrl(url)) return true

        val imageUrl = if (url.contains("://front.html")) {
            getCoreSearchResult().getFrontCoverUrl()
        } else if (url.contains("://back.html")) {
            getCoreSearchResult().getBackCoverUrl()
        } else {
            // Returns false for any other URL, so the caller keeps handling it.
            return false
        }

        showImageFullScreen(imageUrl)
        return true
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        usEuSegmentedControl = view.findViewById<SegmentedControl>(R.id.segmentedControl)
        configureUsEuSegmentedControl(
            usEuSegmentedControl!!,
            prefs.addByPlatformLastRegion
        ) { segmentedControl, selectedIndex ->
            val region = if (selectedIndex == 0) CoreRegion.US else CoreRegion.EU
            addAutoDetailFragmentRegionPickerGamesListener?.onUsEuSegmentedControlChanged(
                this,
                region
            )
        }

        // Applies the hide flag now that the control exists.
        updateUsEuSegmentedControlVisibility()
    }


    override fun setCoreSearchResult(games: CoreSearchResultGames) {
        super.setCoreSearchResult(games)

        // A result can arrive before the view is created; in that case the update returns early,
        // and onViewCreated applies the flag later.
        updateUsEuSegmentedControlVisibility()
    }

    /**
     * Returns without effect while the control has not been found. This makes it safe to call at
     * any point in the lifecycle.
     */
    fun updateUsEuSegmentedControlVisibility() {
        if (hideUsEuSegmentedControl) {
            if (usEuSegmentedControl == null) return
            usEuSegmentedControl!!.visibility = View.GONE
        } else {
            if (usEuSegmentedControl == null) return
            usEuSegmentedControl!!.visibility = View.VISIBLE
        }
    }
}
