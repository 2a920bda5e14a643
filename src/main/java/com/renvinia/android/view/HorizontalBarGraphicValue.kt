package com.renvinia.android.view

/**
 * One bar of a [HorizontalBarGraphic]: its length, the text written beside it and its label.
 */
class HorizontalBarGraphicValue(val value: Int, val valueText: String, val label: String)
