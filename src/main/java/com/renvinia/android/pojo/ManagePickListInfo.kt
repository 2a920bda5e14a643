package com.renvinia.android.pojo

import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.fragment.ManagePickListDetailDisplayNameFragment
import com.renvinia.android.fragment.ManagePickListFragment
import com.renvinia.android.fragment.MultipleLookUpItemPickerFragment
import com.renvinia.android.fragment.SingleLookUpItemPickerFragment
import com.renvinia.android.lookupitempicker.LookUpItemPickerFragment

/**
 * Describes one pick list: its value class, its names, and the screens that list, edit and pick
 * its values. identifier is unique among the pick lists of an app.
 */
class ManagePickListInfo(
    val itemClass: Class<out LookUpItem>,
    val name: String,
    val pluralName: String,
    val identifier: String,
    val listFragmentClass: Class<out ManagePickListFragment>,
    val detailFragmentClass: Class<out ManagePickListDetailDisplayNameFragment>,
    val cellProvider: LookUpItemPickerFragment.LookUpItemCellProvider? = null
) {

    /**
     * A picker of one value of this list, titled with the list's name.
     */
    fun newSingleValueLookUpItemPickerFragment(): SingleLookUpItemPickerFragment {
        val fragment = SingleLookUpItemPickerFragment()
        fragment.setValueTitle(name)
        return fragment
    }

    /**
     * A picker of several values of this list, titled with the list's plural name.
     */
    fun newMultipleValuePickerFragment(): MultipleLookUpItemPickerFragment {
        val fragment = MultipleLookUpItemPickerFragment()
        fragment.setValueTitle(pluralName)
        return fragment
    }
}
