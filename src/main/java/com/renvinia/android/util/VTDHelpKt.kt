package com.renvinia.android.util

import com.ximpleware.VTDNav
import java.math.BigDecimal

/**
 * Path helpers over VTDHelp: "a/b" names a child a of the current element and its child b. The
 * cursor is left where it was.
 */
class VTDHelpKt {

    companion object {

        /**
         * The text at the path, or [default] when the path or its text is missing.
         */
        @JvmStatic
        fun getStringForPath(nav: VTDNav, path: String, default: String? = null): String? {
            return onPath(nav, path) { VTDHelp.text(nav) } ?: default
        }

        /**
         * The number at the path, or in the given attribute of the element at the path; null when
         * missing or not a number.
         */
        @JvmStatic
        fun getIntForPath(nav: VTDNav, path: String, attributeName: String? = null): Int? {
            val text = onPath(nav, path) {
                if (attributeName != null) VTDHelp.attributeForNameAtCurrentPosition(nav, attributeName) else VTDHelp.text(nav)
            }
            return text?.trim()?.toIntOrNull()
        }

        @JvmStatic
        fun getBigDecimalForPath(nav: VTDNav, path: String): BigDecimal? {
            return getStringForPath(nav, path)?.trim()?.toBigDecimalOrNull()
        }

        /**
         * "12.34" at the path gives 1234; null when missing or not a number.
         */
        @JvmStatic
        fun getPriceCentsForPath(nav: VTDNav, path: String): Int? {
            return getBigDecimalForPath(nav, path)?.let { PriceStringUtils.getCentsForDecimal(it) }
        }

        private fun <T> onPath(nav: VTDNav, path: String, read: () -> T?): T? {
            nav.push()
            try {
                for (tag in path.split("/")) {
                    if (!VTDHelp.toFC(nav, tag)) {
                        return null
                    }
                }
                return read()
            } finally {
                nav.pop()
            }
        }
    }
}
