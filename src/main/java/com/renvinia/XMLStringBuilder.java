/*
 * Wraps one StringBuilder that every method appends to and then returns this builder, so calls
 * chain and toString gives the text so far. The typed appendWithTagName overloads turn their value
 * into a string and pass it to the String form, which escapes it. The lookup, list, yes/no and
 * date helpers build their nesting from the open and close tag methods. Tag and attribute names
 * are written as given; only values pass through escape.
 */
package com.renvinia;

import java.math.BigDecimal;
import java.util.List;

/**
 * Builds XML text. Values are escaped; a null value writes no element at all. Every append returns
 * this builder so calls can be chained.
 */
public class XMLStringBuilder {

    private final StringBuilder mBuilder = new StringBuilder();

    /**
     * Written raw, unlike the tagged forms, so markup passed here is not escaped.
     */
    public XMLStringBuilder append(String s) {
        mBuilder.append(s);
        return this;
    }

    public XMLStringBuilder append(int i) {
        mBuilder.append(i);
        return this;
    }

    public XMLStringBuilder appendDeclaration() {
        mBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return this;
    }

    public XMLStringBuilder appendEscaped(String s) {
        mBuilder.append(escape(s));
        return this;
    }

    public XMLStringBuilder appendOpenTag(String tag) {
        mBuilder.append('<').append(tag).append('>');
        return this;
    }

    public XMLStringBuilder appendCloseTag(String tag) {
        mBuilder.append("</").append(tag).append('>');
        return this;
    }

    public XMLStringBuilder appendOpenTagWithAttr(String tag, String attrName, String attrValue) {
        // Only the attribute value is escaped, so a quote in it becomes &quot; and cannot end the
        // attribute.
        mBuilder.append('<').append(tag).append(' ').append(attrName).append("=\"").append(escape(attrValue)).append("\">");
        return this;
    }

    public XMLStringBuilder appendWithTagName(String value, String tag) {
        // Null skips the element, but an empty string still writes "<tag></tag>".
        if (value != null) {
            appendOpenTag(tag);
            mBuilder.append(escape(value));
            appendCloseTag(tag);
        }
        return this;
    }

    public XMLStringBuilder appendWithTagName(int value, String tag) {
        return appendWithTagName(Integer.toString(value), tag);
    }

    public XMLStringBuilder appendWithTagName(long value, String tag) {
        return appendWithTagName(Long.toString(value), tag);
    }

    public XMLStringBuilder appendWithTagName(BigDecimal value, String tag) {
        // toPlainString keeps exponent notation out, so a value of 1E+3 is written as 1000.
        return appendWithTagName(value != null ? value.toPlainString() : null, tag);
    }

    /**
     * A list in the lookup form: {@code <listTag><itemTag><displayname>v</displayname></itemTag>...</listTag>}.
     */
    public XMLStringBuilder appendWithTagName(List<String> values, String listTag, String itemTag) {
        // The outer tags are written even for a null or empty list, giving "<list></list>"; null
        // items are skipped by the lookup form.
        appendOpenTag(listTag);
        if (values != null) {
            for (String value : values) {
                appendLookUpWithTagName(value, itemTag);
            }
        }
        appendCloseTag(listTag);
        return this;
    }

    public XMLStringBuilder appendWithTagName(String value, String tag, String attrName, String attrValue) {
        appendOpenTagWithAttr(tag, attrName, attrValue);
        // Unlike the two-argument form, a null value still writes the element, with empty content,
        // because escape gives "".
        mBuilder.append(escape(value));
        appendCloseTag(tag);
        return this;
    }

    /**
     * A lookup value: {@code <tag><displayname>value</displayname></tag>}; nothing for null.
     */
    public XMLStringBuilder appendLookUpWithTagName(String displayName, String tag) {
        if (displayName != null) {
            appendOpenTag(tag);
            appendWithTagName(displayName, "displayname");
            appendCloseTag(tag);
        }
        return this;
    }

    /**
     * "Yes" or "No", with the boolvalue attribute 1 or 0.
     */
    public XMLStringBuilder appendYesNoWithTagName(boolean value, String tag) {
        // true writes <tag boolvalue="1">Yes</tag>, and false writes <tag boolvalue="0">No</tag>.
        return appendWithTagName(value ? "Yes" : "No", tag, "boolvalue", value ? "1" : "0");
    }

    public XMLStringBuilder appendOneZeroWithTagName(boolean value, String tag) {
        return appendWithTagName(value ? "1" : "0", tag);
    }

    /**
     * The value inside a CDATA section; nothing for null.
     */
    public XMLStringBuilder appendCdataEscapedWithTagName(String value, String tag) {
        if (value != null) {
            appendOpenTag(tag);
            // "]]>" would end the section early, so it is split across two sections: "a]]>b"
            // becomes <![CDATA[a]]]]><![CDATA[>b]]>, which a parser reads back as "a]]>b".
            mBuilder.append("<![CDATA[").append(value.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
            appendCloseTag(tag);
        }
        return this;
    }

    /**
     * Seconds since the epoch as plain text.
     */
    public XMLStringBuilder appendUnixEpoch(long seconds, String tag) {
        return appendWithTagName(seconds, tag);
    }

    /**
     * The date as display text for the HTML templates; nothing when the year is not set.
     */
    public XMLStringBuilder appendDateForTemplateXml(int year, int month, int day, String tag) {
        if (year > 0) {
            // The long localized form depends on the default locale; a month of 0 or less writes
            // only the year.
            appendWithTagName(CLZStringUtils.localizedDate(year, month, day, false), tag);
        }
        return this;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        // Each character is mapped once, so "a<b" becomes "a&lt;b" and text that already holds
        // "&amp;" comes out as "&amp;amp;".
        StringBuilder escaped = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
