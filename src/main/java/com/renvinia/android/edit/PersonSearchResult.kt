package com.renvinia.android.edit

import java.io.Serializable

/**
 * A person found by [SearchCorePersonActivity], handed back to the caller in the result intent.
 * A person the user added has no Core id.
 */
open class PersonSearchResult(val coreId: String?) : Serializable
