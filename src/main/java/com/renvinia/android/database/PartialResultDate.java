/*
 * Extends a game list row with separate year, month and day numbers and one comparator for each
 * part. Each comparator looks at a single field, so ordering by a full date takes all three, year
 * first.
 */
package com.renvinia.android.database;

import java.util.Comparator;

public class PartialResultDate extends PartialResultGame
{
  public static final Comparator<PartialResultDate> COMPARATOR_YEAR = new Comparator<PartialResultDate>()
  {
    @Override
    public int compare(PartialResultDate object1, PartialResultDate object2)
    {
      // Subtraction gives the sign: 1999 against 2001 yields -2, so the 1999 row sorts first. An
      // unset year stays 0 and sorts before any positive year.
      return object1.getYear() - object2.getYear();
    }
  };

  public static final Comparator<PartialResultDate> COMPARATOR_MONTH = new Comparator<PartialResultDate>()
  {
    @Override
    public int compare(PartialResultDate object1, PartialResultDate object2)
    {
      return object1.getMonth() - object2.getMonth();
    }
  };

  public static final Comparator<PartialResultDate> COMPARATOR_DAY = new Comparator<PartialResultDate>()
  {
    @Override
    public int compare(PartialResultDate object1, PartialResultDate object2)
    {
      // Days 5 and 20 give -15, so day 5 comes first; rows are only compared on the day, whatever
      // their month or year.
      return object1.getDay() - object2.getDay();
    }
  };

  //-----------

  private int mYear;

  public int getYear()
  {
    return mYear;
  }

  public void setYear(int year)
  {
    mYear = year;
  }

  //-----------

  private int mMonth;

  public int getMonth()
  {
    return mMonth;
  }

  public void setMonth(int month)
  {
    mMonth = month;
  }

  //----------

  private int mDay;

  public int getDay()
  {
    return mDay;
  }

  public void setDay(int day)
  {
    mDay = day;
  }

  //----------


  public PartialResultDate(int collectibleId)
  {
    super(collectibleId);
  }
}
