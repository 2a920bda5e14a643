package com.renvinia.android.view

/**
 * A width and height (in dp where used for pane minimums).
 */
class Size(val width: Int, val height: Int)
