package com.renvinia.android.edit

/**
 * One tab of an edit screen: its fragment class and its title.
 */
class EditTabInfo(val fragmentClass: Class<out EditBaseFragment>, val tabTitle: String)
