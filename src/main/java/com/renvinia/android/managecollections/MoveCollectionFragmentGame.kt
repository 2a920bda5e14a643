/*
 * Game variant of the move fragment that adds nothing to MoveCollectionFragment.
 * RemoveCollectionFragmentGame creates it.
 */
package com.renvinia.android.managecollections

class MoveCollectionFragmentGame : MoveCollectionFragment()
