package com.renvinia.android.findvalue

/**
 * A tab of [FindValueActivity]: its fragment and its title.
 */
class TabInfo(val fragment: FindValueTabFragment, val title: String)
