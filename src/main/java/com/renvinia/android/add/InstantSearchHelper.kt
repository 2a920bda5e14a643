/*
 * Watches the search bar's text and, for each change, cancels the pending lookup and starts a new
 * one in a main-thread coroutine scope. A lookup waits briefly, asks the search manager for
 * suggestions with the current settings, stores them by query, and hands them to the adapter only
 * if the field still holds that query. The suggestion list and the dimming view are placed just
 * under the search bar and shown together, or hidden together. attach must come before any typing
 * and wires up the views and listeners; detach cancels the scope and lets go of all views.
 */
package com.renvinia.android.add

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.renvinia.android.search.InstantSearchManager
import com.renvinia.android.search.InstantSearchResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Search as you type: a short pause after the text of the search bar changes fetches suggestions
 * for it, shown in the list container under the search bar over a dimmed screen. Suggestions are
 * cached per text until the settings change.
 */
class InstantSearchHelper(private val instantSearchManager: InstantSearchManager) {

    /** What besides the text the suggestions depend on (for instance a platform filter). */
    open class InstantSearchSettings

    interface InstantSearchSettingsProvider {
        fun getInstantSearchSettings(): InstantSearchSettings
    }

    /**
     * Without a provider every change just hides the list, since no lookup can run without
     * settings.
     */
    private var settingsProvider: InstantSearchSettingsProvider? = null
    private var rootView: FrameLayout? = null
    private var searchBar: EditText? = null
    private var container: ViewGroup? = null
    private var dimmingView: View? = null
    private var adapter: InstantSearchAdapter<InstantSearchResult, *>? = null
    /**
     * Made anew by each attach and cancelled by detach, so no lookup outlives the views it would
     * update.
     */
    private var scope: CoroutineScope? = null
    private var job: Job? = null
    /**
     * Keyed by the trimmed query only, not by settings, which is why setShouldClearCache exists
     * for when settings change.
     */
    private val cache = HashMap<String, List<InstantSearchResult>>()

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            // Trimmed, so "abc" and "abc " share one lookup and one cache entry.
            queryChanged(s.toString().trim())
        }
    }

    fun attach(rootView: FrameLayout, searchBar: EditText, container: ViewGroup, adapter: InstantSearchAdapter<InstantSearchResult, *>, dimmingView: View) {
        this.rootView = rootView
        this.searchBar = searchBar
        this.container = container
        this.adapter = adapter
        this.dimmingView = dimmingView
        scope = MainScope()
        searchBar.addTextChangedListener(textWatcher)
        // A tap on the dimmed area hides the suggestions and drops any lookup still pending.
        dimmingView.setOnClickListener { forceHide() }
    }

    fun detach() {
        // Cancelling the scope also stops a lookup in its delay, so nothing touches the views
        // after detach.
        scope?.cancel()
        scope = null
        searchBar?.removeTextChangedListener(textWatcher)
        rootView = null
        searchBar = null
        container = null
        adapter = null
        dimmingView = null
    }

    fun setInstantSearchSettingsProvider(settingsProvider: InstantSearchSettingsProvider) {
        this.settingsProvider = settingsProvider
    }

    fun setShouldClearCache() {
        cache.clear()
    }

    fun forceHide() {
        job?.cancel()
        show(false)
    }

    private fun queryChanged(query: String) {
        // Each change cancels the last lookup, so a request goes out only once the text has held
        // still for DELAY_MILLIS.
        job?.cancel()
        val settings = settingsProvider?.getInstantSearchSettings()
        if (query.isEmpty() || settings == null) {
            show(false)
            return
        }
        // Before attach or after detach the scope is null, so no lookup starts.
        job = scope?.launch {
            // A cached query skips both the delay and the request, so its suggestions show at
            // once.
            val results = cache[query] ?: run {
                delay(DELAY_MILLIS)
                instantSearchManager.search(query, settings).also { cache[query] = it }
            }
            // The adapter is read after the wait, so a detach during the lookup makes this end
            // quietly.
            val adapter = adapter ?: return@launch
            // Stale suggestions are dropped: results for "ab" are not shown once the field reads
            // "abc".
            if (query == adapter.getTypedQuery().trim()) {
                adapter.setResults(results, query)
                // An empty result hides the list instead of showing an empty box.
                show(results.isNotEmpty())
            }
        }
    }

    private fun show(show: Boolean) {
        // Does nothing while not attached.
        val rootView = rootView ?: return
        val searchBar = searchBar ?: return
        if (show) {
            val rect = Rect()
            searchBar.getDrawingRect(rect)
            // The bar's rectangle is moved into the root's coordinates; for a bar spanning 100 to
            // 156 there, both views get a top margin of 156.
            rootView.offsetDescendantRectToMyCoords(searchBar, rect)
            for (view in listOf(container, dimmingView)) {
                (view?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = rect.bottom
                view?.requestLayout()
            }
        }
        // GONE, not INVISIBLE, so a hidden list takes no space and catches no taps.
        val visibility = if (show) View.VISIBLE else View.GONE
        container?.visibility = visibility
        dimmingView?.visibility = visibility
    }

    companion object {
        private const val DELAY_MILLIS = 300L
    }
}
