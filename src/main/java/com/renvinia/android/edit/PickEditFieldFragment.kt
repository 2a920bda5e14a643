/*
 * Lists every edit option as a checkbox row, with a Favorites section above when there are static
 * or starred favourites. The checked identifiers are kept in one ordered set, filled at creation
 * from saved state or the preselected options and written back on save. A tap on a star saves the
 * new favourite set through the subclass and rebuilds the whole list. Because an option can have a
 * row in both sections, each checkbox change updates every box from the shared set. In
 * single-select mode a new tick first clears the set.
 */
package com.renvinia.android.edit

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvinia.CLZUtils
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList

/**
 * Step one of the edit-multiple screen: a checklist of the fields to edit, favourites first. A
 * star marks a favourite; static favourites (identifiers) are always listed there, unstarred.
 */
abstract class PickEditFieldFragment : Fragment() {

    companion object {
        /**
         * Bundle key of the collectible ids, read back by the collectibleIds getter.
         */
        private const val ARG_COLLECTIBLE_IDS = "ARG_COLLECTIBLE_IDS"
        private const val STATE_SELECTED = "STATE_SELECTED"
    }

    abstract val allPickItems: List<EditMultipleOption>
    abstract val favorites: List<EditMultipleOption>
    abstract val preSelectedFields: List<EditMultipleOption>
    abstract val staticFavorites: List<String>
    abstract val preSelectedStaticFavorites: List<String>
    abstract val overrideLeftIconImageResource: Int?
    abstract val isMultiSelect: Boolean

    abstract fun saveFavorites(favorites: Set<EditMultipleOption>)

    /**
     * Each read builds a new list from the arguments; requireArguments throws if setCollectibleIds
     * was never called.
     */
    val collectibleIds: TIntList
        get() = TIntArrayList(requireArguments().getIntArray(ARG_COLLECTIBLE_IDS))

    /**
     * Replaces the whole arguments bundle, so it should run before the fragment is attached.
     */
    fun setCollectibleIds(collectibleIds: TIntList) {
        arguments = Bundle().apply { putIntArray(ARG_COLLECTIBLE_IDS, collectibleIds.toArray()) }
    }

    /**
     * Holds identifiers, not options: it keeps tick order, drops repeats and survives the list
     * being rebuilt.
     */
    private val selectedIdentifiers = LinkedHashSet<String>()
    /**
     * One entry per row; an option shown in both sections has two boxes here.
     */
    private val checkBoxes = ArrayList<Pair<String, CheckBox>>()
    private lateinit var listLayout: LinearLayout

    /**
     * The checked options, in the order of allPickItems.
     */
    val selectedOptions: List<EditMultipleOption>
        get() = allPickItems.filter { selectedIdentifiers.contains(it.identifier) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val saved = savedInstanceState?.getStringArrayList(STATE_SELECTED)
        // Saved state wins over the preselection. With nothing saved, preselected fields "a" and
        // "b" and static favourite "c" give the set a, b, c.
        selectedIdentifiers.addAll(saved ?: preSelectedFields.map { it.identifier } + preSelectedStaticFavorites)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into an ArrayList because the bundle takes only that type.
        outState.putStringArrayList(STATE_SELECTED, ArrayList(selectedIdentifiers))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        listLayout = LinearLayout(inflater.context)
        listLayout.orientation = LinearLayout.VERTICAL
        fillList()
        return ScrollView(inflater.context).apply { addView(listLayout) }
    }

    private fun fillList() {
        // Also runs after a star toggle, so old rows and their box entries are dropped first.
        listLayout.removeAllViews()
        checkBoxes.clear()
        val all = allPickItems
        val favoriteOptions = favorites
        // Static favourites appear in allPickItems order; an identifier not among allPickItems
        // gets no row.
        val staticOptions = all.filter { staticFavorites.contains(it.identifier) }
        if (staticOptions.isNotEmpty() || favoriteOptions.isNotEmpty()) {
            addHeader("Favorites")
            staticOptions.forEach { addRow(it, null) }
            // Favourites that are also static are listed once, as the unstarred static row.
            favoriteOptions.filter { !staticOptions.contains(it) }.forEach { addRow(it, favoriteOptions) }
        }
        addHeader("All Fields")
        // Every option is repeated under All Fields; static ones get no star there either.
        all.forEach { addRow(it, if (staticOptions.contains(it)) null else favoriteOptions) }
    }

    private fun addHeader(title: String) {
        val textView = TextView(requireContext())
        textView.text = title
        textView.setTypeface(null, Typeface.BOLD)
        // 16 dp on the sides and top, 4 dp below, so the header sits close to its first row.
        val padding = CLZUtils.convertDpToPixel(16)
        textView.setPadding(padding, padding, padding, CLZUtils.convertDpToPixel(4))
        listLayout.addView(textView)
    }

    /**
     * favoriteOptions is null for a row without a star.
     */
    private fun addRow(option: EditMultipleOption, favoriteOptions: List<EditMultipleOption>?) {
        val context = requireContext()
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_VERTICAL
        val padding = CLZUtils.convertDpToPixel(8)
        row.setPadding(padding, 0, padding, 0)

        val icon = ImageView(context)
        val size = CLZUtils.convertDpToPixel(40)
        row.addView(icon, LinearLayout.LayoutParams(size, size))
        val overrideIcon = overrideLeftIconImageResource
        // An override icon takes the place of the star and has no click handler, so favourites
        // cannot be changed.
        if (overrideIcon != null) {
            icon.setImageResource(overrideIcon)
        } else if (favoriteOptions != null) {
            val isFavorite = favoriteOptions.contains(option)
            icon.setImageResource(if (isFavorite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
            icon.setOnClickListener {
                // isFavorite was taken when the row was built; this is valid because fillList
                // rebuilds every row right after saving.
                saveFavorites(if (isFavorite) favoriteOptions.toSet() - option else favoriteOptions.toSet() + option)
                fillList()
            }
        }

        val checkBox = CheckBox(context)
        checkBox.text = option.title
        checkBox.isChecked = selectedIdentifiers.contains(option.identifier)
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != selectedIdentifiers.contains(option.identifier)) {
                if (isChecked && !isMultiSelect) {
                    selectedIdentifiers.clear()
                }
                if (isChecked) selectedIdentifiers.add(option.identifier) else selectedIdentifiers.remove(option.identifier)
                // Every box, including a second row of the same option, is brought in line with
                // the set.
                checkBoxes.forEach { (identifier, box) -> box.isChecked = selectedIdentifiers.contains(identifier) }
            }
        }
        checkBoxes.add(Pair(option.identifier, checkBox))
        // Weight 1 with width 0 lets the checkbox take the space the 40 dp icon leaves.
        row.addView(checkBox, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        listLayout.addView(row)
    }
}
