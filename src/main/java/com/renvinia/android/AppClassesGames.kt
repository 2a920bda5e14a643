package com.renvinia.android

import com.renvinia.android.activity.MainGame
import com.renvinia.android.activity.PreMaintenanceActivityGames

/**
 * Supplies the games-specific main and pre-maintenance activity classes to the shared AppClasses
 * lookups.
 */
class AppClassesGames : AppClasses() {

  private val activityClass: Class<MainGame> = MainGame::class.java

  private val preMaintenanceActivity: Class<PreMaintenanceActivityGames> =
      PreMaintenanceActivityGames::class.java

  override fun getMainLayoutActivityClass(): Class<MainGame> {
    return activityClass
  }

  override fun getPreMaintenanceActivity(): Class<PreMaintenanceActivityGames> {
    return preMaintenanceActivity
  }
}
