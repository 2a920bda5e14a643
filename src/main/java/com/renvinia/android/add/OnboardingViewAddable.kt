package com.renvinia.android.add

import android.view.ViewGroup

/** A pane that can show an add tab's onboarding hint over its content. */
interface OnboardingViewAddable {
    fun addOnboardingView(onboardingView: ViewGroup, leftMarginDp: Int, topMarginDp: Int)
}
