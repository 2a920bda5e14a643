package com.renvinia.android.add

/** Region filter of the editions list, in the order of its segmented control; [id] is what is stored. */
enum class RegionFilter(val id: Int) {
    ALL(0), US(1), EU(2), JP(3), AU(4), OTHER(5);

    val index: Int
        get() = ordered.indexOf(this)

    companion object {
        val ordered: List<RegionFilter>
            get() = values().toList()

        fun getRegionFilterForId(id: Int): RegionFilter = values().firstOrNull { it.id == id } ?: ALL
    }
}
