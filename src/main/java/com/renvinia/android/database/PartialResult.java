package com.renvinia.android.database;

import com.renvinia.AlphaNumComparator;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

import java.util.Comparator;
import java.util.List;

/**
 * A list row: the few fields of one collectible needed to show and sort it, plus the text and
 * icon the current sort option adds to the cell.
 */
public abstract class PartialResult
{
  public static final Comparator<String> ALPHA_NUM_COMPARATOR = new AlphaNumComparator();

  private final int mId;
  private String mFullCoverPath;
  private int mFrontCoverWidth;
  private int mFrontCoverHeight;
  private String mCellField;
  private int mImageResource;

  public PartialResult(int collectibleId)
  {
    mId = collectibleId;
  }

  public int getId()
  {
    return mId;
  }

  /**
   * The main text of the row, such as the title.
   */
  public abstract String getDingen();

  public String getFullCoverPath()
  {
    return mFullCoverPath;
  }

  public void setFullCoverPath(String fullCoverPath)
  {
    mFullCoverPath = fullCoverPath;
  }

  public void setFrontCoverWidth(int frontCoverWidth)
  {
    mFrontCoverWidth = frontCoverWidth;
  }

  public void setFrontCoverHeight(int frontCoverHeight)
  {
    mFrontCoverHeight = frontCoverHeight;
  }

  public String getDisplayCoverPath()
  {
    return mFullCoverPath;
  }

  public int getDisplayCoverWidth()
  {
    return mFrontCoverWidth;
  }

  public int getDisplayCoverHeight()
  {
    return mFrontCoverHeight;
  }

  public String getCellField()
  {
    return mCellField;
  }

  public void setCellField(String cellField)
  {
    mCellField = cellField;
  }

  public int getImageResource()
  {
    return mImageResource;
  }

  public void setImageResource(int imageResource)
  {
    mImageResource = imageResource;
  }

  public static TIntList getIdListFromPartialResults(List<? extends PartialResult> partialResults)
  {
    TIntList ids = new TIntArrayList(partialResults.size());
    for (PartialResult partialResult : partialResults) {
      ids.add(partialResult.getId());
    }
    return ids;
  }
}
