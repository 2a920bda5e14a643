/*
 * Read-only holder for one value update run: the per-game results, the collection totals before
 * and after, and the date, as built by GameValueUpdateResult.importFromXml.
 */
package com.renvinia.android.util

import java.math.BigDecimal
import java.util.Date

class GameUpdateResultSet(gameValueUpdateResults: List<GameValueUpdateResult>, collectionValueOld: BigDecimal, collectionValueNew: BigDecimal, date: Date) {
    val gameValueUpdateResults : List<GameValueUpdateResult> = gameValueUpdateResults
    val collectionValueOld : BigDecimal = collectionValueOld
    val collectionValueNew : BigDecimal = collectionValueNew
    val date : Date = date
}
