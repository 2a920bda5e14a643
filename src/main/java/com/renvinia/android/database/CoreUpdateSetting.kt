package com.renvinia.android.database

import com.renvinia.android.entity.Collectible

/**
 * How a field that the user may have filled is treated when Core data is applied. Stored in the
 * preferences by id.
 */
enum class CoreUpdateSetting(val id: Int, val displayName: String) {
    REPLACE(0, "Replace with Core data"),
    FILL_EMPTY(1, "Only fill when empty");

    companion object {
        val default: CoreUpdateSetting = REPLACE

        /**
         * Unknown ids give the default.
         */
        fun settingForId(id: Int): CoreUpdateSetting {
            return values().find { it.id == id } ?: default
        }

        /**
         * Adding from Core always takes the Core value; other updates follow the setting.
         */
        @JvmStatic
        fun shouldUpdate(type: Collectible.UpdateFromCoreType, setting: CoreUpdateSetting, isEmpty: Boolean): Boolean {
            if (type == Collectible.UpdateFromCoreType.ADD_FROM_CORE) {
                return true
            }
            return when (setting) {
                REPLACE -> true
                FILL_EMPTY -> isEmpty
            }
        }

        @JvmStatic
        fun shouldUpdate(type: Collectible.UpdateFromCoreType, setting: CoreUpdateSetting, currentValue: String?): Boolean {
            return shouldUpdate(type, setting, currentValue.isNullOrEmpty())
        }
    }
}
