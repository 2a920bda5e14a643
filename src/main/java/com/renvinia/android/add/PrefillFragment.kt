package com.renvinia.android.add

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.edit.removeFromParent

/**
 * The pre-fill form: the user's favourite fields, whose values are stored and given to each item
 * added. The field views are made once per fragment and laid out again when the favourites
 * change; the values are saved when the screen pauses.
 */
abstract class PrefillFragment : Fragment() {

    companion object {
        private const val MENU_ITEM_FIELDS = Menu.FIRST
        private const val MENU_ITEM_CLEAR = Menu.FIRST + 1
        private const val FRAGMENT_TAG_FIELD_PICKER = "FRAGMENT_TAG_FIELD_PICKER"
    }

    abstract val toolBarTitle: String
    abstract val alwaysShowText: String

    /**
     * True while the form edits the stored defaults; the quantity then only shows, as it applies
     * to one add session. Off when the screen was opened for an add.
     */
    val inSettingsMode: Boolean
        get() = activity?.intent?.getBooleanExtra(PreFillActivity.INTENT_EXTRA_ADDING, false) != true

    private lateinit var alwaysShowSwitch: SwitchCompat
    private lateinit var fieldsLayout: LinearLayout

    abstract fun initializeViewsWith(context: Context)
    abstract fun getEditViewForOption(option: PrefillOption): View
    abstract fun removeCustomFieldsFromParent()
    abstract fun getQuickFillData(): PrefillData
    protected abstract fun getNewQuickFillFieldPickerDialogFragment(): PreFillFieldPickerDialogFragment
    abstract fun clearQuickFillValues()
    abstract fun getFavoriteEditFieldsFromPrefs(): MutableList<PrefillOption>
    abstract fun copyFieldDefaultsToPrefill()

    open fun setInitialValues() {
        alwaysShowSwitch.isChecked = CLZApplication.instance.prefs.alwaysShowPreFill
    }

    open fun saveQuickFillValues() {
        CLZApplication.instance.prefs.alwaysShowPreFill = alwaysShowSwitch.isChecked
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        val context = requireContext()
        alwaysShowSwitch = SwitchCompat(context)
        alwaysShowSwitch.text = alwaysShowText
        initializeViewsWith(context)
        copyFieldDefaultsToPrefill()
        setInitialValues()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        val padding = CLZUtils.convertDpToPixel(8)
        content.setPadding(padding, padding, padding, padding)
        // The fields keep their values in the prefs, and their inner views share ids.
        content.isSaveFromParentEnabled = false
        alwaysShowSwitch.removeFromParent()
        content.addView(alwaysShowSwitch, newFieldLayoutParams())
        fieldsLayout = LinearLayout(context)
        fieldsLayout.orientation = LinearLayout.VERTICAL
        content.addView(fieldsLayout)
        layoutFields()
        val scrollView = ScrollView(context)
        scrollView.addView(content)
        return scrollView
    }

    override fun onPause() {
        super.onPause()
        saveQuickFillValues()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(Menu.NONE, MENU_ITEM_FIELDS, Menu.NONE, "Fields").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        menu.add(Menu.NONE, MENU_ITEM_CLEAR, Menu.NONE, "Clear")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            MENU_ITEM_FIELDS -> {
                CLZApplication.instance.prefs.alwaysShowPreFill = alwaysShowSwitch.isChecked
                getNewQuickFillFieldPickerDialogFragment().show(childFragmentManager, FRAGMENT_TAG_FIELD_PICKER)
            }
            MENU_ITEM_CLEAR -> {
                clearQuickFillValues()
                setInitialValues()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Called by the field picker when it closes.
     */
    fun didChangeFavoriteFields() {
        alwaysShowSwitch.isChecked = CLZApplication.instance.prefs.alwaysShowPreFill
        layoutFields()
    }

    private fun layoutFields() {
        removeCustomFieldsFromParent()
        fieldsLayout.removeAllViews()
        val favorites = getFavoriteEditFieldsFromPrefs()
        if (favorites.isEmpty()) {
            val textView = TextView(fieldsLayout.context)
            textView.text = "No fields to pre-fill yet. Tap Fields to pick them."
            fieldsLayout.addView(textView, newFieldLayoutParams())
        }
        for (option in favorites) {
            fieldsLayout.addView(getEditViewForOption(option), newFieldLayoutParams())
        }
    }

    private fun newFieldLayoutParams(): LinearLayout.LayoutParams {
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val margin = CLZUtils.convertDpToPixel(4)
        params.setMargins(margin, margin, margin, margin)
        return params
    }
}
