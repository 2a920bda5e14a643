package com.renvinia.android.util

import java.math.BigDecimal

/**
 * True when the two values differ. Null and an empty string count as the same, and decimals are
 * compared by value, so 1.5 and 1.50 are equal.
 */
infix fun <T> T?.notEqualsIgnoreNull(other: T?): Boolean {
    val a = if (this is String && isEmpty()) null else this
    val b = if (other is String && other.isEmpty()) null else other
    if (a is BigDecimal && b is BigDecimal) {
        return a.compareTo(b) != 0
    }
    return a != b
}

@JvmName("notEqualsIgnoreNullOf")
fun <T> notEqualsIgnoreNull(a: T?, b: T?): Boolean = a notEqualsIgnoreNull b
