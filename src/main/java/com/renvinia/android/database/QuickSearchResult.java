package com.renvinia.android.database;

/**
 * One hit of the quick search, pointing at a collectible.
 */
public class QuickSearchResult
{
  private final int mCollectibleId;

  public QuickSearchResult(int collectibleId)
  {
    mCollectibleId = collectibleId;
  }

  public int getCollectibleId()
  {
    return mCollectibleId;
  }
}
