package com.renvinia.android.add

/** Add tab that searches Core by barcode, scanned or typed. */
abstract class AddByBarcodeFragment {

    /** The tab's two ways of entering a barcode; [id] is what the prefs store. */
    enum class SubTab(val id: Int) {
        SCAN(0), MANUAL(1);

        companion object {
            val DEFAULT = SCAN

            fun getTabModeForId(id: Int): SubTab = values().firstOrNull { it.id == id } ?: DEFAULT
        }
    }
}
