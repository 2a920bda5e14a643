package com.renvinia;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for dates, collections and screen units.
 */
public class CLZUtils {

    /**
     * Seconds since the epoch.
     */
    public static long getUnixTimeStampForDate(Date date) {
        return date.getTime() / 1000L;
    }

    /**
     * Seconds since the epoch at local midnight of the given day; month and day of 0 count as 1.
     */
    public static long getUnixTimeStampFor(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, Math.max(month, 1) - 1, Math.max(day, 1));
        return getUnixTimeStampForDate(calendar.getTime());
    }

    public static int todayYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 1 for January.
     */
    public static int todayMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int todayDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * A new mutable list holding the one item.
     */
    public static <T> List<T> wrapInList(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public static int convertDpToPixel(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int convertPixelsToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }
}
