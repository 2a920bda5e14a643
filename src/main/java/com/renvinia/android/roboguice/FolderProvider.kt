package com.renvinia.android.roboguice

import com.renvinia.android.folder.Folder

/**
 * The folders an app offers to group its collection by.
 */
abstract class FolderProvider {
    abstract val allFolders: List<Folder>

    abstract val sortTitleFolders: Set<Folder>

    abstract val sortNameFolders: Set<Folder>

    abstract val mostPopularFolders: List<Folder>
}
