package com.renvinia.android.database

/**
 * Grouping of a date folder: by year, by year and month, or by full date.
 */
enum class DateFolderMode {
    YEAR,
    YEAR_MONTH,
    YEAR_MONTH_DAY
}
