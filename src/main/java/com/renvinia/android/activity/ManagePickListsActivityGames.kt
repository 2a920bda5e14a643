/*
 * Games variant of the pick-list management screen, adding nothing to its parent.
 */
package com.renvinia.android.activity

class ManagePickListsActivityGames : ManagePickListsActivity() {
}
