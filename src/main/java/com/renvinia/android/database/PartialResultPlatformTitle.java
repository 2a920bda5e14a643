/*
 * Adds a normalized platform sort key to a game row, with a comparator that orders rows by that
 * key through ALPHA_NUM_COMPARATOR.
 */
package com.renvinia.android.database;

import android.text.TextUtils;

import com.renvinia.CLZStringUtils;

import java.util.Comparator;

public class PartialResultPlatformTitle extends PartialResultGame
{
  public static final Comparator<PartialResultPlatformTitle> COMPARATOR_PLATFORM = new Comparator<PartialResultPlatformTitle>()
  {
    @Override
    public int compare(PartialResultPlatformTitle firstTitle, PartialResultPlatformTitle secondTitle)
    {
      return ALPHA_NUM_COMPARATOR.compare(firstTitle.getPlatformSort(), secondTitle.getPlatformSort());
    }
  };

  //----

  private String mPlatformSort;

  public String getPlatformSort()
  {
    return mPlatformSort;
  }

  /**
   * Empty or null input falls back to normalizing getPlatform, so setPlatform has to be called
   * first for the fallback to have a value.
   */
  public void setPlatformSort(String platformSort)
  {
    if (!TextUtils.isEmpty(platformSort)) {
      mPlatformSort = CLZStringUtils.normalizeForSorting(platformSort);
    } else {
      mPlatformSort = CLZStringUtils.normalizeForSorting(getPlatform());
    }
  }

  public PartialResultPlatformTitle(int collectibleId)
  {
    super(collectibleId);
  }
}
