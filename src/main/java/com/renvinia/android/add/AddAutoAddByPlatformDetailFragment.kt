/*
 * Shows an add-by-platform detail page for a game search result with a US/EU toggle. Links go to
 * the base fragment first, and the only link added here is front.html, which opens the front cover
 * full screen. The toggle starts from the region saved in prefs and reports changes to the
 * listener as a region without saving it, so updateSegmentedControl re-reads prefs to bring the
 * control back in sync.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.View

import com.renvinia.android.CoreRegion
import com.renvinia.android.CoreSearchResultGames
import com.renvinia.android.GamePrefs
import com.renvinia.android.database.GameDatabase
import com.renvinia.android.fragment.AddAutoDetailFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.view.SegmentedControl
import com.renvinia.javamobile.android.games.R
import com.google.inject.Inject
import com.google.inject.Injector

class AddAutoAddByPlatformDetailFragment
  : AddAutoDetailFragment<CoreSearchResultGames>() {

  // Receives region changes; while null, toggle changes are dropped.
  var addAutoAddByPlatformDetailFragmentListener: AddAutoAddByPlatformDetailFragmentListener? = null

  @Inject private lateinit var database: GameDatabase
  @Inject private lateinit var iapHelper: IapHelper
  @Inject private lateinit var injector: Injector
  @Inject private lateinit var prefs: GamePrefs

  private lateinit var usEuSegmentedControl: SegmentedControl

  override fun getLayoutResourceId(): Int {
    return R.layout.fragment_addauto_byplatform_details
  }

  override fun handleLinkUrl(url: String): Boolean {
    if (super.handleLinkUrl(url)) return true

    if (url.contains("://front.html")) {
      showImageFullScreen(coreSearchResult.getFrontCoverUrl())
    } else {
      return false
    }

    return true
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    usEuSegmentedControl = view.findViewById(R.id.segmentedControl)
    // Index 0 maps to US and any other index maps to EU.
    configureUsEuSegmentedControl(usEuSegmentedControl, prefs.addByPlatformLastRegion) { _, index ->
      addAutoAddByPlatformDetailFragmentListener?.onUsEuSegmentedControlChanged(this@AddAutoAddByPlatformDetailFragment, if (index == 0) CoreRegion.US else CoreRegion.EU)
      Unit
    }
  }

  fun updateSegmentedControl() {
    // Skips when no view exists, since the control is only assigned in onViewCreated.
    if (view != null) {
      usEuSegmentedControl.setSelectedIndex(if (prefs.addByPlatformLastRegion == CoreRegion.US) 0 else 1)
    }
  }
}
