/*
 * Records how one game's value changed in an update, and converts lists of such records to and
 * from a valueupdatereport XML document. The companion exportToXml writes a meta block, a
 * collectiontotals block and one updateresult element per record, each written by the instance
 * exportToXml; importFromXml reads the same layout back into a GameUpdateResultSet. The totals
 * helpers weight each value by quantity, and comparatorDifferenceDesc puts the largest change
 * first.
 */
package com.renvinia.android.util

import com.renvinia.XMLStringBuilder
import com.renvinia.android.enums.CollectionStatus
import com.ximpleware.BookMark
import java.math.BigDecimal
import java.util.Date

class GameValueUpdateResult(val gameId: Int,
                            val title: String,
                            val platform: String,
                            val completeness: String,
                            val collectionStatus: CollectionStatus,
                            val oldValue: BigDecimal,
                            val newValue: BigDecimal,
                            val quantity: Int) {

    /**
     * Positive when the value rose: old 10.00 and new 12.50 give 2.50, and the reverse gives
     * -2.50. Recomputed on every read.
     */
    val difference: BigDecimal
        get() {
            return newValue.subtract(oldValue)
        }

    /**
     * Appends this record as an updateresult element; the tag names must match those importFromXml
     * reads. Collection status is written as its numeric code.
     */
    fun exportToXml(xml: XMLStringBuilder) {
        val tagName = "updateresult"
        xml.appendOpenTag(tagName)
        xml.appendWithTagName(gameId, "gameid")
        xml.appendWithTagName(title, "title")
        xml.appendWithTagName(platform, "platform")
        xml.appendWithTagName(completeness, "completeness")
        xml.appendWithTagName(collectionStatus.code, "collectionstatus")
        xml.appendWithTagName(oldValue, "oldvalue")
        xml.appendWithTagName(newValue, "newvalue")
        xml.appendWithTagName(quantity, "quantity")
        xml.appendCloseTag(tagName)
    }

    companion object {

        /**
         * Sorts by difference, descending: a gain of 5 comes before 0, which comes before a loss
         * of -3. BigDecimal.compareTo treats 2.0 and 2.00 as equal.
         */
        val comparatorDifferenceDesc : Comparator<GameValueUpdateResult> = Comparator { obj1, obj2 ->
            obj2.difference.compareTo(obj1.difference)
        }

        // ===========
        // = Methods =
        // ===========

        fun exportToXml(gameValueUpdateResults: List<GameValueUpdateResult>, collectionValueOld: BigDecimal, collectionValueNew: BigDecimal): String {
            val xml = XMLStringBuilder()
            xml.appendDeclaration()
            val tagName = "valueupdatereport"
            xml.appendOpenTag(tagName)

            run {
                val metaTagName = "meta"
                xml.appendOpenTag(metaTagName)
                // Format version is fixed at 1, and importFromXml does not read it.
                xml.appendWithTagName(1, "version")
                // Export time in epoch milliseconds; importFromXml turns it back into the result
                // set date.
                xml.appendWithTagName(Date().time, "timestamp")
                xml.appendCloseTag(metaTagName)
            }

            run {
                xml.appendOpenTag("collectiontotals")
                xml.appendWithTagName(collectionValueOld, "old")
                xml.appendWithTagName(collectionValueNew, "new")
                xml.appendCloseTag("collectiontotals")
            }

            run {
                xml.appendOpenTag("updateresults")

                for (gameValueUpdateResult in gameValueUpdateResults) {
                    gameValueUpdateResult.exportToXml(xml)
                }

                xml.appendCloseTag("updateresults")
            }

            xml.appendCloseTag(tagName)
            return xml.toString()
        }

        fun importFromXml(xml: String): GameUpdateResultSet {
            val results = ArrayList<GameValueUpdateResult>()

            // If no navigator comes back, the method returns an empty list, zero totals and the
            // current time.
            val vn = VTDHelp.navigatorInRootForXMLString(xml)

            var updateDate = Date()
            var collectionValueOld = BigDecimal.ZERO
            var collectionValueNew = BigDecimal.ZERO

            if (vn != null) {
                // Bookmarks the root position; each section below moves the cursor into a child,
                // so it is restored before the next lookup.
                val bm = BookMark(vn)

                if (VTDHelp.toFC(vn, "meta")) {
                    val timestamp = VTDHelp.longForTag(vn, "timestamp")
                    updateDate = Date(timestamp)
                }

                // Back to the root, so collectiontotals is searched from the top and not from
                // inside meta.
                bm.setCursorPosition()

                if (VTDHelp.toFC(vn, "collectiontotals")) {
                    collectionValueOld = VTDHelp.decimalValueForTag(vn, "old") ?: BigDecimal.ZERO
                    collectionValueNew = VTDHelp.decimalValueForTag(vn, "new") ?: BigDecimal.ZERO
                }

                bm.setCursorPosition()

                if (VTDHelp.toFC(vn, "updateresults")) {
                    // Walks sibling elements from the first updateresult until toNextSibling
                    // returns false; an updateresults element with no such child leaves the list
                    // empty.
                    if (VTDHelp.toFC(vn, "updateresult")) {
                        do {
                            val gameId = VTDHelp.intForTag(vn, "gameid")
                            // A missing text field gets a placeholder instead of failing; an
                            // unknown status code falls back to IN_COLLECTION, and a missing value
                            // falls back to zero.
                            val title = VTDHelp.textForTag(vn, "title") ?: "No Title"
                            val platform = VTDHelp.textForTag(vn, "platform") ?: ""
                            val completeness = VTDHelp.textForTag(vn, "completeness") ?: ""
                            val collectionStatus = CollectionStatus.getCollectionStatusForCode(VTDHelp.intForTag(vn, "collectionstatus")) ?: CollectionStatus.IN_COLLECTION
                            val gameValueOld = VTDHelp.decimalValueForTag(vn, "oldvalue") ?: BigDecimal.ZERO
                            val gameValueNew = VTDHelp.decimalValueForTag(vn, "newvalue") ?: BigDecimal.ZERO
                            val quantity = VTDHelp.intForTag(vn, "quantity")

                            results.add(GameValueUpdateResult(gameId, title, platform, completeness, collectionStatus, gameValueOld, gameValueNew, quantity))
                        } while (VTDHelp.toNextSibling(vn))
                    }
                }
            }

            return GameUpdateResultSet(results, collectionValueOld, collectionValueNew, updateDate)
        }

        /**
         * Counts each result quantity times by repeated addition: oldValue 4.50 with quantity 3
         * adds 13.50. A quantity of zero or less adds nothing, since the range 0..quantity-1 is
         * then empty.
         */
        fun getTotalOldValue(results: List<GameValueUpdateResult>): BigDecimal {
            var total = BigDecimal.ZERO

            for (gameValueUpdateResult in results) {
                for (i in 0..gameValueUpdateResult.quantity - 1) {
                    total = total.add(gameValueUpdateResult.oldValue)
                }
            }

            return total
        }

        /**
         * Same quantity weighting as getTotalOldValue, applied to newValue.
         */
        fun getTotalNewValue(results: List<GameValueUpdateResult>): BigDecimal {
            var total = BigDecimal.ZERO

            for (gameValueUpdateResult in results) {
                for (i in 0..gameValueUpdateResult.quantity - 1) {
                    total = total.add(gameValueUpdateResult.newValue)
                }
            }

            return total
        }

        /**
         * Quantity-weighted sum of differences, equal to getTotalNewValue minus getTotalOldValue
         * for the same list: old 4, new 6 and quantity 2 give 4.
         */
        fun getTotalDifference(results: List<GameValueUpdateResult>): BigDecimal {
            var total = BigDecimal.ZERO

            for (gameValueUpdateResult in results) {
                for (i in 0..gameValueUpdateResult.quantity - 1) {
                    total = total.add(gameValueUpdateResult.difference)
                }
            }

            return total
        }
    }
}
