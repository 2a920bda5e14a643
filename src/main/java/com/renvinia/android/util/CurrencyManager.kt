package com.renvinia.android.util

import android.content.Context
import com.ximpleware.VTDNav
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * The currencies a user can pick for prices. The list is read from the app's copy of the currency
 * XML (made from the bundled raw file when missing) and refreshed from the app's URL by [init].
 * The XML is `<currencies><currency><code/><symbol/><name/></currency>...</currencies>`.
 */
abstract class CurrencyManager(context: Context, prefs: Prefs) {

    private val applicationContext: Context = context.applicationContext

    @Volatile
    private var loadedCurrencyList: List<CLZCurrency>? = null

    abstract fun getCurrencyListUrl(): String

    abstract fun getCurrencyListXmlResourceId(): Int

    abstract fun getCurrencyListXmlPath(): String

    /**
     * Read on first use from the saved copy, or from the bundled list when there is none yet.
     */
    val currencyList: List<CLZCurrency>
        get() = loadedCurrencyList ?: loadCurrencyList().also { loadedCurrencyList = it }

    /**
     * US dollars when the list has them, else the first currency of the list.
     */
    val defaultCurrency: CLZCurrency
        get() = currencyList.firstOrNull { it.currencyCode == DEFAULT_CURRENCY_CODE }
            ?: currencyList.firstOrNull()
            ?: CLZCurrency(DEFAULT_CURRENCY_CODE, "$", "US Dollar")

    /**
     * Downloads the current list and, when it parses to at least one currency, saves it as the app's
     * copy and uses it. On failure the list in use stays.
     */
    suspend fun init() = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url(getCurrencyListUrl()).build()
            val xml = OkHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body?.string() else null
            }
            if (xml != null) {
                val downloadedList = parseCurrencyList(xml)
                if (downloadedList.isNotEmpty()) {
                    File(getCurrencyListXmlPath()).writeText(xml)
                    loadedCurrencyList = downloadedList
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun loadCurrencyList(): List<CLZCurrency> {
        val xmlFile = File(getCurrencyListXmlPath())
        if (!xmlFile.exists()) {
            try {
                applicationContext.resources.openRawResource(getCurrencyListXmlResourceId()).use { input ->
                    xmlFile.outputStream().use { output -> input.copyTo(output) }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                xmlFile.delete()
                return emptyList()
            }
        }
        return parseCurrencyList(xmlFile.readText())
    }

    private fun parseCurrencyList(xml: String): List<CLZCurrency> {
        val currencies = ArrayList<CLZCurrency>()
        val nav: VTDNav = VTDHelp.navigatorInRootForXMLString(xml) ?: return currencies
        if (VTDHelp.toFC(nav, "currency")) {
            do {
                val code = VTDHelp.textForTag(nav, "code")
                if (!code.isNullOrEmpty()) {
                    currencies.add(CLZCurrency(code, VTDHelp.textForTag(nav, "symbol") ?: code, VTDHelp.textForTag(nav, "name") ?: code))
                }
            } while (VTDHelp.toNextSibling(nav))
        }
        return currencies
    }

    companion object {
        private const val DEFAULT_CURRENCY_CODE = "USD"
    }
}
