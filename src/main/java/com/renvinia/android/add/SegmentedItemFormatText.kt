package com.renvinia.android.add

import android.content.Context
import com.renvinia.android.view.SegmentedItem

/** A text segment of the editions' region filter. */
class SegmentedItemFormatText(context: Context) : SegmentedItem(context)
