package com.renvinia.android;

import com.renvinia.android.util.VTDHelp;
import com.ximpleware.VTDNav;

import java.math.BigDecimal;

/**
 * Reads shared parts of the sync XML.
 */
public class XMLImport {

    /**
     * Null when the element is missing or empty.
     */
    public static BigDecimal parseDecimalFromConnectXml(VTDNav vn, String tag) {
        return VTDHelp.decimalValueForTag(vn, tag);
    }

    /**
     * True when the element's boolvalue attribute is 1.
     */
    public static boolean parseBooleanFromConnectXml(VTDNav vn, String tag) {
        return VTDHelp.boolvalueForTag(vn, tag);
    }
}
