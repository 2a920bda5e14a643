/*
 * Holds the date a game was added, split into year, month and day ints, with one ascending
 * comparator per part and one for the inherited index. Each comparator orders by a single field
 * only, so COMPARATOR_INDEX can order rows whose added-date parts all match.
 */
package com.renvinia.android.database;

import java.util.Comparator;

public class PartialResultDateAdded extends PartialResultGame
{
  public static final Comparator<PartialResultDateAdded> COMPARATOR_ADDED_YEAR = new Comparator<PartialResultDateAdded>()
  {
    @Override
    public int compare(PartialResultDateAdded object1, PartialResultDateAdded object2)
    {
      // Integer subtraction: 2020 against 2018 gives 2, so the 2018 row sorts first; an unset year
      // is 0 and comes before any positive year.
      return object1.getDateAddedYear() - object2.getDateAddedYear();
    }
  };

  public static final Comparator<PartialResultDateAdded> COMPARATOR_ADDED_MONTH = new Comparator<PartialResultDateAdded>()
  {
    @Override
    public int compare(PartialResultDateAdded object1, PartialResultDateAdded object2)
    {
      return object1.getDateAddedMonth() - object2.getDateAddedMonth();
    }
  };

  public static final Comparator<PartialResultDateAdded> COMPARATOR_ADDED_DAY = new Comparator<PartialResultDateAdded>()
  {
    @Override
    public int compare(PartialResultDateAdded object1, PartialResultDateAdded object2)
    {
      return object1.getDateAddedDay() - object2.getDateAddedDay();
    }
  };

  public static final Comparator<PartialResultDateAdded> COMPARATOR_INDEX = new Comparator<PartialResultDateAdded>()
  {
    @Override
    public int compare(PartialResultDateAdded object1, PartialResultDateAdded object2)
    {
      // getIndex comes from PartialResultGame; indexes 3 and 7 give -4, which puts index 3 first.
      return object1.getIndex() - object2.getIndex();
    }
  };

  // ----------

  private int mDateAddedYear;

  public int getDateAddedYear()
  {
    return mDateAddedYear;
  }

  public void setDateAddedYear(int dateAddedYear)
  {
    mDateAddedYear = dateAddedYear;
  }

  // ----------

  private int mDateAddedMonth;

  public int getDateAddedMonth()
  {
    return mDateAddedMonth;
  }

  public void setDateAddedMonth(int dateAddedMonth)
  {
    mDateAddedMonth = dateAddedMonth;
  }

  // ----------

  private int mDateAddedDay;

  public int getDateAddedDay()
  {
    return mDateAddedDay;
  }

  public void setDateAddedDay(int dateAddedDay)
  {
    mDateAddedDay = dateAddedDay;
  }

  // ----------

  public PartialResultDateAdded(int collectibleId)
  {
    super(collectibleId);
  }
}
