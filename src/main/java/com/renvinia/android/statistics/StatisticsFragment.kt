package com.renvinia.android.statistics

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment

/**
 * Base of the statistics dashboard fragment; opens the full bar lists of the cards.
 */
open class StatisticsFragment : Fragment() {
    val horizontalBarStatisticsActivityLauncher: ActivityResultLauncher<HorizontalBarStatisticsActivityInput> =
        registerForActivityResult(HorizontalBarStatisticsActivity.Contract()) {}
}
