/*
 * Configures the shared import flow for games. It supplies the parser config for looked-up items,
 * the games database-deletion work fragment class, and the collectible parser config. Each
 * property getter builds a fresh object whenever the superclass reads it.
 */
package com.renvinia.android.activity

import com.renvinia.android.CLZApplicationGames
import com.renvinia.android.CollectibleParserConfigGames
import com.renvinia.android.LookUpItemParserConfigGames
import com.renvinia.android.entity.Game
import com.renvinia.android.fragment.DeleteDatabaseWorkFragment
import com.renvinia.android.fragment.ImportFragment
import com.renvinia.android.maintenance.DeleteDatabaseWorkFragmentGames
import com.renvinia.android.roboguice.CollectibleParserConfigInterface
import com.renvinia.android.roboguice.LookUpItemParserConfigInterface

class ImportFragmentGames : ImportFragment() {

  override val lookUpItemParserConfigInterface: LookUpItemParserConfigInterface
    get() = LookUpItemParserConfigGames()

  override val deleteDatabaseWorkFragmentClass: Class<out DeleteDatabaseWorkFragment>
    get() = DeleteDatabaseWorkFragmentGames::class.java

  override val collectibleConfigProvider: CollectibleParserConfigInterface
    get() = CollectibleParserConfigGames<Game>(CLZApplicationGames.getInstance().database)
}
