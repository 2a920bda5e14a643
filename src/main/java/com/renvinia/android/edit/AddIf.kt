package com.renvinia.android.edit

/**
 * Adds [item] when [condition] holds.
 */
inline fun <T> MutableList<T>.addIf(item: T, condition: () -> Boolean) {
    if (condition()) {
        add(item)
    }
}
