package com.renvinia.android.sync

import com.ximpleware.BookMark

/**
 * One item record of a cloud sync reply, bookmarked at its element.
 */
open class SyncItem(val bookMark: BookMark)
