package com.renvinia.android.edit

import com.renvinia.android.AppConstants
import com.renvinia.android.database.Database
import com.renvinia.android.picklists.PickListInfoProvider

/**
 * What the rows of the edit-multiple screen work with.
 */
class EditMultipleContext(val appConstants: AppConstants, val database: Database, val pickListInfoProvider: PickListInfoProvider)
