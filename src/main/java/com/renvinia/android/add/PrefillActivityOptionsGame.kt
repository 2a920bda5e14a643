/*
 * Pre-fill screen options for games, which record whether hardware is being added.
 */
package com.renvinia.android.add

class PrefillActivityOptionsGame(val isAddingHardware: Boolean) : PrefillActivityOptions()
