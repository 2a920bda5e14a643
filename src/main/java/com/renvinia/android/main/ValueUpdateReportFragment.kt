package com.renvinia.android.main

import androidx.fragment.app.Fragment

/**
 * Base of the value update report fragment, which lays out the report itself.
 */
open class ValueUpdateReportFragment : Fragment()
