package com.renvinia.android.activity

/**
 * The path of folder choices the user took in the main list, outermost first.
 */
class NavigationState(val navigationSteps: List<NavigationStep>)
