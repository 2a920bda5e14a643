/*
 * Holds the per-game fields loaded for a list row, such as title, platform, value, completeness,
 * collection status and cover paths. Its comparators each order rows by one field, either through
 * the shared ALPHA_NUM_COMPARATOR or by integer subtraction. Title ordering uses normalized
 * strings: the sort title is normalized when it is set, the plain title lazily on first access.
 * The inherited cover accessors are overridden so that a sealed toys-to-life item with a back
 * cover path shows that image instead, with its size read from the file header on first request
 * and cached.
 */
package com.renvinia.android.database;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.add.TtlType;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.enums.GameCompleteness;
import com.renvinia.android.enums.GameItemType;

import java.util.Comparator;

public class PartialResultGame extends PartialResult
{
  /**
   * Reads the value cached by setSortTitle; for a row on which setSortTitle was never called, null
   * is passed here.
   */
  public static final Comparator<PartialResultGame> COMPARATOR_SORT_TITLE = new Comparator<PartialResultGame>()
  {
    @Override
    public int compare(PartialResultGame object1, PartialResultGame object2)
    {
      return ALPHA_NUM_COMPARATOR.compare(object1.getNormalizedSortTitle(), object2.getNormalizedSortTitle());
    }
  };

  /**
   * getNormalizedTitle fills its cache on first call, so sorting with this comparator also
   * computes each row's normalized title once.
   */
  public static final Comparator<PartialResultGame> COMPARATOR_TITLE = new Comparator<PartialResultGame>()
  {
    @Override
    public int compare(PartialResultGame object1, PartialResultGame object2)
    {
      return ALPHA_NUM_COMPARATOR.compare(object1.getNormalizedTitle(), object2.getNormalizedTitle());
    }
  };

  /**
   * Integer subtraction: 2005 against 1998 gives 7, so the 1998 row comes first; an unset year is
   * 0 and sorts ahead of any positive year.
   */
  public static final Comparator<PartialResultGame> COMPARATOR_RELEASE_YEAR = new Comparator<PartialResultGame>()
  {
    @Override
    public int compare(PartialResultGame object1, PartialResultGame object2)
    {
      return object1.getReleaseYear() - object2.getReleaseYear();
    }
  };

  /**
   * A missing TtlType is compared as a null sort name; both lines do the same null check, written
   * in opposite order.
   */
  public static final Comparator<PartialResultGame> COMPARATOR_TTL_TYPE = new Comparator<PartialResultGame>()
  {
    @Override
    public int compare(PartialResultGame partialResult1, PartialResultGame partialResult2)
    {
      String ttlType1 = partialResult1.getTtlType() == null ? null : partialResult1.getTtlType().getSortName();
      String ttlType2 = partialResult2.getTtlType() != null ? partialResult2.getTtlType().getSortName() : null;

      return ALPHA_NUM_COMPARATOR.compare(ttlType1, ttlType2);
    }
  };

  public static final Comparator<PartialResultGame> COMPARATOR_SERIES = new Comparator<PartialResultGame>()
  {
    @Override
    public int compare(PartialResultGame partialResult1, PartialResultGame partialResult2)
    {
      return ALPHA_NUM_COMPARATOR.compare(partialResult1.getSeries(), partialResult2.getSeries());
    }
  };

  public static final Comparator<PartialResultGame> COMPARATOR_TTL_SUB_TYPE = new Comparator<PartialResultGame>()
  {
    @Override
    public int compare(PartialResultGame partialResult1, PartialResultGame partialResult2)
    {
      return ALPHA_NUM_COMPARATOR.compare(partialResult1.getTtlSubType(), partialResult2.getTtlSubType());
    }
  };

  //----------

  private TtlType mTtlType;

  public TtlType getTtlType()
  {
    return mTtlType;
  }

  public void setTtlType(TtlType ttlType)
  {
    mTtlType = ttlType;
  }

  //----------

  private String mTtlSubType;

  public String getTtlSubType()
  {
    return mTtlSubType;
  }

  public void setTtlSubType(String ttlSubType)
  {
    mTtlSubType = ttlSubType;
  }

  //----------

  private String mSeries;

  public String getSeries()
  {
    return mSeries;
  }

  public void setSeries(String series)
  {
    mSeries = series;
  }

  //----------

  private String mClzId;

  public String getClzId()
  {
    return mClzId;
  }

  public void setClzId(String clzId)
  {
    mClzId = clzId;
  }

  //----------

  private GameCompleteness mCompleteness;

  public GameCompleteness getCompleteness()
  {
    return mCompleteness;
  }

  public void setCompleteness(GameCompleteness completeness)
  {
    mCompleteness = completeness;
  }

  //---------

  private int mValueCents;

  public int getValueCents()
  {
    return mValueCents;
  }

  public void setValueCents(int valueCents)
  {
    mValueCents = valueCents;
  }

  //---------

  private String mTitle;

  public String getTitle()
  {
    return mTitle;
  }

  public void setTitle(String title)
  {
    mTitle = title;
  }

  //---------

  private String mNormalizedSortTitle;
  /**
   * Set together with mNormalizedSortTitle by setSortTitle; sorting reads only the normalized
   * copy.
   */
  private String mSortTitle;

  public String getNormalizedSortTitle()
  {
    return mNormalizedSortTitle;
  }

  /**
   * An empty or null sort title falls back to the current title, so setTitle must run first: with
   * title "Halo" and sort title "", mSortTitle becomes "Halo" and the normalized field is computed
   * from it. Called before setTitle, the fallback is null.
   */
  public void setSortTitle(String sortTitle)
  {
    if (TextUtils.isEmpty(sortTitle)) {
      sortTitle = getTitle();
    }

    mSortTitle = sortTitle;
    mNormalizedSortTitle = CLZStringUtils.normalizeForSorting(sortTitle);
  }

  public String getSortTitle()
  {
    return mSortTitle;
  }

  //--------

  private String mPlatform;

  public String getPlatform()
  {
    return mPlatform;
  }

  public void setPlatform(String platform)
  {
    mPlatform = platform;
  }

  //----

  private int mReleaseYear;

  public int getReleaseYear()
  {
    return mReleaseYear;
  }

  public void setReleaseYear(int releaseYear)
  {
    mReleaseYear = releaseYear;
  }

  //----

  private int mIndex;

  public int getIndex()
  {
    return mIndex;
  }

  public void setIndex(int index)
  {
    mIndex = index;
  }

  //----

  private CollectionStatus mCollectionStatus;

  public CollectionStatus getCollectionStatus()
  {
    return mCollectionStatus;
  }

  public void setCollectionStatus(CollectionStatus collectionStatus)
  {
    mCollectionStatus = collectionStatus;
  }

  //----

  private boolean mCompleted;

  public boolean isCompleted()
  {
    return mCompleted;
  }

  public void setCompleted(boolean completed)
  {
    mCompleted = completed;
  }

  //----

  private String mNormalizedTitle;

  /**
   * Computed once and cached, so a setTitle made after the first call leaves the cached value
   * unchanged.
   */
  public String getNormalizedTitle()
  {
    if (mNormalizedTitle == null) {
      mNormalizedTitle = CLZStringUtils.normalizeForSearchingAndSortingNotNull(getTitle());
    }
    return mNormalizedTitle;
  }

  //----

  private int mQuantity;

  public int getQuantity()
  {
    return mQuantity;
  }

  public void setQuantity(int quantity)
  {
    mQuantity = quantity;
  }

  //----

  @Override
  public String getDingen()
  {
    return mTitle;
  }

  //---------

  private boolean hasManual;

  public boolean hasManual()
  {
    return hasManual;
  }

  public void setHasManual(boolean has)
  {
    hasManual = has;
  }

  //--------

  private boolean hasBox;

  public boolean hasBox()
  {
    return hasBox;
  }

  public void setHasBox(boolean has)
  {
    hasBox = has;
  }

  //--------

  private String mBackdropPath;

  public String getBackdropPath()
  {
    return mBackdropPath;
  }

  public void setBackdropPath(String backdropPath)
  {
    mBackdropPath = backdropPath;
  }

  //--------

  private GameItemType gameItemType;

  public GameItemType getGameItemType()
  {
    return gameItemType;
  }

  public void setGameItemType(GameItemType gameItemType)
  {
    this.gameItemType = gameItemType;
  }

  //----------

  private int mBackCoverWidth = -1;
  private int mBackCoverHeight = -1;

  private String mBackCoverPath;

  public void setBackCoverPath(String backCoverPath)
  {
    mBackCoverPath = backCoverPath;
  }

  /**
   * Switches to the back cover path only when shouldUseBackCoverAsDisplayCover holds; otherwise
   * the base class's cover is used.
   */
  @Override
  public String getDisplayCoverPath()
  {
    if (shouldUseBackCoverAsDisplayCover()) {
      return mBackCoverPath;
    } else {
      return super.getDisplayCoverPath();
    }
  }

  @Override
  public int getDisplayCoverHeight()
  {
    if (shouldUseBackCoverAsDisplayCover()) {
      // The height and width getters share one lazy read: whichever is asked first fills both
      // fields, so the file is read at most once.
      if (mBackCoverHeight == -1) {
        updateBackCoverDimensionsFromFile();
      }

      return mBackCoverHeight;
    } else {
      return super.getDisplayCoverHeight();
    }
  }

  @Override
  public int getDisplayCoverWidth()
  {
    if (shouldUseBackCoverAsDisplayCover()) {
      if (mBackCoverWidth == -1) {
        updateBackCoverDimensionsFromFile();
      }

      return mBackCoverWidth;
    } else {
      return super.getDisplayCoverWidth();
    }
  }

  private void updateBackCoverDimensionsFromFile()
  {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // inJustDecodeBounds makes decodeFile read only the image header into outWidth and outHeight,
    // without allocating pixels.
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(mBackCoverPath, options);
    // A missing or undecodable file leaves a non-positive size, which is stored as 1 so the -1
    // marker is cleared and the file is not read again; outWidth 0 and outHeight 0 give 1 by 1.
    if (options.outWidth > 0) {
      mBackCoverWidth = options.outWidth;
    } else {
      mBackCoverWidth = 1;
    }
    if (options.outHeight > 0) {
      mBackCoverHeight = options.outHeight;
    } else {
      mBackCoverHeight = 1;
    }
  }

  /**
   * Also needs a non-empty back cover path, so a sealed toys-to-life item without one keeps the
   * base class cover.
   */
  private boolean shouldUseBackCoverAsDisplayCover()
  {
    // We only want to display the back of the package if it's a Toys to Life item AND is sealed.
    return gameItemType == GameItemType.TOYS_TO_LIFE &&
        mCompleteness == GameCompleteness.NEW &&
        !TextUtils.isEmpty(mBackCoverPath);
  }

  // ----

  public PartialResultGame(int collectibleId)
  {
    super(collectibleId);
  }
}
