package com.renvinia.android.add

import java.io.Serializable

/** Options that a screen opening the pre-fill screen passes in its intent; subclasses hold the fields. */
open class PrefillActivityOptions : Serializable
