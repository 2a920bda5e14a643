/*
 * Adds one free-form string to a game row and orders rows by it through ALPHA_NUM_COMPARATOR,
 * comparing the string as stored without normalizing it.
 */
package com.renvinia.android.database;

import java.util.Comparator;

public class PartialResultGameString extends PartialResultGame
{
  public static final Comparator<PartialResultGameString> COMPARATOR_STRING = new Comparator<PartialResultGameString>()
  {
    @Override
    public int compare(PartialResultGameString object1, PartialResultGameString object2)
    {
      return ALPHA_NUM_COMPARATOR.compare(object1.getString(), object2.getString());
    }
  };

  //----------

  private String mString;

  public String getString()
  {
    return mString;
  }

  public void setString(String string)
  {
    mString = string;
  }

  //----------

  public PartialResultGameString(int collectibleId)
  {
    super(collectibleId);
  }
}
