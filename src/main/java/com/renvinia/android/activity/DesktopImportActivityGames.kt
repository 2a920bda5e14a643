/*
 * Gives the shared desktop import activity a new games import fragment on each read.
 */
package com.renvinia.android.activity

import com.renvinia.android.fragment.ImportFragment

class DesktopImportActivityGames : DesktopImportActivity() {
  override val newImportFragment : ImportFragment
    get() = ImportFragmentGames()
}
