/*
 * Callbacks from a GameValuesUpdater run: start, progress with a title, and end with its Result
 * and the per-game value results.
 */
package com.renvinia.android.util

import com.renvinia.android.Result

interface GameValuesUpdaterListener {
    fun gameValuesUpdaterDidStart(updater: GameValuesUpdater)
    fun gameValuesUpdaterProgress(updater: GameValuesUpdater, progress: Int, title: String)
    fun gameValuesUpdaterDidEnd(updater: GameValuesUpdater, result: Result, gameValueUpdateResults: List<GameValueUpdateResult>)
}
