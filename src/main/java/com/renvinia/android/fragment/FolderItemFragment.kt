/*
 * The host passes a folder and collectible ids through setFolderAndCollectibleIds. reload then
 * loads the folder's data set for those ids in the view's lifecycle scope, and showDataSet builds
 * a new adapter. The rows are an optional all row, then one row per folder item, each tied to the
 * header of its first-letter section. The folder identifier and the ids are saved in the instance
 * state and restored in onCreate. Row taps run from the view holders to the Listener taken from
 * the context in onAttach. Subclasses may supply their own row type through
 * getFolderItemListItemFor.
 */
package com.renvinia.android.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The items of a folder for the given collectibles, each with its number of collectibles, under
 * section headers when the folder gives section titles. Tapping an item tells the host.
 */
abstract class FolderItemFragment : Fragment() {

    /**
     * Implemented by the hosting activity.
     */
    interface Listener {
        /**
         * Receives the folder item bound to the tapped row.
         */
        fun onFolderItemPicked(fragment: FolderItemFragment, folderItem: FolderItem)

        /**
         * The title of a first row standing for all collectibles of the folder; none when null.
         */
        fun getAllFolderItemsTitle(fragment: FolderItemFragment): String? = null

        /**
         * The default does nothing, so the all row ignores taps unless the host overrides this.
         */
        fun onAllFolderItemsPicked(fragment: FolderItemFragment) {
        }
    }

    /**
     * A section title row.
     */
    class SectionHeaderItem(val title: String) : AbstractHeaderItem<SectionHeaderItem.HeaderViewHolder>() {

        class HeaderViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {
            val textView: TextView = view.findViewById(R.id.list_headerview_text)
        }

        override fun getLayoutRes(): Int = R.layout.list_headerview

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): HeaderViewHolder {
            return HeaderViewHolder(view, adapter)
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: HeaderViewHolder, position: Int, payloads: List<Any?>) {
            holder.textView.text = title
        }

        /**
         * Headers compare by title, which matches the one-header-per-title map built in
         * showDataSet.
         */
        override fun equals(other: Any?): Boolean = other is SectionHeaderItem && other.title == title

        override fun hashCode(): Int = title.hashCode()
    }

    /**
     * A row of the list for one folder item.
     */
    abstract class FolderItemListItemBase<VH : FlexibleViewHolder>(val folderItem: FolderItem, header: SectionHeaderItem?) :
        AbstractSectionableItem<VH, SectionHeaderItem>(header)

    /**
     * The standard row: the item's name (its sort name where these are shown) and its number of
     * collectibles.
     */
    inner class FolderItemListItem(folderItem: FolderItem, header: SectionHeaderItem?) :
        FolderItemListItemBase<FolderItemListItem.ViewHolder>(folderItem, header) {

        inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
            val nameTextView: TextView = view.findViewById(android.R.id.text1)
            val countTextView: TextView = view.findViewById(android.R.id.text2)
            var boundItem: FolderItem? = null

            override fun onClick(view: View) {
                super.onClick(view)
                boundItem?.let { folderItemFragmentListener?.onFolderItemPicked(this@FolderItemFragment, it) }
            }
        }

        override fun getLayoutRes(): Int = android.R.layout.simple_list_item_2

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
            return ViewHolder(view, adapter)
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any?>) {
            holder.boundItem = folderItem
            holder.nameTextView.text = displayTitleFor(folderItem)
            holder.countTextView.text = "" + folderItem.numberOfCollectibles()
        }

        /**
         * Identity equality keeps two rows for equal folder items as separate entries in the
         * adapter.
         */
        override fun equals(other: Any?): Boolean = this === other

        override fun hashCode(): Int = System.identityHashCode(this)
    }

    /**
     * The row for all collectibles of the folder.
     */
    private inner class AllFolderItemsListItem(val title: String) : AbstractSectionableItem<AllFolderItemsListItem.ViewHolder, SectionHeaderItem>(null) {

        inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
            val nameTextView: TextView = view.findViewById(android.R.id.text1)

            override fun onClick(view: View) {
                super.onClick(view)
                folderItemFragmentListener?.onAllFolderItemsPicked(this@FolderItemFragment)
            }
        }

        override fun getLayoutRes(): Int = android.R.layout.simple_list_item_1

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
            return ViewHolder(view, adapter)
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any?>) {
            holder.nameTextView.text = title
        }

        override fun equals(other: Any?): Boolean = this === other

        override fun hashCode(): Int = System.identityHashCode(this)
    }

    companion object {
        private const val STATE_FOLDER_IDENTIFIER = "STATE_FOLDER_IDENTIFIER"
        private const val STATE_COLLECTIBLE_IDS = "STATE_COLLECTIBLE_IDS"
        private const val OTHER_SECTION_TITLE = "#"
    }

    private val app = CLZApplication.instance

    /**
     * Set by setFolderAndCollectibleIds or restored from saved state in onCreate.
     */
    var folder: Folder? = null
        private set

    /**
     * Whether items show their sort names, for folders whose items have them.
     */
    var _showSortNames = false
        private set

    var folderItemFragmentListener: Listener? = null
        private set

    /**
     * Replaced by a new list on each setFolderAndCollectibleIds call. reload compares it by
     * identity to drop results that came in late.
     */
    private var collectibleIds: TIntList? = null
    private var recyclerView: RecyclerView? = null

    open fun getFolderItemListItemFor(folderItem: FolderItem, item: SectionHeaderItem?): FolderItemListItemBase<*> {
        return FolderItemListItem(folderItem, item)
    }

    /**
     * Shows the items of the folder for these collectibles.
     */
    fun setFolderAndCollectibleIds(folder: Folder, collectibleIds: TIntList) {
        this.folder = folder
        // A new list object each time gives each call its own identity, which reload checks once
        // its load is done.
        this.collectibleIds = TIntArrayList(collectibleIds)
        // Before the view exists only the fields change; onViewCreated starts the load later.
        if (view != null) {
            reload()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a Listener leaves this null, and taps then do nothing.
        if (context is Listener) {
            folderItemFragmentListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once per fragment instance; a later change to the pref shows only on a new
        // instance.
        _showSortNames = app.prefs.displayShowSortTitles

        // State is restored only when no folder was already set, so values set before onCreate
        // take priority. An identifier that matches no folder leaves folder null, and reload then
        // shows nothing.
        if (savedInstanceState != null && folder == null) {
            val identifier = savedInstanceState.getString(STATE_FOLDER_IDENTIFIER)
            folder = app.folderProvider.allFolders.firstOrNull { it.folderIdentifier == identifier }
            savedInstanceState.getIntArray(STATE_COLLECTIBLE_IDS)?.let { collectibleIds = TIntArrayList(it) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        this.recyclerView = recyclerView
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reload()
    }

    override fun onDestroyView() {
        // Dropping the reference makes a load that finishes after the view is gone stop at the
        // null check in showDataSet.
        recyclerView = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        folder?.let { outState.putString(STATE_FOLDER_IDENTIFIER, it.folderIdentifier) }
        collectibleIds?.let { outState.putIntArray(STATE_COLLECTIBLE_IDS, it.toArray()) }
    }

    private fun reload() {
        val folder = folder ?: return
        val ids = collectibleIds ?: return
        // The coroutine belongs to the view's lifecycle, so it ends with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            val dataSet = folder.getFolderItemDataSetForCollectibleIds(app.database, false, ids)
            // Shows the result only if neither the folder nor the ids were replaced during the
            // load. With two quick calls, the first load finds new ids and is discarded.
            if (folder === this@FolderItemFragment.folder && ids === collectibleIds) {
                showDataSet(dataSet)
            }
        }
    }

    private fun showDataSet(dataSet: Folder.FolderDataSet) {
        val recyclerView = recyclerView ?: return

        val sectionTitles = dataSet.sectionSet.sectionTitles
        // One header per section title; null when the folder gives no titles, and then every row
        // has no header.
        val headers = sectionTitles?.associateWith { SectionHeaderItem(it) }

        val items = ArrayList<IFlexible<*>>()
        // The all row comes first and has no header.
        folderItemFragmentListener?.getAllFolderItemsTitle(this)?.let { items.add(AllFolderItemsListItem(it)) }
        for (folderItem in dataSet.folderItems) {
            // An item whose section resolves to null, or to a title missing from the map, gets no
            // header.
            val header = if (headers != null && sectionTitles != null) headers[sectionTitleFor(folderItem, sectionTitles)] else null
            items.add(getFolderItemListItemFor(folderItem, header))
        }

        // Clicks reach the rows' view holders only while the adapter has a click listener.
        val adapter = FlexibleAdapter<IFlexible<*>>(items, FlexibleAdapter.OnItemClickListener { _, _ -> false })
        if (headers != null) {
            // Makes the section headers visible as soon as the adapter is attached.
            adapter.setDisplayHeadersAtStartUp(true)
        }
        recyclerView.adapter = adapter
    }

    /**
     * The section of an item: the first letter of the name it is listed by, "#" for names that
     * start otherwise.
     */
    private fun sectionTitleFor(folderItem: FolderItem, sectionTitles: List<String>): String? {
        // A null name becomes empty, its letter is empty too, and so it falls to the # section.
        val name = displayTitleFor(folderItem) ?: ""
        // "beatles" gives "B". "3 Doors" gives "3", which goes to # when "3" is not a section
        // title.
        val letter = name.take(1).uppercase(Locale.ROOT)
        if (letter in sectionTitles) {
            return letter
        }
        // Null when the folder has no # section, and the row is then left without a header.
        return if (OTHER_SECTION_TITLE in sectionTitles) OTHER_SECTION_TITLE else null
    }

    private fun displayTitleFor(folderItem: FolderItem): String? {
        // Counts as false while no folder is set.
        val hasSortNames = folder?.folderItemsHaveSortNames() ?: false
        // The sort title is used only when the pref is on, the folder has sort names and this
        // item's sort title is not empty; otherwise the display name is used.
        if (_showSortNames && hasSortNames && !folderItem.sortTitle.isNullOrEmpty()) {
            return folderItem.sortTitle
        }
        return folderItem.displayName
    }
}
