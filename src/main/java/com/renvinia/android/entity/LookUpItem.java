package com.renvinia.android.entity;

import com.renvinia.XMLStringBuilder;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A pick-list value (platform, genre, store, ...). Each subclass is one lookup table with the
 * columns id, displayname, sortname and searchname.
 */
public abstract class LookUpItem {

    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_DISPLAYNAME = "displayname";
    public static final String COLUMN_NAME_SORTNAME = "sortname";
    public static final String COLUMN_NAME_SEARCHNAME = "searchname";

    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    public int id;

    @DatabaseField(columnName = COLUMN_NAME_DISPLAYNAME)
    public String displayName;

    @DatabaseField(columnName = COLUMN_NAME_SORTNAME)
    public String sortName;

    /**
     * Lowercase display name; values are matched case-insensitively through it.
     */
    @DatabaseField(columnName = COLUMN_NAME_SEARCHNAME, index = true)
    protected String searchName;

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        searchName = searchNameFor(displayName);
    }

    /**
     * The stored sort name, which may be empty.
     */
    public String getRawSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public static String searchNameFor(String displayName) {
        return displayName != null ? displayName.toLowerCase(Locale.ROOT) : null;
    }

    public XMLStringBuilder toTemplateXML(XMLStringBuilder xml, String tagName) {
        xml.appendOpenTag(tagName);
        xml.appendWithTagName(displayName, "displayname");
        xml.appendCloseTag(tagName);
        return xml;
    }

    /**
     * Display names in list order; null items are left out.
     */
    public static List<String> getDisplayStringList(List<? extends LookUpItem> lookUpItems) {
        List<String> strings = new ArrayList<>();
        if (lookUpItems != null) {
            for (LookUpItem lookUpItem : lookUpItems) {
                if (lookUpItem != null) {
                    strings.add(lookUpItem.getDisplayName());
                }
            }
        }
        return strings;
    }

    /**
     * Two items are equal when both are null or both are the same row.
     */
    public static boolean isEqual(LookUpItem item1, LookUpItem item2) {
        if (item1 == null || item2 == null) {
            return item1 == item2;
        }
        return item1.getClass() == item2.getClass() && item1.getId() == item2.getId();
    }

    public static void exportToTemplateXML(XMLStringBuilder xml, LookUpItem lookUpItem, String tagName) {
        if (lookUpItem != null) {
            lookUpItem.toTemplateXML(xml, tagName);
        }
    }

    public static void exportToTemplateXML(XMLStringBuilder xml, List<? extends LookUpItem> lookUpItems, String listTagName, String itemTagName) {
        xml.appendOpenTag(listTagName);
        for (LookUpItem lookUpItem : lookUpItems) {
            lookUpItem.toTemplateXML(xml, itemTagName);
        }
        xml.appendCloseTag(listTagName);
    }

    /**
     * Core submissions take the display name as the element text.
     */
    public static void exportToCoreSubmitXml(XMLStringBuilder xml, LookUpItem lookUpItem, String tagName) {
        if (lookUpItem != null) {
            xml.appendWithTagName(lookUpItem.getDisplayName(), tagName);
        }
    }

    public static void exportToCoreSubmitXml(XMLStringBuilder xml, List<? extends LookUpItem> lookUpItems, String listTagName, String itemTagName) {
        xml.appendWithTagName(getDisplayStringList(lookUpItems), listTagName, itemTagName);
    }

    /**
     * Connect writes a single value as a lookup element (displayname child) and a list as plain
     * item elements.
     */
    public static void exportToConnectXML(XMLStringBuilder xml, LookUpItem lookUpItem, String tagName) {
        if (lookUpItem != null) {
            xml.appendLookUpWithTagName(lookUpItem.getDisplayName(), tagName);
        }
    }

    public static void exportToConnectXML(XMLStringBuilder xml, List<? extends LookUpItem> lookUpItems, String listTagName, String itemTagName) {
        xml.appendWithTagName(getDisplayStringList(lookUpItems), listTagName, itemTagName);
    }
}
