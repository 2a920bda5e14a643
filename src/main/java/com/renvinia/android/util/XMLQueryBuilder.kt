/*
 * Assembles the request XML in a fixed order: the fields given at construction, then everything
 * passed to appendToHeader, then everything passed to appendToDataSection wrapped in a data
 * element. The two buffers only grow and are never cleared, so text added after one queryString
 * call also shows up in the next. Text appended to them is handed to xml.append as given.
 */
package com.renvinia.android.util

import com.renvinia.XMLStringBuilder

/**
 * Builds the XML envelope of a Core request:
 * `<query><action/><app/><appversion/>[<username/><password/>][<device/>]…header…<data>…</data></query>`.
 */
class XMLQueryBuilder(private val vars: XMLQueryBuilderVars) {
    class XMLQueryBuilderVars(
        val action: String,
        val appName: String,
        val userName: String?,
        val password: String?,
        val appVersion: String,
        val deviceSizeXml: String?
    ) {
        /**
         * Builds variables without a user name or password, passing null for both.
         */
        constructor(action: String, appName: String, appVersion: String, deviceSizeXml: String?) : this(action, appName, null, null, appVersion, deviceSizeXml)
    }

    private val header = StringBuilder()
    private val dataSection = StringBuilder()

    fun appendToHeader(xml: String) {
        header.append(xml)
    }

    fun appendToDataSection(xml: String) {
        dataSection.append(xml)
    }

    /**
     * Repeated calls give the same string until something more is appended; each call starts from
     * a new XMLStringBuilder beginning with the XML declaration.
     */
    fun queryString(): String {
        val xml = XMLStringBuilder()
        xml.appendDeclaration()
        xml.appendOpenTag("query")
        xml.appendWithTagName(vars.action, "action")
        xml.appendWithTagName(vars.appName, "app")
        xml.appendWithTagName(vars.appVersion, "appversion")
        xml.appendWithTagName(vars.userName, "username")
        xml.appendWithTagName(vars.password, "password")
        xml.appendWithTagName(vars.deviceSizeXml, "device")
        // Header text goes after the device element and before the data element.
        xml.append(header.toString())
        xml.appendOpenTag("data")
        xml.append(dataSection.toString())
        xml.appendCloseTag("data")
        xml.appendCloseTag("query")
        return xml.toString()
    }
}
