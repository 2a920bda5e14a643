/*
 * Adds a release month and day to a game row, with one ascending comparator for each. The year
 * that goes with them is the inherited release year, ordered by COMPARATOR_RELEASE_YEAR.
 */
package com.renvinia.android.database;

import java.util.Comparator;

public class PartialResultGameReleaseDate extends PartialResultGame
{
  public static final Comparator<PartialResultGameReleaseDate> COMPARATOR_RELEASE_MONTH = new Comparator<PartialResultGameReleaseDate>()
  {
    @Override
    public int compare(PartialResultGameReleaseDate object1, PartialResultGameReleaseDate object2)
    {
      // Subtracts raw ints: months 11 and 2 give 9, so month 2 sorts first.
      return object1.getReleaseDateMonth() - object2.getReleaseDateMonth();
    }
  };

  public static final Comparator<PartialResultGameReleaseDate> COMPARATOR_RELEASE_DAY = new Comparator<PartialResultGameReleaseDate>()
  {
    @Override
    public int compare(PartialResultGameReleaseDate object1, PartialResultGameReleaseDate object2)
    {
      return object1.getReleaseDateDay() - object2.getReleaseDateDay();
    }
  };

  //----------

  private int mReleaseDateMonth;

  public int getReleaseDateMonth()
  {
    return mReleaseDateMonth;
  }

  public void setReleaseDateMonth(int releaseDateMonth)
  {
    mReleaseDateMonth = releaseDateMonth;
  }

  //----------

  private int mReleaseDateDay;

  public int getReleaseDateDay()
  {
    return mReleaseDateDay;
  }

  public void setReleaseDateDay(int releaseDateDay)
  {
    mReleaseDateDay = releaseDateDay;
  }

  //-----------


  public PartialResultGameReleaseDate(int collectibleId)
  {
    super(collectibleId);
  }
}
