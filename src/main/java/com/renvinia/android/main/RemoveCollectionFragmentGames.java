/*
 * Gives the removal flow the games variant of the move-collection screen. Whenever
 * RemoveCollectionFragment asks for a move fragment, it gets a new MoveCollectionFragmentGames
 * instance.
 */
package com.renvinia.android.main;

import com.renvinia.android.managecollections.MoveCollectionFragment;
import com.renvinia.android.managecollections.RemoveCollectionFragment;

public final class RemoveCollectionFragmentGames extends RemoveCollectionFragment
{
    @Override
    public MoveCollectionFragment getNewMoveCollectionFragment() {
        return new MoveCollectionFragmentGames();
    }
}
