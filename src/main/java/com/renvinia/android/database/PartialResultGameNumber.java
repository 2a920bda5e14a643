/*
 * Adds one integer number to a game row, and COMPARATOR_NUMBER orders rows by it in ascending
 * order: 4 comes before 10 because 4 - 10 is negative.
 */
package com.renvinia.android.database;

import java.util.Comparator;

public class PartialResultGameNumber extends PartialResultGame
{
  public static final Comparator<PartialResultGameNumber> COMPARATOR_NUMBER = new Comparator<PartialResultGameNumber>()
  {
    @Override
    public int compare(PartialResultGameNumber object1, PartialResultGameNumber object2)
    {
      return object1.getNumber() - object2.getNumber();
    }
  };

  //-----------

  private int mNumber;

  public int getNumber()
  {
    return mNumber;
  }

  public void setNumber(int number)
  {
    mNumber = number;
  }

  //-----------


  public PartialResultGameNumber(int collectibleId)
  {
    super(collectibleId);
  }
}
