package com.renvinia.android.statistics

/**
 * The title of a [HorizontalBarStatisticsActivity]; its values go through
 * [HorizontalBarStatisticsActivity.VALUES].
 */
class HorizontalBarStatisticsActivityInput(val title: String)
