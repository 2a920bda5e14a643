/*
 * Game-specific update settings that pass both values unchanged to the parent constructor.
 */
package com.renvinia.android.search

import com.renvinia.android.entity.Collectible

class CoreUpdateSettingsGames(updateFromCoreType: Collectible.UpdateFromCoreType, updateOnSync: Boolean) : CoreUpdateSettings(updateFromCoreType, updateOnSync)
