package com.renvinia.android.picklists

import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.folder.Folder
import com.renvinia.android.pojo.ManagePickListInfo

/**
 * The pick lists an app lets users manage, and which folder belongs to each.
 */
abstract class PickListInfoProvider {

    abstract val picklistInfoList: List<ManagePickListInfo>

    abstract val managePickListFolders: Map<Folder, ManagePickListInfo>

    /**
     * Pick lists whose unused values are kept when unused values are removed.
     */
    abstract val removeUnusedExceptions: List<ManagePickListInfo>

    fun getPickListInfoForClass(clazz: Class<out LookUpItem>): ManagePickListInfo? {
        return picklistInfoList.firstOrNull { it.itemClass == clazz }
    }

    fun getPickListInfoForIdentifier(identifier: String): ManagePickListInfo? {
        return picklistInfoList.firstOrNull { it.identifier == identifier }
    }
}
