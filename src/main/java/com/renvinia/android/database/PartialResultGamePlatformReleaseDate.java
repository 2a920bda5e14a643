/*
 * Adds a platform sort key and a release month and day to a game row, with one comparator per
 * field. The platform comparator works on the normalized key and the others on raw ints, so each
 * orders by a single field.
 */
package com.renvinia.android.database;

import android.text.TextUtils;

import com.renvinia.CLZStringUtils;

import java.util.Comparator;

public class PartialResultGamePlatformReleaseDate extends PartialResultGame
{
  public static final Comparator<PartialResultGamePlatformReleaseDate> COMPARATOR_PLATFORM = new Comparator<PartialResultGamePlatformReleaseDate>()
  {
    @Override
    public int compare(PartialResultGamePlatformReleaseDate object1, PartialResultGamePlatformReleaseDate object2)
    {
      return ALPHA_NUM_COMPARATOR.compare(object1.getPlatformSort(), object2.getPlatformSort());
    }
  };

  public static final Comparator<PartialResultGamePlatformReleaseDate> COMPARATOR_MONTH = new Comparator<PartialResultGamePlatformReleaseDate>()
  {
    @Override
    public int compare(PartialResultGamePlatformReleaseDate object1, PartialResultGamePlatformReleaseDate object2)
    {
      // Unset months are 0 and so sort before month 1; months 3 and 12 give -9, which places month
      // 3 first.
      return object1.getReleaseMonth() - object2.getReleaseMonth();
    }
  };

  public static final Comparator<PartialResultGamePlatformReleaseDate> COMPARATOR_DAY = new Comparator<PartialResultGamePlatformReleaseDate>()
  {
    @Override
    public int compare(PartialResultGamePlatformReleaseDate object1, PartialResultGamePlatformReleaseDate object2)
    {
      return object1.getReleaseDay() - object2.getReleaseDay();
    }
  };

  //---------

  private String mPlatformSort;

  public String getPlatformSort()
  {
    return mPlatformSort;
  }

  /**
   * A non-empty argument is normalized directly; otherwise the key is derived from getPlatform, so
   * setPlatform must be called first or the fallback works from a null platform.
   */
  public void setPlatformSort(String platformSort)
  {
    if (!TextUtils.isEmpty(platformSort)) {
      mPlatformSort = CLZStringUtils.normalizeForSorting(platformSort);
    } else {
      mPlatformSort = CLZStringUtils.normalizeForSorting(getPlatform());
    }
  }

  //----------

  private int mReleaseMonth;

  public int getReleaseMonth()
  {
    return mReleaseMonth;
  }

  public void setReleaseMonth(int releaseMonth)
  {
    mReleaseMonth = releaseMonth;
  }

  //----------

  private int mReleaseDay;

  public int getReleaseDay()
  {
    return mReleaseDay;
  }

  public void setReleaseDay(int releaseDay)
  {
    mReleaseDay = releaseDay;
  }

  //----------


  public PartialResultGamePlatformReleaseDate(int collectibleId)
  {
    super(collectibleId);
  }
}
