/*
 * Concrete subclass that adds nothing, so QuickSearchManager's search can be instantiated.
 */
package com.renvinia.android.quicksearch;

public class QuickSearchManagerGames extends QuickSearchManager
{
}
