/*
 * Turns a collectible into a self-contained HTML page and loads it. showCollectible builds the
 * collectible's template XML, and buildHtml parses that with the DOM parser and writes a title,
 * the cover images, a find-cover link and a table of label and value rows. Labels come from the
 * template metadata, then a fixed table, then the element name. valueOf reads values recursively,
 * and the links, rating, completed and PriceCharting URL fields become anchors.
 */
package com.renvinia.android.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.WebView
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.Template
import com.renvinia.android.TemplateProvider
import com.renvinia.android.entity.Collectible
import org.w3c.dom.Element
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Shows a collectible as an HTML page made from its template XML, in the colours of the chosen
 * template. The page links "://editrating.html" on the rating and "://changecompleted.html" on
 * the completed field; whoever handles the page's links acts on them.
 */
class DetailWebView : WebView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    companion object {
        // These three constants are the only hrefs on the page that are not taken from the
        // collectible's own data.
        const val EDIT_RATING_URL = "detail://editrating.html"
        const val CHANGE_COMPLETED_URL = "detail://changecompleted.html"
        const val FIND_COVER_URL = "detail://findcover.html"

        /**
         * Elements shown elsewhere on the page or repeating another one.
         */
        private val SKIPPED_TAGS = setOf(
            "id", "title", "gameitemtype", "platformicon", "backgroundbackdrop", "coverfront", "coverback",
            "description", "fullreleasedate", "publisher", "developer"
        )

        // Fallback labels, used only when the template metadata has no label for the tag or for
        // the tag without a trailing "s".
        private val LABELS = mapOf(
            "plot" to "Plot",
            "loan" to "Loan",
            "completeness" to "Completeness",
            "hasbox" to "Box",
            "hasmanual" to "Manual",
            "pricechartingloose" to "PriceCharting Loose",
            "pricechartingcib" to "PriceCharting Complete",
            "pricechartingnew" to "PriceCharting New",
            "pricechartinggraded" to "PriceCharting Graded",
            "pricechartingurl" to "PriceCharting",
            "toytype" to "Toy Type"
        )

        /**
         * Text escaped for HTML; the line breaks the template XML carries as "<br>" stay breaks.
         */
        private fun html(text: String): String = TextUtils.htmlEncode(text).replace("&lt;br&gt;", "<br>")

        // Keeps only element children in document order, so the text and whitespace nodes between
        // elements are dropped.
        private fun childElements(element: Element): List<Element> {
            val children = ArrayList<Element>()
            val nodes = element.childNodes
            for (i in 0 until nodes.length) {
                (nodes.item(i) as? Element)?.let { children.add(it) }
            }
            return children
        }

        // Takes the first child with the tag and trims its text; a missing child and blank text
        // both give null.
        private fun childText(element: Element, tag: String): String? =
            childElements(element).firstOrNull { it.tagName == tag }?.textContent?.trim()?.ifEmpty { null }

        /**
         * An element's text, the display name of a pick-list value, or the values of a list
         * joined with commas.
         */
        private fun valueOf(element: Element): String? {
            // A leaf's trimmed text is its value. For example
            // <genres><genre><displayname>Action</displayname></genre><genre><displayname>RPG</displayname></genre></genres>
            // has no displayname of its own, so it recurses; each genre returns its display name,
            // giving "Action, RPG".
            val children = childElements(element)
            if (children.isEmpty()) {
                return element.textContent.trim().ifEmpty { null }
            }
            childText(element, "displayname")?.let { return it }
            return children.mapNotNull { valueOf(it) }.joinToString(", ").ifEmpty { null }
        }
    }

    /**
     * The collectible the page shows.
     */
    var collectible: Collectible? = null
        /**
         * Only showCollectible changes it.
         */
        private set

    init {
        settings.allowFileAccess = true
    }

    /**
     * The collectible is stored before the null check, so passing null both clears it and blanks
     * the page.
     */
    fun showCollectible(collectible: Collectible?) {
        this.collectible = collectible
        if (collectible == null) {
            loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
            return
        }

        val app = CLZApplication.instance
        // The XML is turned into a string here and parsed back into DOM elements in buildHtml.
        val templateXml = collectible.toTemplateXML(null, app.prefs, app.iapHelper.license, app.filePathHelper).toString()
        loadDataWithBaseURL("file:///", buildHtml(templateXml, app.prefs.template, app.appConstants), "text/html", "UTF-8", null)
    }

    private fun buildHtml(templateXml: String, template: Template, appConstants: AppConstants): String {
        val root = parse(templateXml)
        val labels = fieldLabels(appConstants)
        // Only the CLEAR_DARK template gets the dark colours; every other template gets the light
        // ones.
        val dark = template.id == TemplateProvider.CLEAR_DARK.id

        val page = StringBuilder()
        page.append("<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>")
        page.append("body{font-family:sans-serif;margin:12px;")
        page.append(if (dark) "background:#202020;color:#e8e8e8;}a{color:#8ab4f8;}" else "background:#ffffff;color:#202020;}a{color:#1a56c4;}")
        page.append("img.cover{max-width:45%;max-height:320px;margin:0 8px 8px 0;}")
        page.append("td.label{color:#808080;padding-right:12px;vertical-align:top;white-space:nowrap;}")
        page.append("td{padding:3px 0;vertical-align:top;}")
        page.append("</style></head><body>")

        childText(root, "title")?.let { page.append("<h1>").append(html(it)).append("</h1>") }

        // The front cover comes before the back cover, and each is added only when its text is not
        // blank. The src is HTML-encoded so quotes in a path can't end the attribute.
        for (coverTag in listOf("coverfront", "coverback")) {
            childText(root, coverTag)?.let {
                page.append("<img class=\"cover\" src=\"").append(TextUtils.htmlEncode(it)).append("\">")
            }
        }
        // The find-cover link is added even when there are no covers.
        page.append("<p><a href=\"$FIND_COVER_URL\">Find cover online</a></p>")

        page.append("<table>")
        // Only the first element of each tag becomes a row. Because of the short-circuit, "links"
        // is never added to this set, so every links element gets its own row.
        val shownTags = HashSet<String>()
        for (element in childElements(root)) {
            val tag = element.tagName
            if (tag in SKIPPED_TAGS || (tag != "links" && !shownTags.add(tag))) {
                continue
            }
            // The lookup order is the metadata label for the tag, then for the tag minus one
            // trailing "s", then LABELS, then the tag capitalised. For example "genres" can use
            // the label of "genre", and an unknown tag "format" shows as "Format".
            val label = labels[tag] ?: labels[tag.removeSuffix("s")] ?: LABELS[tag] ?: tag.replaceFirstChar { it.uppercase() }
            // The rating and completed rows always get a link, showing "0" or "No" when empty, so
            // they never drop out through the check below. Other fields are plain escaped text.
            val value = when (tag) {
                "links" -> linksHtml(element)
                "pricechartingurl" -> valueOf(element)?.let { "<a href=\"${TextUtils.htmlEncode(it)}\">View on PriceCharting</a>" }
                "myrating" -> "<a href=\"$EDIT_RATING_URL\">${html(valueOf(element) ?: "0")}</a>"
                "completed" -> "<a href=\"$CHANGE_COMPLETED_URL\">${html(valueOf(element) ?: "No")}</a>"
                else -> valueOf(element)?.let { html(it) }
            }
            // Fields with no value, including links elements without any url, are left out of the
            // table.
            if (value.isNullOrEmpty()) {
                continue
            }
            // The label is escaped here, but the value is already HTML and is appended as is.
            page.append("<tr><td class=\"label\">").append(html(label)).append("</td><td>").append(value).append("</td></tr>")
        }
        page.append("</table></body></html>")
        return page.toString()
    }

    /**
     * A link without a url is skipped, and one without a description shows its url as the text.
     * Links are joined with line breaks, and the result is null when no link remains.
     */
    private fun linksHtml(links: Element): String? {
        return childElements(links).mapNotNull { link ->
            val url = childText(link, "url") ?: return@mapNotNull null
            val text = childText(link, "description") ?: url
            "<a href=\"${TextUtils.htmlEncode(url)}\">${html(text)}</a>"
        }.joinToString("<br>").ifEmpty { null }
    }

    private fun parse(xml: String): Element {
        // A new parser is made on each call; malformed XML makes parse throw instead of returning
        // an element.
        val builder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        return builder.parse(InputSource(StringReader(xml))).documentElement
    }

    /**
     * Field labels of the template metadata, keyed on the field id without its "df" prefix in
     * lower case, which is the element name of the template XML.
     */
    private fun fieldLabels(appConstants: AppConstants): Map<String, String> {
        val labels = HashMap<String, String>()
        // The metadata XML is parsed again on every buildHtml call. An id such as "dfPlatform"
        // gives the key "platform", and ids without the "df" prefix are ignored.
        for (field in childElements(parse(appConstants.templateMetadataXML))) {
            val id = field.getAttribute("id")
            if (id.startsWith("df")) {
                labels[id.substring(2).lowercase()] = field.getAttribute("label")
            }
        }
        return labels
    }
}
