package com.renvinia.android.edit

/**
 * index is the bar x position used when highlighting an entry and when looking one up in ordered.
 */
enum class EditPriceChartEntry(val index: Int) {
    LOOSE(0),
    LOOSE_BOX(1),
    LOOSE_MANUAL(2),
    CIB(3),
    NEW(4),
    GRADED(5);

    companion object {
        /* Looked up by chart bar index:
            0: LOOSE
            1: LOOSE_BOX
            2: LOOSE_MANUAL
            3: CIB
            4: NEW
            5: GRADED
        */
        val ordered: List<EditPriceChartEntry> =
            listOf(LOOSE, LOOSE_BOX, LOOSE_MANUAL, CIB, NEW, GRADED)
    }
}
