/*
 * Makes the shared cloud sync fragment use the games sync service class and pads its bottom bar
 * for the system bars. Only the bottom edge changes, and the fix is applied once the view exists.
 */
package com.renvinia.android.activity

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.renvinia.android.fragment.CloudSyncFragment
import com.renvinia.android.service.CloudSyncServiceGames
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.javamobile.android.games.R

class CloudSyncFragmentGames : CloudSyncFragment() {

  /**
   * The superclass receives this as a `Class` object, not as an instance.
   */
  override val cloudSyncServiceClass: Class<CloudSyncServiceGames>
    get() = CloudSyncServiceGames::class.java

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Apply navigation bar inset padding
    val bottomBar = view.findViewById<View>(R.id.bottomBar)
    bottomBar.doOnApplyWindowInsetsPadding { v, insets, padding ->
      val navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
      // The bottom padding is the helper's `padding.bottom` plus the bottom inset: 0 and 48 give
      // 48.
      v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, padding.bottom + navigationBarInsets.bottom)
    }
  }
}
