/*
 * Styles a two-option US/EU segmented control and wires its selection callback, using index 0 for
 * US and 1 for EU.
 */
package com.renvinia.android.add

import android.graphics.Color
import android.util.TypedValue

import com.renvinia.android.CoreRegion
import com.renvinia.android.view.SegmentedControl

fun configureUsEuSegmentedControl(segmentedControl: SegmentedControl, currentRegion: CoreRegion, listener: (SegmentedControl, Int) -> Unit) {
  val typedValueColor = TypedValue()
  val context = segmentedControl.context
  val array = context.obtainStyledAttributes(typedValueColor.data, intArrayOf(androidx.appcompat.R.attr.colorPrimary))
  // 0 is the fallback color if the attribute does not resolve, and recycling releases the
  // TypedArray.
  val color = array.getColor(0, 0)
  array.recycle()

  segmentedControl.setTintColors(Color.WHITE, color, Color.parseColor("#AAAAAA"))
  segmentedControl.setTextPaddingHorizontalDp(16f)
  segmentedControl.setTextPaddingVerticalDp(8f)
  segmentedControl.setOptionStrings(listOf("US", "EU"))
  // Regions other than US and EU fall back to index 0, so US is shown.
  segmentedControl.setSelectedIndex(if (currentRegion == CoreRegion.US) 0 else if (currentRegion == CoreRegion.EU) 1 else 0)
  segmentedControl.setOnSegmentSelectedListener { index ->
    listener.invoke(segmentedControl, index)
  }
}
