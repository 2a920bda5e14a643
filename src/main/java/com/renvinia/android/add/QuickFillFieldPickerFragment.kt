package com.renvinia.android.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.renvinia.android.CLZApplication

/**
 * A check box per pre-fill field; each change saves the checked fields as the favourites.
 */
abstract class QuickFillFieldPickerFragment : Fragment() {

    abstract val options: List<PrefillOption>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val prefs = CLZApplication.instance.prefs
        val favorites = PrefillHelper.getFavoriteEditFieldsFromPrefs(prefs)
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        val checkBoxes = options.map { option ->
            val checkBox = CheckBox(context)
            checkBox.text = option.title
            checkBox.isChecked = favorites.contains(option)
            list.addView(checkBox)
            checkBox
        }
        for (checkBox in checkBoxes) {
            checkBox.setOnCheckedChangeListener { _, _ ->
                PrefillHelper.saveFavoriteEditFields(prefs, options.filterIndexed { index, _ -> checkBoxes[index].isChecked })
            }
        }
        val scrollView = ScrollView(context)
        scrollView.addView(list)
        return scrollView
    }
}
