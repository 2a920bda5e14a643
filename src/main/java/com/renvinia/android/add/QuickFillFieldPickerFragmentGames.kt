package com.renvinia.android.add

/** Offers every pre-fill field of the games app. */
class QuickFillFieldPickerFragmentGames : QuickFillFieldPickerFragment() {

    override val options: List<PrefillOption>
        get() = PrefillHelper.allOptions
}
