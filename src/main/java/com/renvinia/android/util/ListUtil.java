package com.renvinia.android.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Helpers for lists.
 */
public class ListUtil {

    /**
     * A new mutable list of the items.
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Same size and equal items in the same order; null counts as an empty list.
     */
    public static boolean equals(List<?> list1, List<?> list2) {
        List<?> a = list1 != null ? list1 : Collections.emptyList();
        List<?> b = list2 != null ? list2 : Collections.emptyList();
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!Objects.equals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Consecutive parts of at most chunkSize items each, in order.
     */
    public static <T> List<List<T>> splitList(List<T> list, int chunkSize) {
        List<List<T>> parts = new ArrayList<>();
        for (int start = 0; start < list.size(); start += chunkSize) {
            parts.add(new ArrayList<>(list.subList(start, Math.min(start + chunkSize, list.size()))));
        }
        return parts;
    }
}
