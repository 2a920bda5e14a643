package com.renvinia.android.folder

/**
 * The "[None]" item: collectibles without a value for the folder's field.
 */
class NoneFolderItem : FolderItem("[None]", "")
