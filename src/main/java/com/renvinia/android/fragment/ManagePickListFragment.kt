/*
 * Lists one pick list's values, filters them by a search field and edits them through child
 * dialogs. database.getLookupItems delivers values to didLoadLookUpItems. That method stores them,
 * drops selected ids that no longer exist and rebuilds filteredValues, which is the list the
 * adapter and view holders read. Usage counts are computed lazily per row and cached until the
 * next reload. Selected ids drive a support action mode offering Merge and Delete. The selection
 * survives view and fragment recreation through onDestroyView and the saved state. Renames and
 * adds report back through didSaveLookUpItem. Merges and deletes run on the IO dispatcher, then
 * end the action mode and reload.
 */
package com.renvinia.android.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.picklists.PickListEditor
import com.renvinia.android.pojo.ManagePickListInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the values of one pick list with the number of items using each. A tap renames a value and
 * Add adds one; a long press starts selecting values, which can then be merged into one of them or
 * deleted.
 */
open class ManagePickListFragment : RoboORMSherlockFragment(), Database.LookUpItemsListener, ManagePickListDetailDisplayNameFragment.Listener {

    companion object {
        private const val ARG_PICKLIST = "ARG_PICKLIST"
        private const val STATE_SELECTED_IDS = "STATE_SELECTED_IDS"
        private const val MENU_ITEM_ADD = Menu.FIRST
        private const val MENU_ITEM_MERGE = Menu.FIRST + 1
        private const val MENU_ITEM_DELETE = Menu.FIRST + 2
        private const val FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL"
        private const val FRAGMENT_TAG_MERGE = "FRAGMENT_TAG_MERGE"
        /**
         * Translucent gray that replaces a selected row's background.
         */
        private val SELECTED_COLOR = Color.argb(0x40, 0x80, 0x80, 0x80)

        /**
         * A fragment of the pick list's own list class.
         */
        fun newInstance(pickListInfo: ManagePickListInfo): ManagePickListFragment {
            // Only the identifier goes into the arguments. onCreate resolves it back to the
            // ManagePickListInfo.
            val fragment = pickListInfo.listFragmentClass.newInstance()
            val args = Bundle()
            args.putString(ARG_PICKLIST, pickListInfo.identifier)
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var managePickListInfo: ManagePickListInfo
        private set

    private val database = CLZApplication.instance.database

    private var values: List<LookUpItem> = emptyList()

    /**
     * The values whose display name contains the search text, ignoring case.
     */
    var filteredValues: List<LookUpItem> = emptyList()
        private set

    /**
     * Holds ids rather than objects, so a selection still matches after a reload produces new
     * LookUpItem instances.
     */
    private val selectedIds = LinkedHashSet<Int>()
    /**
     * Maps a value id to its usage count. It is filled as rows bind and cleared by reload so
     * counts are recomputed after edits.
     */
    private val usageCounts = HashMap<Int, Int>()
    private var queryText = ""
    private var actionMode: ActionMode? = null

    private val adapter = object : RecyclerView.Adapter<ManagePickListCellViewHolder>() {
        override fun getItemCount(): Int = filteredValues.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManagePickListCellViewHolder = getNewViewHolder(parent)

        override fun onBindViewHolder(holder: ManagePickListCellViewHolder, position: Int) {
            holder.bind(position)
        }
    }

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            menu.add(Menu.NONE, MENU_ITEM_MERGE, Menu.NONE, "Merge").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, "Delete").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            return true
        }

        // Merge needs at least two selected values and Delete at least one. With one selected,
        // only Delete shows.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.title = "${selectedIds.size} selected"
            menu.findItem(MENU_ITEM_MERGE).isVisible = selectedIds.size > 1
            menu.findItem(MENU_ITEM_DELETE).isVisible = selectedIds.isNotEmpty()
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                MENU_ITEM_MERGE -> showMergeDialog()
                MENU_ITEM_DELETE -> confirmDelete()
                else -> return false
            }
            return true
        }

        // Runs however the mode ends, including finish() calls in this class. It clears the
        // selection and redraws the rows.
        override fun onDestroyActionMode(mode: ActionMode) {
            actionMode = null
            selectedIds.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument or an identifier the provider cannot resolve throws here.
        managePickListInfo = CLZApplication.instance.pickListInfoProvider.getPickListInfoForIdentifier(requireArguments().getString(ARG_PICKLIST)!!)!!
        setHasOptionsMenu(true)
        // The selection is restored before the load, so didLoadLookUpItems can prune ids that no
        // longer exist.
        savedInstanceState?.getIntArray(STATE_SELECTED_IDS)?.let { ids -> selectedIds.addAll(ids.toList()) }
        reload()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL

        val searchEditText = EditText(context)
        searchEditText.hint = "Search ${managePickListInfo.pluralName}"
        searchEditText.inputType = InputType.TYPE_CLASS_TEXT
        searchEditText.setSingleLine()
        // Set before the watcher is attached, so restoring the search text does not trigger a
        // filter pass.
        searchEditText.setText(queryText)
        searchEditText.doAfterTextChanged {
            queryText = it?.toString() ?: ""
            applyFilter()
        }
        root.addView(searchEditText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        // Height 0 with weight 1 makes the list fill the space below the search field.
        root.addView(recyclerView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restarts the action mode for a selection restored from saved state or kept by
        // onDestroyView.
        if (selectedIds.isNotEmpty()) {
            startSelecting()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putIntArray(STATE_SELECTED_IDS, selectedIds.toIntArray())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val mode = actionMode
        if (mode != null) {
            // Keeps the selection for the next view; finishing the mode would clear it.
            val ids = ArrayList(selectedIds)
            // finish() runs onDestroyActionMode, which clears selectedIds. The copy is taken first
            // and re-added after.
            mode.finish()
            selectedIds.addAll(ids)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, MENU_ITEM_ADD, Menu.NONE, "Add").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_ITEM_ADD) {
            showDetail(null)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun didLoadLookUpItems(lookUpItems: List<LookUpItem>) {
        values = lookUpItems
        val ids = lookUpItems.map { it.id }.toSet()
        // Drops ids of values that were deleted or merged away. invalidate then updates the title
        // count and the menu.
        selectedIds.retainAll(ids)
        applyFilter()
        actionMode?.invalidate()
    }

    override fun didSaveLookUpItem(fragment: ManagePickListDetailDisplayNameFragment, lookUpItem: LookUpItem) {
        reload()
    }

    /**
     * Called by the merge dialog: the selected values are merged into the selected value with
     * this display name.
     */
    fun didPickLookUpItemForMerge(displayName: String) {
        val selectedItems = selectedItems()
        // The merge target is the first selected value with exactly this name. If none matches,
        // nothing is merged.
        val target = selectedItems.firstOrNull { it.displayName == displayName } ?: return
        runAndReload { PickListEditor(database).merge(selectedItems, target) }
    }

    open fun getNewViewHolder(parent: ViewGroup): ManagePickListCellViewHolder {
        return ManagePickListCellViewHolder(newDefaultCellView(parent))
    }

    private fun reload() {
        usageCounts.clear()
        database.getLookupItems(managePickListInfo.itemClass, this)
    }

    private fun applyFilter() {
        val text = queryText.trim()
        // A query of " re " is trimmed to "re" and matches "Red" and "Green". Values with a null
        // display name never pass a non-empty query.
        filteredValues = if (text.isEmpty()) values else values.filter { it.displayName?.contains(text, ignoreCase = true) == true }
        adapter.notifyDataSetChanged()
    }

    private fun usageCount(lookUpItem: LookUpItem): Int {
        // countUsage runs on the thread that binds the row, at most once per id until reload
        // clears the cache.
        return usageCounts.getOrPut(lookUpItem.id) { database.countUsage(lookUpItem) }
    }

    /**
     * The result keeps the order of values, not the order in which values were selected.
     */
    private fun selectedItems(): List<LookUpItem> = values.filter { it.id in selectedIds }

    private fun onCellClicked(lookUpItem: LookUpItem) {
        if (actionMode != null) {
            toggleSelection(lookUpItem)
        } else {
            showDetail(lookUpItem)
        }
    }

    private fun toggleSelection(lookUpItem: LookUpItem) {
        // remove returns false when the id was absent, and in that case it is added. This toggles
        // the id with a single lookup.
        if (!selectedIds.remove(lookUpItem.id)) {
            selectedIds.add(lookUpItem.id)
        }
        adapter.notifyDataSetChanged()

        // Deselecting the last value ends the mode and the first selection starts it. Otherwise
        // only the title and menu are refreshed.
        if (selectedIds.isEmpty()) {
            actionMode?.finish()
        } else if (actionMode == null) {
            startSelecting()
        } else {
            actionMode?.invalidate()
        }
    }

    private fun startSelecting() {
        // Requires the host activity to be an AppCompatActivity.
        actionMode = (requireActivity() as AppCompatActivity).startSupportActionMode(actionModeCallback)
    }

    private fun showDetail(lookUpItem: LookUpItem?) {
        // No existing-values list is passed, so the dialog's duplicate check rests on its database
        // lookup.
        ManagePickListDetailDisplayNameFragment.newInstance(managePickListInfo, lookUpItem, null)
            .show(childFragmentManager, FRAGMENT_TAG_DETAIL)
    }

    private fun showMergeDialog() {
        val mergeDialogFragment = MergeDialogFragment()
        mergeDialogFragment.values = selectedItems()
        mergeDialogFragment.listener = this
        mergeDialogFragment.database = database
        mergeDialogFragment.show(childFragmentManager, FRAGMENT_TAG_MERGE)
    }

    private fun confirmDelete() {
        val selectedItems = selectedItems()
        // One selected value "Red" gives "Delete "Red"?". Three give "Delete 3" followed by the
        // plural name.
        val what = if (selectedItems.size == 1) "\"${selectedItems[0].displayName}\"" else "${selectedItems.size} ${managePickListInfo.pluralName}"
        val effect = if (selectedItems.size == 1) "It is removed from every item that uses it." else "They are removed from every item that uses them."
        ThreeButtonDialogFragment.newInstance("Delete", "Delete $what? $effect", "Delete", null, "Cancel",
            ThreeButtonDialogFragment.OnPositiveButtonClickListener {
                // Deletes the values selected when the dialog was built, even if the selection
                // changes while it is open.
                runAndReload { PickListEditor(database).delete(selectedItems) }
            }).show(childFragmentManager)
    }

    /**
     * work runs off the main thread. The action mode is finished and the list reloaded only after
     * work returns. The coroutine is tied to the fragment's lifecycleScope.
     */
    private fun runAndReload(work: () -> Unit) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { work() }
            actionMode?.finish()
            reload()
        }
    }

    /**
     * A row with the display name (android.R.id.text1) and the usage count (R.id.count).
     */
    private fun newDefaultCellView(parent: ViewGroup): View {
        val context = parent.context
        // The row from newPickListRow supplies the text1 view, and the count view is appended
        // after it.
        val row = newPickListRow(parent)

        val countTextView = TextView(context)
        countTextView.id = R.id.count
        row.addView(countTextView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        return row
    }

    /**
     * Row of one value: its display name in android.R.id.text1 and, when the row has one, its
     * usage count in R.id.count. Selected rows are shaded.
     */
    open inner class ManagePickListCellViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(android.R.id.text1)
        /**
         * Nullable, so subclass rows without R.id.count still bind; they just show no count.
         */
        val countTextView: TextView? = itemView.findViewById(R.id.count)
        /**
         * The row's own background is captured once, so deselecting a row restores it.
         */
        private val normalBackground = itemView.background

        open fun bind(i: Int) {
            val lookUpItem = filteredValues[i]
            textView.text = lookUpItem.displayName
            countTextView?.text = usageCount(lookUpItem).toString()

            if (lookUpItem.id in selectedIds) {
                itemView.background = ColorDrawable(SELECTED_COLOR)
            } else {
                itemView.background = normalBackground
            }

            // Listeners are reset on each bind because holders are reused. Each listener captures
            // the value now shown in this row.
            itemView.setOnClickListener { onCellClicked(lookUpItem) }
            itemView.setOnLongClickListener {
                toggleSelection(lookUpItem)
                true
            }
        }
    }
}
