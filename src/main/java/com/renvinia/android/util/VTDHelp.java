package com.renvinia.android.util;

import com.renvinia.android.database.Database;
import com.renvinia.android.entity.LookUpItem;
import com.ximpleware.BookMark;
import com.ximpleware.NavException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reading XML with vtd-xml. Helpers named ...ForTag read a child element of the element the
 * navigator is on and leave the cursor where it was; toFC and toNextSibling move the cursor.
 * Lookup values have the form {@code <tag><displayname>name</displayname></tag>}, dates the form
 * {@code <tag><year/><month/><day/></tag>}.
 */
public class VTDHelp {

    /**
     * The parts of a date element; 0 for a part that is missing.
     */
    public static class ParsedDate {
        private final int mYear;
        private final int mMonth;
        private final int mDay;

        public ParsedDate(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        public int getYearInt() {
            return mYear;
        }

        public int getMonthInt() {
            return mMonth;
        }

        public int getDayInt() {
            return mDay;
        }

        /**
         * "yyyy/mm/dd", or "" without a year.
         */
        public String getPlainDate() {
            if (mYear <= 0) {
                return "";
            }
            return String.format(java.util.Locale.US, "%04d/%02d/%02d", mYear, mMonth, mDay);
        }
    }

    public static BookMark rootBookmarkForXMLString(String xml) {
        VTDNav nav = navigatorInRootForXMLString(xml);
        return nav != null ? new BookMark(nav) : null;
    }

    /**
     * A navigator on the root element, or null when the text is empty or not XML.
     */
    public static VTDNav navigatorInRootForXMLString(String xml) {
        if (xml == null || xml.isEmpty()) {
            return null;
        }
        try {
            VTDGen generator = new VTDGen();
            generator.setDoc(xml.getBytes(StandardCharsets.UTF_8));
            generator.parse(false);
            return generator.getNav();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bookmark's navigator, with its cursor on the bookmarked element.
     */
    public static VTDNav getNavigatorAtBookMark(BookMark bookMark) {
        bookMark.setCursorPosition();
        return bookMark.getNav();
    }

    public static void toRoot(VTDNav nav) {
        try {
            nav.toElement(VTDNav.ROOT);
        } catch (NavException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the first child with this name; the cursor stays when there is none.
     */
    public static boolean toFC(VTDNav nav, String tag) {
        try {
            return nav.toElement(VTDNav.FIRST_CHILD, tag);
        } catch (NavException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Moves to the next sibling with the same name as the current element.
     */
    public static boolean toNextSibling(VTDNav nav) {
        try {
            String name = nav.toString(nav.getCurrentIndex());
            return nav.toElement(VTDNav.NEXT_SIBLING, name);
        } catch (NavException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The text of the current element; null when it has none.
     */
    public static String text(VTDNav nav) {
        try {
            int index = nav.getText();
            return index != -1 ? nav.toString(index) : null;
        } catch (NavException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The text of the first child with this name; null when the child is missing or empty.
     */
    public static String textForTag(VTDNav nav, String tag) {
        nav.push();
        try {
            if (nav.toElement(VTDNav.FIRST_CHILD, tag)) {
                return text(nav);
            }
            return null;
        } catch (NavException e) {
            e.printStackTrace();
            return null;
        } finally {
            nav.pop();
        }
    }

    /**
     * 0 when the child is missing or not a number.
     */
    public static int intForTag(VTDNav nav, String tag) {
        return parseInt(textForTag(nav, tag));
    }

    public static long longForTag(VTDNav nav, String tag) {
        return parseLong(textForTag(nav, tag));
    }

    /**
     * Null when the child is missing, empty or not a number.
     */
    public static BigDecimal decimalValueForTag(VTDNav nav, String tag) {
        return parseDecimal(textForTag(nav, tag));
    }

    /**
     * "12.34" gives 1234; 0 when the child is missing or not a number.
     */
    public static int getCentsForDecimalString(VTDNav nav, String tag) {
        return PriceStringUtils.getCentsForDecimal(decimalValueForTag(nav, tag));
    }

    /**
     * True when the child's boolvalue attribute is 1.
     */
    public static boolean boolvalueForTag(VTDNav nav, String tag) {
        return attributeIntForNameAtChild(nav, tag, "boolvalue") == 1;
    }

    /**
     * Seconds since the epoch; 0 when missing.
     */
    public static long parseUnixEpoch(VTDNav nav, String tag) {
        return longForTag(nav, tag);
    }

    public static String attributeForNameAtCurrentPosition(VTDNav nav, String attributeName) {
        try {
            int index = nav.getAttrVal(attributeName);
            return index != -1 ? nav.toString(index) : null;
        } catch (NavException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int attributeIntForNameAtCurrentPosition(VTDNav nav, String attributeName) {
        return parseInt(attributeForNameAtCurrentPosition(nav, attributeName));
    }

    /**
     * The attribute of the first child with this name; null when either is missing.
     */
    public static String attributeForNameAtChild(VTDNav nav, String child, String attributeName) {
        nav.push();
        try {
            if (nav.toElement(VTDNav.FIRST_CHILD, child)) {
                return attributeForNameAtCurrentPosition(nav, attributeName);
            }
            return null;
        } catch (NavException e) {
            e.printStackTrace();
            return null;
        } finally {
            nav.pop();
        }
    }

    public static int attributeIntForNameAtChild(VTDNav nav, String child, String attributeName) {
        return parseInt(attributeForNameAtChild(nav, child, attributeName));
    }

    public static long attributeLongForNameAtChild(VTDNav nav, String child, String attributeName) {
        return parseLong(attributeForNameAtChild(nav, child, attributeName));
    }

    /**
     * A date of the Core catalogue.
     */
    public static ParsedDate parseDateForTag(VTDNav nav, String tag) {
        return parseYearMonthDay(nav, tag);
    }

    /**
     * A date of a sync record.
     */
    public static ParsedDate parseConnectSyncDateForTag(VTDNav nav, String tag) {
        return parseYearMonthDay(nav, tag);
    }

    /**
     * A date of a desktop import.
     */
    public static ParsedDate parseDesktopImportDateForTag(VTDNav nav, String tag) {
        return parseYearMonthDay(nav, tag);
    }

    private static ParsedDate parseYearMonthDay(VTDNav nav, String tag) {
        nav.push();
        try {
            if (nav.toElement(VTDNav.FIRST_CHILD, tag)) {
                return new ParsedDate(intForTag(nav, "year"), intForTag(nav, "month"), intForTag(nav, "day"));
            }
            return new ParsedDate(0, 0, 0);
        } catch (NavException e) {
            e.printStackTrace();
            return new ParsedDate(0, 0, 0);
        } finally {
            nav.pop();
        }
    }

    /**
     * The display name of a lookup value; null when missing.
     */
    public static String parseConnectLookUpItemForTag(VTDNav nav, String tag) {
        nav.push();
        try {
            if (nav.toElement(VTDNav.FIRST_CHILD, tag)) {
                return textForTag(nav, "displayname");
            }
            return null;
        } catch (NavException e) {
            e.printStackTrace();
            return null;
        } finally {
            nav.pop();
        }
    }

    public static String parseDisplayNameForLookUpItem(VTDNav nav, String tag) {
        return parseConnectLookUpItemForTag(nav, tag);
    }

    /**
     * The display names of the items of a lookup list, in document order; empty when the list is
     * missing.
     */
    public static List<String> parseConnectLookUpItemListForTag(VTDNav nav, String listTag, String itemTag) {
        List<String> names = new ArrayList<>();
        nav.push();
        try {
            if (nav.toElement(VTDNav.FIRST_CHILD, listTag) && nav.toElement(VTDNav.FIRST_CHILD, itemTag)) {
                do {
                    String name = textForTag(nav, "displayname");
                    if (name != null && !name.isEmpty()) {
                        names.add(name);
                    }
                } while (nav.toElement(VTDNav.NEXT_SIBLING, itemTag));
            }
        } catch (NavException e) {
            e.printStackTrace();
        } finally {
            nav.pop();
        }
        return names;
    }

    /**
     * The stored lookup item with this display name, inserted when new; null when the value is
     * missing or empty.
     */
    public static <T extends LookUpItem> T lookupItemForTag(VTDNav nav, String tag, Class<T> itemClass, Database database) {
        return database.getOrInsertLookUpItem(itemClass, parseConnectLookUpItemForTag(nav, tag));
    }

    public static <T extends LookUpItem> List<T> lookupItemListForTag(VTDNav nav, String listTag, String itemTag, Class<T> itemClass, Database database) {
        List<T> items = new ArrayList<>();
        for (String name : parseConnectLookUpItemListForTag(nav, listTag, itemTag)) {
            T item = database.getOrInsertLookUpItem(itemClass, name);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * A lookup reference of a desktop import, {@code <tag><id/><displayname/><sortname/></tag>}, as
     * an unsaved item; null when the element is missing or has no positive id.
     */
    public static <T extends LookUpItem> T parseLookUpItem(VTDNav nav, String tag, Class<T> itemClass) {
        nav.push();
        try {
            if (!nav.toElement(VTDNav.FIRST_CHILD, tag)) {
                return null;
            }
            int id = intForTag(nav, "id");
            if (id <= 0) {
                return null;
            }
            T item = itemClass.newInstance();
            item.id = id;
            item.displayName = textForTag(nav, "displayname");
            item.sortName = textForTag(nav, "sortname");
            return item;
        } catch (NavException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } finally {
            nav.pop();
        }
    }

    private static int parseInt(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long parseLong(String s) {
        if (s == null) {
            return 0L;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static BigDecimal parseDecimal(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
