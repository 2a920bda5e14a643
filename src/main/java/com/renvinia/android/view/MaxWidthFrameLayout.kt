/*
 * Caps the width this FrameLayout measures at a size read once from the maxWidth attribute.
 * onMeasure rewrites the incoming width spec before FrameLayout measures its children.
 */
package com.renvinia.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A FrameLayout no wider than its `android:maxWidth`; without one it measures as a plain
 * FrameLayout.
 */
class MaxWidthFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val maxWidth: Int

    init {
        val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.maxWidth))
        // A missing attribute gives 0, which onMeasure treats as no cap.
        maxWidth = array.getDimensionPixelSize(0, 0)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSpec = widthMeasureSpec
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // With a 600px cap, an EXACTLY 1000px spec becomes AT_MOST 600 and a 400px spec is kept.
        // An UNSPECIFIED spec has no size limit, so it also becomes AT_MOST 600.
        if (maxWidth > 0 && (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED || width > maxWidth)) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthSpec, heightMeasureSpec)
    }
}
