package com.renvinia.android.coreupdatesettings

import com.renvinia.android.database.CoreUpdateSetting

/**
 * One field of the Core update settings: its title and how its stored value is read and written.
 */
class Setting(val title: String, val getter: () -> CoreUpdateSetting, val setter: (CoreUpdateSetting) -> Unit)
