/*
 * Sets up cloud sync for games by naming the games sync fragment class and padding the toolbar for
 * the system bars. The padding callback runs after the superclass has set up the activity.
 */
package com.renvinia.android.activity

import android.os.Bundle
import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.javamobile.android.games.R

class CloudSyncActivityGames : CloudSyncActivity() {

  override val cloudSyncFragmentClass: Class<CloudSyncFragmentGames>
    get() = CloudSyncFragmentGames::class.java

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Apply status bar inset padding
    findViewById<View>(R.id.toolbar).doOnApplyWindowInsetsPadding { v, insets, padding ->
      val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
      // The top padding is the helper's `padding.top` plus the system bar inset: a padding of 8
      // and an inset of 24 give 32. The other three sides keep their current padding.
      v.setPadding(v.paddingLeft, padding.top + systemBarsInsets.top, v.paddingRight, v.paddingBottom)
    }
  }
}
