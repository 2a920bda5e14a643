/*
 * Orders strings naturally by walking both with separate indices. Where both sides are at a digit,
 * the whole digit runs are compared as numbers without being parsed, so no length can overflow;
 * elsewhere single characters compare case-insensitively. digitRunEnd finds where each run ends,
 * and compareDigitRuns ranks the runs after stripLeadingZeros trims them.
 */
package com.renvinia;

import java.util.Comparator;

/**
 * Natural order: runs of digits compare by their numeric value, so "Game 2" sorts before
 * "Game 10". Letters compare case-insensitively; null sorts first.
 */
public class AlphaNumComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        if (s1 == null || s2 == null) {
            // Null sorts before any string, and two nulls are equal.
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }

        int i1 = 0;
        int i2 = 0;
        while (i1 < s1.length() && i2 < s2.length()) {
            char c1 = s1.charAt(i1);
            char c2 = s2.charAt(i2);

            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int end1 = digitRunEnd(s1, i1);
                int end2 = digitRunEnd(s2, i2);
                // With "Game 2" and "Game 10", both indices reach 5, where the runs are "2" and
                // "10"; the shorter trimmed run is the smaller number, so the result is -1.
                int result = compareDigitRuns(s1.substring(i1, end1), s2.substring(i2, end2));
                if (result != 0) {
                    return result;
                }
                i1 = end1;
                i2 = end2;
            } else {
                // A digit against a letter compares by char value after lower-casing, so "1" sorts
                // before "a".
                int result = Character.compare(Character.toLowerCase(c1), Character.toLowerCase(c2));
                if (result != 0) {
                    return result;
                }
                i1++;
                i2++;
            }
        }

        // At least one string is used up here, and the side with fewer characters left sorts
        // first: "Game" precedes "Game 1", and two used-up strings give 0.
        return Integer.compare(s1.length() - i1, s2.length() - i2);
    }

    private static int digitRunEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    private static int compareDigitRuns(String digits1, String digits2) {
        String trimmed1 = stripLeadingZeros(digits1);
        String trimmed2 = stripLeadingZeros(digits2);
        // A longer trimmed run is a larger number. Equal lengths fall to a character compare, and
        // then "7" sorts before "007" because it has fewer leading zeros.
        if (trimmed1.length() != trimmed2.length()) {
            return Integer.compare(trimmed1.length(), trimmed2.length());
        }
        int result = trimmed1.compareTo(trimmed2);
        if (result != 0) {
            return result;
        }
        return Integer.compare(digits1.length(), digits2.length());
    }

    private static String stripLeadingZeros(String digits) {
        int i = 0;
        // Stopping one character short of the end keeps "0" from "000", so a run never trims to
        // empty.
        while (i < digits.length() - 1 && digits.charAt(i) == '0') {
            i++;
        }
        return digits.substring(i);
    }
}
