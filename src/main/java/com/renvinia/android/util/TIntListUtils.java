package com.renvinia.android.util;

import java.util.ArrayList;
import java.util.List;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

/**
 * Helpers for trove int lists of ids.
 */
public class TIntListUtils {

    /**
     * Consecutive parts of at most chunkSize ids each, in order.
     */
    public static List<TIntList> splitList(TIntList list, int chunkSize) {
        List<TIntList> parts = new ArrayList<>();
        for (int start = 0; start < list.size(); start += chunkSize) {
            int end = Math.min(start + chunkSize, list.size());
            parts.add(new TIntArrayList(list.subList(start, end)));
        }
        return parts;
    }

    /**
     * "1,2,3", as used in SQL "in (...)" clauses.
     */
    public static String commaSeparatedString(TIntList list) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }
}
