package com.renvinia;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static string helpers: search and sort keys, dates for display and for XML, price parsing.
 */
public class CLZStringUtils {

    /**
     * Lower case, accents stripped, punctuation turned into spaces and runs of spaces collapsed, so
     * "Pokémon: Red" and "pokemon red" give the same key. Null stays null.
     */
    public static String normalizeForSearching(String s) {
        if (s == null) {
            return null;
        }
        String normalized = stripAccents(s).toLowerCase(Locale.ROOT);
        normalized = normalized.replaceAll("[^\\p{L}\\p{N}]+", " ");
        return normalized.trim();
    }

    public static String normalizeForSearchingNotNull(String s) {
        String normalized = normalizeForSearching(s);
        return normalized != null ? normalized : "";
    }

    /**
     * Upper case with accents stripped and outer spaces removed; null stays null. Its first
     * letter is a title sort's section header.
     */
    public static String normalizeForSorting(String s) {
        if (s == null) {
            return null;
        }
        return stripAccents(s).toUpperCase(Locale.ROOT).trim();
    }

    public static String normalizeForSortingNotNull(String s) {
        String normalized = normalizeForSorting(s);
        return normalized != null ? normalized : "";
    }

    public static String normalizeForSearchingAndSortingNotNull(String s) {
        return normalizeForSearchingNotNull(s);
    }

    private static String stripAccents(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }

    /**
     * "12.34" gives 1234. Null, empty or unparsable text gives 0.
     */
    public static int parseUsDollarCents(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        }
        try {
            return new BigDecimal(s.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String usDollarCentsToDisplayString(int cents) {
        return String.format(Locale.US, "$%.2f", cents / 100.0);
    }

    /**
     * The date element read back by VTDHelp: {@code <tag><year>y</year><month>m</month><day>d</day></tag>}.
     */
    public static String dateToXML(int year, int month, int day, String tag) {
        return "<" + tag + ">"
                + "<year>" + year + "</year>"
                + "<month>" + month + "</month>"
                + "<day>" + day + "</day>"
                + "</" + tag + ">";
    }

    public static boolean equals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    /**
     * Turns line breaks into {@code <br>} for the HTML templates.
     */
    public static String addBreaks(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
    }

    /**
     * Joins the non-empty parts with the separator; never null.
     */
    public static String concatWithSeparatorNotNull(String s1, String s2, String separator) {
        String result = concatWithSeparator(s1, s2, separator);
        return result != null ? result : "";
    }

    /**
     * Joins the non-empty parts with the separator. With only one non-empty part that part is
     * returned; with none the result is null.
     */
    public static String concatWithSeparator(String s1, String s2, String separator) {
        boolean has1 = !TextUtils.isEmpty(s1);
        boolean has2 = !TextUtils.isEmpty(s2);
        if (has1 && has2) {
            return s1 + separator + s2;
        } else if (has1) {
            return s1;
        } else if (has2) {
            return s2;
        }
        return null;
    }

    /**
     * Joins the non-empty strings of the list with the separator.
     */
    public static String concat(List<String> strings, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String s : strings) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * A new random hash, the same shape as the ones the sync server hands out.
     */
    public static String getNewConnectHash() {
        return UUID.randomUUID().toString().toUpperCase(Locale.ROOT);
    }

    /**
     * Dates may be partial: year only gives "2001", year and month "Mar 2001". A year of 0 or less
     * gives "". The short form abbreviates the month name.
     */
    public static String localizedDate(int year, int month, int day, boolean shortFormat) {
        if (year <= 0) {
            return "";
        }
        if (month <= 0) {
            return Integer.toString(year);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        if (day <= 0) {
            calendar.set(year, month - 1, 1);
            String skeleton = shortFormat ? "MMMyyyy" : "MMMMyyyy";
            return formatWithSkeleton(calendar.getTime(), skeleton);
        }
        calendar.set(year, month - 1, day);
        return localizedDate(calendar.getTime(), shortFormat);
    }

    public static String localizedDate(Date date, boolean shortFormat) {
        if (date == null) {
            return "";
        }
        DateFormat format = DateFormat.getDateInstance(shortFormat ? DateFormat.MEDIUM : DateFormat.LONG);
        return format.format(date);
    }

    /**
     * Day and month without the year, e.g. "15 Mar".
     */
    public static String localizedDayMonth(Date date, boolean shortFormat) {
        if (date == null) {
            return "";
        }
        return formatWithSkeleton(date, shortFormat ? "dMMM" : "dMMMM");
    }

    private static String formatWithSkeleton(Date date, String skeleton) {
        Locale locale = Locale.getDefault();
        String pattern = android.text.format.DateFormat.getBestDateTimePattern(locale, skeleton);
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * Colours every case-insensitive occurrence of the search string in the text.
     */
    public static Spannable getHighlightedSpannableForString(String text, String searchString, int color) {
        SpannableString spannable = new SpannableString(text != null ? text : "");
        if (text == null || TextUtils.isEmpty(searchString)) {
            return spannable;
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerSearch = searchString.toLowerCase(Locale.getDefault());
        int index = lowerText.indexOf(lowerSearch);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + lowerSearch.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerSearch, index + lowerSearch.length());
        }
        return spannable;
    }
}
