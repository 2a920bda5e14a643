package com.renvinia.android;

import com.renvinia.XMLStringBuilder;
import com.renvinia.android.entity.SubCollectionBase;

/**
 * Writes shared parts of the sync XML.
 */
public class XMLExport {

    /**
     * The collection element with the sub-collection's fields; nothing without a sub-collection.
     */
    public static void exportToConnectXml(XMLStringBuilder xml, SubCollectionBase subCollection, String tag) {
        if (subCollection != null) {
            xml.appendOpenTag(tag);
            subCollection.exportToConnectXml(xml);
            xml.appendCloseTag(tag);
        }
    }
}
