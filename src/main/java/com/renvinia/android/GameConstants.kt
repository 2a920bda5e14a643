/*
 * Holds the core data revision number as a compile-time constant.
 */
package com.renvinia.android

class GameConstants {
    companion object {
        const val CORE_DATA_REVISION = 5
    }
}
