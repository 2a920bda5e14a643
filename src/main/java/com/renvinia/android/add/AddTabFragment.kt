/*
 * Each resume tries to add the onboarding hint. The view kept in currentOnboardingView stops
 * repeat resumes from adding a second hint until hideOnboardingView clears it. The hint is
 * inflated from the subclass layout, given its text, and handed to the target pane with margins in
 * dp.
 */
package com.renvinia.android.add

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvinia.R
import com.renvinia.android.edit.removeFromParent
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.interf.AddTab

/**
 * Base of the add screen's tabs. While [shouldShowOnboardingView] holds, the tab shows a hint with
 * its onboarding text in the pane of [getFragmentForOnboarding]; tapping the hint dismisses it for
 * good.
 */
abstract class AddTabFragment : RoboORMSherlockFragment(), AddTab {
    var currentOnboardingView: View? = null

    abstract fun shouldShowOnboardingView(): Boolean
    abstract fun getGetOnboardingLayoutId(): Int
    abstract fun getOnboardingText(): String
    abstract fun getOnboardingLeftMarginDp(): Int
    abstract fun getOnboardingTopMarginDp(): Int
    abstract fun getFragmentForOnboarding(): OnboardingViewAddable
    abstract fun userDidDismissOnboardingView()

    override fun onResume() {
        super.onResume()
        showOnboardingViewIfNeeded()
    }

    protected fun showOnboardingViewIfNeeded() {
        // A layout id of 0 turns the hint off, and a missing view means the tab's view does not
        // exist yet.
        if (currentOnboardingView != null || view == null || getGetOnboardingLayoutId() == 0 || !shouldShowOnboardingView()) {
            return
        }
        // Inflated without a parent, so the layout params given by the target pane apply when it
        // is added.
        val onboardingView = LayoutInflater.from(requireContext()).inflate(getGetOnboardingLayoutId(), null) as ViewGroup
        onboardingView.findViewById<TextView>(R.id.textView)?.text = getOnboardingText()
        onboardingView.setOnClickListener {
            // The subclass records the dismissal before the view is removed.
            userDidDismissOnboardingView()
            hideOnboardingView()
        }
        currentOnboardingView = onboardingView
        getFragmentForOnboarding().addOnboardingView(onboardingView, getOnboardingLeftMarginDp(), getOnboardingTopMarginDp())
    }

    fun hideOnboardingView() {
        // Detaches the hint from its parent and clears the field, so a later check may show a new
        // hint.
        currentOnboardingView?.removeFromParent()
        currentOnboardingView = null
    }

    override fun navigateToSearchable() {
    }

    override fun shouldLockPortrait(): Boolean {
        return false
    }
}
