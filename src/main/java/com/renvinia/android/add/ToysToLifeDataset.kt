/*
 * Fetches the toys-to-life list from the server and turns its XML reply into a dataset grouped by
 * type, subtype and series. getToysToLifeDataset builds a search from the base parameters and the
 * preferred currency code, runs it on the IO dispatcher, and maps an error or empty reply to
 * NetworkResult.Error. Otherwise parseXml walks type, subtype and toy elements with a VTD
 * navigator, builds TtlToy objects and groups them into TtlSeries for each type. The series lists
 * are written onto the shared TtlType.ORDERED_TYPES objects, so the returned dataset wraps those
 * same objects, and findToysForBarcode searches across them.
 */
package com.renvinia.android.add

import android.content.Context
import com.renvinia.android.CoreSearch
import com.renvinia.android.GamePrefs
import com.renvinia.android.NetworkResult
import com.renvinia.android.iap.IapHelperGames
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersTtlList
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.VTDHelpKt
import com.ximpleware.BookMark
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

data class ToysToLifeDataset(val types: List<TtlType>) {
    /**
     * Collects every toy whose barcode list holds an equal string, type by type in list order; a
     * type with null allToys adds nothing, and a toy matched under two types appears twice.
     */
    fun findToysForBarcode(barcode: String): List<TtlToy> {
        val toys = mutableListOf<TtlToy>()
        for (type in types) {
            val matchingToys = type.allToys?.filter {
                it.barcodes.contains(barcode)
            } ?: run {
                emptyList()
            }

            toys.addAll(matchingToys)
        }
        return toys
    }

    companion object {
        /**
         * Both the request and the parse run inside withContext(Dispatchers.IO), so the caller
         * only suspends while they run.
         */
        suspend fun getToysToLifeDataset(
            context: Context,
            iapHelper: IapHelperGames,
            prefs: GamePrefs
        ): NetworkResult<ToysToLifeDataset> = withContext(Dispatchers.IO) {
            val search = CoreSearchParametersTtlList(
                CoreSearchParametersBase(context, iapHelper, prefs),
                prefs.currentClzCurrency.currencyCode
            )

            val searchURLString = search.searchUrlString
            val searchXMLString = search.xmlQueryString
            val parser = CoreSearch.CoreSearchResponseParser()

            val response = QueryExecutor.mangledQuery(
                context,
                "game",
                prefs,
                searchURLString,
                searchXMLString,
                parser
            )

            // The raw XML text of the reply, which may be null.
            val xml = response.result

            // The error flag is checked first, so an error response is reported as-is even if it
            // has a body; a non-error reply with null or empty text becomes the fixed "No data
            // received" error.
            when {
                response.isError -> NetworkResult.Error(response)
                xml.isNullOrEmpty() -> NetworkResult.Error("No data received")
                else -> {
                    val dataset = parseXml(xml)
                    NetworkResult.Success(dataset)
                }
            }
        }

        /**
         * Returns a dataset over TtlType.ORDERED_TYPES whenever a root navigator is obtained, even
         * if no type element is found; only when no root can be made is the dataset empty.
         */
        private fun parseXml(xml: String): ToysToLifeDataset {
            VTDHelp.rootBookmarkForXMLString(xml)?.nav?.let { nav ->
                if (VTDHelp.toFC(nav, "type")) {
                    do {
                        // Each level saves a bookmark before descending, and the matching
                        // setCursorPosition at the end of the loop body puts the cursor back on
                        // this element, so toNextSibling steps to the next type rather than from
                        // inside a child.
                        val bookMark = BookMark(nav)
                        val id = VTDHelp.attributeIntForNameAtCurrentPosition(nav, "id")
                        // A type id matching none of ORDERED_TYPES leaves type null, so its
                        // subtypes are never read and no series is assigned.
                        val type = TtlType.ORDERED_TYPES.firstOrNull {
                            it.id == id
                        }

                        val allToys = mutableListOf<TtlToy>()

                        if (type != null && VTDHelp.toFC(nav, "subtype")) {
                            do {
                                val bookMark = BookMark(nav)

                                // A subtype without a name attribute gives its toys an empty
                                // subType.
                                val subType = VTDHelp.attributeForNameAtCurrentPosition(nav, "name") ?: ""

                                if (VTDHelp.toFC(nav, "toy")) {
                                    do {
                                        val bookMark = BookMark(nav)

                                        val id = VTDHelp.intForTag(nav, "id")
                                        val title = VTDHelp.textForTag(nav, "title") ?: ""
                                        // parseUpcs restores the cursor to the toy element, so the
                                        // tag reads that follow still start from the toy.
                                        val barcodes = TtlToy.parseUpcs(bookMark)
                                        val coverMedium2x = VTDHelp.textForTag(nav, "covermedium2x")
                                        val nfcId = VTDHelp.textForTag(nav, "toynfcid")
                                        // A missing price becomes zero and a missing series
                                        // "Unknown Series"; a missing cover or NFC id stays null.
                                        val price = VTDHelpKt.getBigDecimalForPath(nav, "price") ?: BigDecimal.ZERO
                                        val series = VTDHelp.textForTag(nav, "series") ?: "Unknown Series"

                                        allToys.add(
                                            TtlToy(
                                                id,
                                                title,
                                                barcodes,
                                                coverMedium2x, nfcId,
                                                price,
                                                subType, series,
                                                type,
                                            )
                                        )
                                        bookMark.setCursorPosition()
                                    } while (VTDHelp.toNextSibling(nav))
                                }

                                bookMark.setCursorPosition()
                            } while (VTDHelp.toNextSibling(nav))
                        }

                        val allAddedToys = allToys.toList()

                        // Groups toys by series name in first-seen order, since mutableMapOf keeps
                        // insertion order; e.g. toys in series A, B, A give [A with 2 toys, B with
                        // 1].
                        val allSeries = mutableMapOf<String, TtlSeries>()
                        allAddedToys.forEach { allToy ->
                            var series = allSeries[allToy.series]
                            if (series == null) {
                                series = TtlSeries(allToy.series)
                                allSeries[allToy.series] = series
                            }

                            series.addToy(allToy)
                        }

                        val allSeriesList = allSeries.values.toList()
                        // Replaces the series of the matched shared type on every call; a type
                        // absent from this reply keeps the series set by an earlier call.
                        type?.series = allSeriesList

                        bookMark.setCursorPosition()
                    } while (VTDHelp.toNextSibling(nav))
                }

                return ToysToLifeDataset(TtlType.ORDERED_TYPES)
            }

            return ToysToLifeDataset(emptyList())
        }
    }
}
