package com.renvinia.android.findvalue

import androidx.fragment.app.Fragment

/**
 * A tab of the Check Value screen; [FindValueActivity] tells it when it is shown and hidden.
 */
abstract class FindValueTabFragment : Fragment() {
    protected var isActiveTab = false
        private set

    open fun willBecomeActivez() {}

    open fun willBecomeInactive() {}

    fun fragmentWillBecomeActive() {
        isActiveTab = true
        willBecomeActivez()
    }

    fun fragmentWillBecomeInactive() {
        isActiveTab = false
        willBecomeInactive()
    }
}
