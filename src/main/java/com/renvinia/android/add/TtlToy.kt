/*
 * Holds one toy's parsed fields and a selection flag, with a normalized title and an id string
 * computed once on first use. parseUpcs reads the upc children under a toy's upcs element into a
 * list, skipping empty entries, and leaves the navigator back on the toy element for the caller's
 * next reads.
 */
package com.renvinia.android.add

import com.renvinia.CLZStringUtils
import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark
import java.math.BigDecimal

/**
 * isSelected is a constructor property of a data class, so toggling it changes equals and
 * hashCode.
 */
data class TtlToy(
    val id: Int,
    val title: String,
    val barcodes: List<String>,

    val coverMedium2x: String?,

    val nfcId: String?,
    val price: BigDecimal,

    val subType: String,

    val series: String,

    var type: TtlType,

    var isSelected: Boolean = false,
) {
    val normalizedTitleForSearching: String by lazy {
        CLZStringUtils.normalizeForSearchingNotNull(title)
    }

    val idString: String by lazy {
        id.toString()
    }

    companion object {
        fun parseUpcs(toyBookMark: BookMark): List<String> {
            val upcs = mutableListOf<String>()
            toyBookMark.nav.let { nav ->
                if (VTDHelp.toFC(nav, "upcs")) {
                    if (VTDHelp.toFC(nav, "upc")) {
                        do {
                            // Null or empty text is skipped; repeated codes are kept.
                            VTDHelp.text(nav)?.let { codeText ->
                                if (codeText.isNotEmpty()) {
                                    upcs.add(codeText.toString())
                                }
                            }
                        } while (VTDHelp.toNextSibling(nav))
                    }
                }
                // Runs even when there is no upcs element, so the cursor always ends back on the
                // toy.
                toyBookMark.setCursorPosition()
            }

            return upcs
        }
    }
}
