package com.renvinia.android.edit

import java.io.Serializable

/**
 * One field that the edit-multiple screen can set; equal by title and identifier, so it survives
 * being passed in fragment arguments.
 */
data class EditMultipleOption(val title: String, val identifier: String) : Serializable
