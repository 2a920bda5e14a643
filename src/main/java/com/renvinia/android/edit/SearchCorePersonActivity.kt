/*
 * Provides a base search screen for finding a person. Subclasses supply the person type, the
 * query, the offline search, the item and result builders and the JSON parsing. Each edit of the
 * search field cancels the previous search job and starts a new one on the IO dispatcher; clearing
 * the field empties the list instead. A clickable hint opens an add-person dialog. Whatever is
 * picked there is returned to the caller as an activity result under RESULT_EXTRA_PERSON_RESULT,
 * and then the screen finishes. Local and online result lists are combined by mergeResults, with
 * local entries first.
 */
package com.renvinia.android.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.util.ChangedTextWatcher
import com.renvinia.android.util.ExtraSpaceVerticalLinearLayoutManager
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.DividerItemDecoration
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.viewholders.FlexibleViewHolder

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Views are bound in onCreate, so the lateinit fields below must not be read before setContentView
 * has run.
 */
abstract class SearchCorePersonActivity : DialogWhenLargeActivity() {
    private lateinit var toolbar: Toolbar
    private lateinit var textInputLayout: TextInputLayout
    protected lateinit var searchTextInputEditText: TextInputEditText
    private lateinit var recyclerView: RecyclerView
    internal lateinit var cantFindFrameLayout: FrameLayout
    private lateinit var cantFindTextView: TextView

    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Set on the first onResume, so the keyboard pops up once per instance rather than on every
     * return to the screen.
     */
    private var didPopUpKeyboardOnSearchField = false

    /**
     * Created with the instance, so the adapter already exists when onCreate attaches it to the
     * RecyclerView. It is internal so other code in the module can swap its data set.
     */
    internal var flexibleAdapter = FlexibleAdapter<AbstractFlexibleItem<*>>(ArrayList())

    override fun onCreate(savedInstanceState: Bundle?) {

        // Prefs are read before super.onCreate so they are already set during the base class
        // setup.
        prefs = CLZApplication.instance.prefs
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_core_person)
        toolbar = findViewById(R.id.toolbar)
        textInputLayout = findViewById(R.id.textInputLayout)
        searchTextInputEditText = findViewById(R.id.searchTextInputEditText)
        recyclerView = findViewById(R.id.recyclerView)
        cantFindFrameLayout = findViewById(R.id.cantFindFrameLayout)
        cantFindTextView = findViewById(R.id.cantFindTextView)

        layoutManager = ExtraSpaceVerticalLinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = flexibleAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, 1, 0))

        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.title = "Find ${getPersonTypeString()}"

        searchTextInputEditText.addTextChangedListener(object : ChangedTextWatcher() {
            override fun textDidChange(text: String?) {
                val searchString = text ?: ""

                // Cancels the job started for the previous text, so only the latest text keeps a
                // search running. Cancellation is cooperative and only takes effect at suspension
                // points.
                currentJob?.cancel()

                // An empty field clears the list, scrolls to the top and hides the loading dialog
                // without starting a new job.
                if (searchString.isEmpty()) {
                    flexibleAdapter.updateDataSet(ArrayList<AbstractFlexibleItem<*>>())
                    layoutManager.scrollToPosition(0)
                    hideIndeterminateLoadingDialog()
                    return
                }

                // The job runs on the IO dispatcher in lifecycleScope, so it is also cancelled
                // when the activity is destroyed.
                currentJob = lifecycleScope.async(Dispatchers.IO) {
                    runSearch(this@SearchCorePersonActivity, searchString)
                }

                // The hint is shown once the text is longer than two characters, for example "abc"
                // but not "ab". It is only requested while the hint is still hidden.
                if (searchString.length > 2 && cantFindFrameLayout.visibility == View.GONE) {
                    lifecycleScope.launch {
                        showCantFindHint(this@SearchCorePersonActivity)
                    }
                }
            }
        })

        // Done hides the keyboard and consumes the action. Every other action returns false, so
        // default handling still runs.
        searchTextInputEditText.setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                val inputManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                true
            } else {
                false
            }
        }

        textInputLayout.hint = "Search"

        // For a type string of "Author" this reads "Can't find the right author? Add your own".
        val clickSpannableText = "Can't find the right ${getPersonTypeString().lowercase(Locale.ROOT)}? Add your own"
        val clickSpannableBuilder = SpannableString(clickSpannableText)
        // The span covers the whole text, so a tap anywhere on it opens the dialog.
        // LinkMovementMethod is what lets a ClickableSpan receive taps.
        clickSpannableBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                showAddPersonDialog()
            }
        }, 0, clickSpannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        cantFindTextView.text = clickSpannableBuilder
        cantFindTextView.movementMethod = LinkMovementMethod.getInstance()
        cantFindTextView.text = clickSpannableBuilder

        // Stays hidden until the search text grows past two characters.
        cantFindFrameLayout.visibility = View.GONE


        val coordinatorLayout: View = findViewById(R.id.coordinatorLayout)

        // Adds the system-bar top inset to the supplied padding so the toolbar clears the status
        // bar. The other sides are left as they are.
        coordinatorLayout.doOnApplyWindowInsetsPadding { v, windowInsets, padding ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            val newPadding = padding.top + insets.top
            v.setPadding(v.paddingLeft, newPadding, v.paddingRight, v.paddingBottom)
        }

        // Adds the bottom system-bar inset so the hint sits above the navigation bar.
        cantFindFrameLayout.doOnApplyWindowInsetsPadding { v, windowInsets, padding ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            val newPadding = padding.bottom + insets.bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, newPadding)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // Local results first, then online results whose core id isn't already present locally
    internal fun mergeResults(localPersons: List<PersonSearchResult>, internetPersons: List<PersonSearchResult>): List<PersonSearchResult> {

        val personResults = ArrayList<PersonSearchResult>()
        personResults.addAll(localPersons)

        // Each online entry is checked against every local entry by coreId. For example, local
        // [A(1), B(2)] and online [C(2), D(3)] give [A, B, D]. Duplicates inside the online list
        // are kept, because they are only compared with local entries.
        outer@ for (l_online in internetPersons) {
            for (l_local in localPersons) {

                if (l_local.coreId == l_online.coreId) {
                    continue@outer
                }

            }
            personResults.add(l_online)
        }

        return personResults
    }

    override fun onResume() {
        super.onResume()

        if (!didPopUpKeyboardOnSearchField) {
            didPopUpKeyboardOnSearchField = true
            searchTextInputEditText.requestFocus()

            val activity = this

            // Showing the keyboard is delayed 300 ms after requestFocus. The Handler is bound to
            // the main thread's looper, since onResume runs there.
            Handler().postDelayed(Runnable {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(activity.searchTextInputEditText, 0)
            }, 300)
        }
    }

    abstract fun getPersonTypeString() : String

    abstract fun getSearchUrl(): String

    abstract fun getJsonQueryObject(searchString: String): JSONObject

    abstract suspend fun doOfflineSearch(searchString: String): List<AbstractFlexibleItem<*>>

    /**
     * Switches to the IO dispatcher for the network search, so it can be called from a main-thread
     * coroutine.
     */
    suspend fun doOnlineSearch(queryObject: JSONObject, searchString: String, preparedSearchURL: String): List<AbstractFlexibleItem<*>> {
        val list = withContext(Dispatchers.IO) {
            runOnlineSearch(searchString, queryObject, preparedSearchURL, this@SearchCorePersonActivity)
        }
        return list
    }

    /**
     * The dialog is prefilled with the current search text. A pick records the custom person as
     * the result and closes this screen.
     */
    open fun showAddPersonDialog() {
        val dialogFrag = AddPersonDialogFragment()
        dialogFrag.personTypeString = getPersonTypeString()
        dialogFrag.initialName = searchTextInputEditText.text.toString()
        dialogFrag.listener = object : AddPersonDialogFragment.Listener {
            override fun addPersonDialogFragmentDidPick(addPersonDialogFragment: AddPersonDialogFragment, displayName: String, persona: String?) {
                // The result is set before finish so the caller receives it.
                recordResult(getNewCustomPersonResult(displayName, persona))
                finish()
            }
        }
        dialogFrag.show(supportFragmentManager, FRAGMENT_TAG_ADD_PERSON)
    }

    /**
     * Only sets the result. Finishing the activity is left to the caller.
     */
    protected fun recordResult(person: PersonSearchResult) {

        val intent = Intent()
        intent.putExtra(RESULT_EXTRA_PERSON_RESULT, person)

        setResult(Activity.RESULT_OK, intent)
    }

    /**
     * Holds the latest search job. It is null until the first non-empty text.
     */
    private var currentJob: Job? = null

    abstract fun getNewPersonItem(personSearchResult: PersonSearchResult): PersonItem

    abstract fun getNewCustomPersonResult(name: String, persona: String?): PersonSearchResult

    abstract fun parseResultObject(jsonObject: JSONObject): PersonSearchResult

    /**
     * Equality is by identity, so two items wrapping equal persons still count as different items.
     */
    abstract inner class PersonItem(val person: PersonSearchResult) : AbstractFlexibleItem<FlexibleViewHolder>() {

        override fun equals(other: Any?): Boolean {
            return this === other
        }

    }

    open inner class PersonViewHolder(itemView: View, flexibleAdapter: FlexibleAdapter<*>) : FlexibleViewHolder(itemView, flexibleAdapter)

    companion object {
        private const val IO_BUFFER_SIZE = 8192

        const val LOCAL_PERSON_LIMIT = 10L

        const val RESULT_EXTRA_PERSON_RESULT = "RESULT_EXTRA_PERSON_RESULT"

        private const val FRAGMENT_TAG_ADD_PERSON = "FRAGMENT_TAG_ADD_PERSON"
    }

    private lateinit var prefs: Prefs
}
