/*
 * A final, games-specific subclass of MoveCollectionFragment that adds no members of its own.
 */
package com.renvinia.android.main;

import com.renvinia.android.managecollections.MoveCollectionFragment;

public final class MoveCollectionFragmentGames extends MoveCollectionFragment
{

}
