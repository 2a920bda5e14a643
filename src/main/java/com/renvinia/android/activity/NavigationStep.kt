package com.renvinia.android.activity

import com.renvinia.android.folder.FolderItemStub

/**
 * One level of a navigation state: the folder item picked there, or all items.
 */
class NavigationStep(val folderItemStub: FolderItemStub?, val allSelected: Boolean)
