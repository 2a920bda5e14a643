package com.renvinia.android.sorting;

/**
 * The kind of value a sort option orders on.
 */
public enum SortClass {
    TEXT,
    DATE,
    NUMBER
}
