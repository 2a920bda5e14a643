/*
 * Values arrive through didLoadLookUpItems. applyFilter narrows them by the query into
 * filteredValues and refreshes the adapter, whose CellViewHolder rows read filteredValues and the
 * selection back through the fragment. The selection is a set of display names that is saved with
 * the title across recreation; the loaded values and the query are not saved. The view is built in
 * code: a toolbar, a search field, and a list that takes the remaining height.
 */
package com.renvinia.android.fragment

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.database.Database
import com.renvinia.android.entity.LookUpItem

/**
 * Dialog listing the values of one pick list, with a search field, an Add button in its toolbar
 * and a selection of display names. The values come in through [didLoadLookUpItems]; subclasses
 * decide what a tap does.
 */
open class LookUpItemListFragment : RoboORMSherlockDialogFragment(), Database.LookUpItemsListener {

    companion object {
        private const val MENU_ITEM_ADD = Menu.FIRST
        private const val STATE_SELECTION = "STATE_SELECTION"
        private const val STATE_TITLE = "STATE_TITLE"
    }

    /**
     * The full list from the last load; empty until the first didLoadLookUpItems.
     */
    private var values: List<LookUpItem> = emptyList()

    /**
     * The values whose display name contains the query, ignoring case.
     */
    var filteredValues: List<LookUpItem> = emptyList()
        private set

    /**
     * A LinkedHashSet holds no duplicates and keeps insertion order, which selectedValues returns.
     */
    private val selection = LinkedHashSet<String>()
    private var valueTitle: String? = null
    /**
     * Used by the next didLoadLookUpItems and then cleared.
     */
    private var scrollToItem: String? = null
    private var queryText = ""

    private var searchEditText: EditText? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Reads filteredValues on every call, so every change to that list must be followed by a
     * notify, as applyFilter does.
     */
    private val adapter = object : RecyclerView.Adapter<CellViewHolder>() {
        override fun getItemCount(): Int = filteredValues.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellViewHolder = newViewHolder(parent)

        override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
            holder.bind(position, this@LookUpItemListFragment)
        }
    }

    /**
     * Display names of the selected values, in the order they were selected.
     */
    val selectedValues: List<String?>
        get() = selection.toList()

    var query: String
        get() = queryText
        set(value) {
            // Setting the field's text also fires its text watcher, so the filter runs a second
            // time with the same query.
            queryText = value
            searchEditText?.setText(value)
            applyFilter()
        }

    fun setExistingValues(existingValues: List<String>) {
        // Replaces the whole selection; duplicate names collapse into one entry.
        selection.clear()
        selection.addAll(existingValues)
    }

    fun setValueTitle(title: String) {
        valueTitle = title
    }

    /**
     * The list scrolls to this value once the values are loaded next.
     */
    fun setScrollToItem(displayName: String) {
        scrollToItem = displayName
    }

    /**
     * Selects the value; without checkboxes it replaces the selection.
     */
    fun setSelectItem(displayName: String) {
        // Without checkboxes the list is single-choice, so the new value replaces the old one.
        if (!shouldShowSelectionCheckboxes()) {
            selection.clear()
        }
        selection.add(displayName)
    }

    /**
     * A null name is never in the set, so it is never selected.
     */
    fun isSelected(displayName: String?): Boolean = displayName in selection

    fun toggleSelection(position: Int) {
        // The position indexes filteredValues, not the full list. The rows are not refreshed here;
        // notifyDatasetChanged does that.
        val displayName = filteredValues[position].displayName
        if (!selection.remove(displayName)) {
            selection.add(displayName)
        }
    }

    fun notifyDatasetChanged() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Menu shown in the toolbar besides Add; 0 for none. Its items go to onOptionsItemSelected.
     */
    open fun fragmentMenuResourceID(): Int = 0

    /**
     * Selected values are shown in bold.
     */
    open fun shouldShowSelectionHighlight(): Boolean = true

    /**
     * With false, rows hide their checkboxes and setSelectItem keeps a single value.
     */
    open fun shouldShowSelectionCheckboxes(): Boolean = false

    open fun onItemClick(position: Int, item: String) {
    }

    open fun onItemLongClick(position: Int, item: String) {
    }

    open fun onAddButtonClicked() {
    }

    open fun newViewHolder(parent: ViewGroup): CellViewHolder = CellViewHolder(newDefaultCellView(parent))

    /**
     * If the query filters the pending value out, indexOfFirst gives -1 and no scroll happens, but
     * the request is still used up.
     */
    override fun didLoadLookUpItems(lookUpItems: List<LookUpItem>) {
        values = lookUpItems
        applyFilter()

        val displayName = scrollToItem ?: return
        scrollToItem = null
        val position = filteredValues.indexOfFirst { it.displayName == displayName }
        if (position >= 0) {
            recyclerView?.scrollToPosition(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Reads the key written in onSaveInstanceState.
            setExistingValues(savedInstanceState.getStringArrayList(STATE_SELECTION)!!)
            valueTitle = savedInstanceState.getString(STATE_TITLE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList(STATE_SELECTION, ArrayList(selection))
        outState.putString(STATE_TITLE, valueTitle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme is the DialogFragment's theme; the window title is removed because the toolbar
        // shows the title.
        val dialog = AppCompatDialog(requireContext(), theme)
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        val toolbar = Toolbar(context)
        toolbar.title = valueTitle
        // The subclass menu is inflated first, and Add is appended after it.
        if (fragmentMenuResourceID() != 0) {
            toolbar.inflateMenu(fragmentMenuResourceID())
        }
        toolbar.menu.add(Menu.NONE, MENU_ITEM_ADD, Menu.NONE, "Add").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == MENU_ITEM_ADD) {
                onAddButtonClicked()
                true
            } else {
                // Other items go to onOptionsItemSelected, whose return value tells the toolbar
                // whether the click was handled.
                onOptionsItemSelected(item)
            }
        }
        root.addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val editText = EditText(context)
        editText.hint = "Search"
        editText.inputType = InputType.TYPE_CLASS_TEXT
        editText.setSingleLine()
        // Puts the current query into the new field, so after the view is recreated the text and
        // the filter agree.
        editText.setText(queryText)
        editText.doAfterTextChanged {
            queryText = it?.toString() ?: ""
            applyFilter()
        }
        searchEditText = editText
        root.addView(editText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        recyclerView = list
        // Height 0 with weight 1 makes the list fill the height left below the toolbar and the
        // search field.
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        return root
    }

    override fun onStart() {
        super.onStart()
        // The dialog window is resized to fill the screen each time the dialog starts, once its
        // window exists.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both references are dropped with the view. The query setter and the scroll use safe
        // calls, so without a view they only update state.
        searchEditText = null
        recyclerView = null
    }

    private fun applyFilter() {
        val text = queryText.trim()
        // A query of " bea " is trimmed to "bea" and matches "The Beatles". Values with a null
        // display name never match a non-empty query.
        filteredValues = if (text.isEmpty()) values else values.filter { it.displayName?.contains(text, ignoreCase = true) == true }
        adapter.notifyDataSetChanged()
    }

    /**
     * A row with the display name (android.R.id.text1) and a checkbox (android.R.id.checkbox).
     */
    protected fun newDefaultCellView(parent: ViewGroup): View {
        val context = parent.context
        val row = newPickListRow(parent)

        val checkBox = CheckBox(context)
        checkBox.id = android.R.id.checkbox
        // The checkbox takes no clicks or focus, so taps reach the row's listener and the box only
        // reflects the selection.
        checkBox.isClickable = false
        checkBox.isFocusable = false
        row.addView(checkBox, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        return row
    }

    /**
     * Row of one value: its display name in android.R.id.text1 and, when shown, its selection in
     * the android.R.id.checkbox.
     */
    open class CellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(android.R.id.text1)
        /**
         * Nullable because custom rows may have no checkbox.
         */
        val checkBox: CheckBox? = itemView.findViewById(android.R.id.checkbox)

        /**
         * The fragment whose values a row made by a cell config shows.
         */
        lateinit var mSourceFragment: LookUpItemListFragment
            private set
        private var showsCheckbox = false

        /**
         * A row of [sourceFragment] made by a cell config: it shows its checkbox when the list
         * allows multiple selections. Whether None may be picked is up to the list.
         */
        constructor(sourceFragment: LookUpItemListFragment, itemView: View, allowsNone: Boolean, allowsMultipleSelections: Boolean) : this(itemView) {
            mSourceFragment = sourceFragment
            showsCheckbox = allowsMultipleSelections
        }

        /**
         * Only works for holders built with the four-argument constructor. The primary constructor
         * leaves mSourceFragment unset, and reading it throws.
         */
        open fun bind(position: Int) {
            bind(position, mSourceFragment)
            // Runs after the fragment-level bind, so this row's own setting overrides
            // shouldShowSelectionCheckboxes.
            checkBox?.visibility = if (showsCheckbox) View.VISIBLE else View.GONE
        }

        open fun bind(position: Int, fragment: LookUpItemListFragment) {
            val displayName = fragment.filteredValues[position].displayName
            val selected = fragment.isSelected(displayName)

            textView.text = displayName
            textView.setTypeface(null, if (selected && fragment.shouldShowSelectionHighlight()) Typeface.BOLD else Typeface.NORMAL)
            checkBox?.visibility = if (fragment.shouldShowSelectionCheckboxes()) View.VISIBLE else View.GONE
            checkBox?.isChecked = selected

            // bindingAdapterPosition is read at tap time because the row may have moved since
            // binding; the name is the one captured at bind.
            itemView.setOnClickListener { fragment.onItemClick(bindingAdapterPosition, displayName) }
            itemView.setOnLongClickListener {
                fragment.onItemLongClick(bindingAdapterPosition, displayName)
                true
            }
        }
    }
}

/**
 * A list row of the pick-list screens, with the display name (android.R.id.text1) filling its width.
 */
internal fun newPickListRow(parent: ViewGroup): LinearLayout {
    val context = parent.context
    val density = context.resources.displayMetrics.density

    val row = LinearLayout(context)
    row.orientation = LinearLayout.HORIZONTAL
    row.gravity = Gravity.CENTER_VERTICAL
    // A minimum of 48 dp: at density 3.0 this is 144 px.
    row.minimumHeight = (48 * density).toInt()
    row.setPadding((16 * density).toInt(), 0, (16 * density).toInt(), 0)
    val background = TypedValue()
    // The background is set only if the theme resolves the attribute.
    if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
        row.setBackgroundResource(background.resourceId)
    }
    row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    val textView = TextView(context)
    textView.id = android.R.id.text1
    textView.maxLines = 1
    // Width 0 with weight 1 lets the name take the space beside any checkbox that is added after
    // it.
    row.addView(textView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    return row
}
