package com.renvinia.android

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

/**
 * String helpers of the search screens.
 */
object CLZStringUtilsKt {
    /**
     * [text] with each occurrence of each word of [query] in bold, ignoring case.
     */
    fun getSearchAsYouTypeHighlight(text: String, query: String): CharSequence {
        val highlighted = SpannableString(text)
        for (word in query.split(' ').filter { it.isNotEmpty() }) {
            var start = text.indexOf(word, 0, true)
            while (start >= 0) {
                highlighted.setSpan(StyleSpan(Typeface.BOLD), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = text.indexOf(word, start + word.length, true)
            }
        }
        return highlighted
    }
}
