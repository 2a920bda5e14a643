package com.renvinia.android.main;

/**
 * Games move fragment returned by RemoveCollectionFragmentGames; it adds no behaviour of its own.
 */
public final class MoveCollectionFragmentGames extends MoveCollectionFragment
{

}
