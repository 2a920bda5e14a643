/*
 * Gives the shared preference activity its games preference fragment, building a new fragment on
 * each read.
 */
package com.renvinia.android.activity

import com.renvinia.android.fragment.CLZPreferenceFragment
import com.renvinia.android.fragment.CLZPreferenceFragmentGames

class CLZPreferenceActivityGames : CLZPreferenceActivity() {
  override val newPreferenceFragment: CLZPreferenceFragment
    get() = CLZPreferenceFragmentGames()
}
