package com.renvinia.android.add

/** A barcode read by the scanner, with the add-on (extension) barcode read beside it, if any. */
data class ScanResult(val barcode: String, val extension: String?)
