/*
 * A named group of toys; toys returns a fresh copy on each read, and equality compares only name.
 */
package com.renvinia.android.add

data class TtlSeries(val name: String) {
    private val mutableToys = mutableListOf<TtlToy>()
    val toys: List<TtlToy>
        get() = mutableToys.toList()

    fun addToy(toy: TtlToy) {
        mutableToys.add(toy)
    }
}
