/*
 * Gives access to game-specific queries on top of the shared Database base class. Each method
 * first calls the inherited ensureValidInstance, then casts mDatabaseHelper to DatabaseHelperGames
 * and passes its arguments through unchanged, returning the helper's result as is. The one
 * exception is getAllCollectibleIDs, which goes through the base class's
 * getCollectibleIdsForFilter instead of the helper. The nested GameClzIds class is the value the
 * helper hands back for a game's pair of id strings.
 */
package com.renvinia.android.database;

import android.app.Application;

import com.renvinia.android.AppConstants;
import com.renvinia.android.ClzIdGame;
import com.renvinia.android.CoreRegion;
import com.renvinia.android.entity.Game;
import com.renvinia.android.search.PriceChartingInputData;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;

import gnu.trove.list.TIntList;

import java.math.BigDecimal;
import java.util.List;

public class GameDatabase extends Database
{
  /**
   * Mutable pair of id strings for one game; either field may be null until ensureValidValues
   * runs.
   */
  public static class GameClzIds
  {
    private String mClzId;
    private String mClzMediaId;

    public GameClzIds(String clzId, String clzMediaId)
    {
      mClzId = clzId;
      mClzMediaId = clzMediaId;
    }

    public String getClzId()
    {
      return mClzId;
    }

    public void setClzId(String clzId)
    {
      mClzId = clzId;
    }

    public String getClzMediaId()
    {
      return mClzMediaId;
    }

    public void setClzMediaId(String clzMediaId)
    {
      mClzMediaId = clzMediaId;
    }

    /**
     * Turns each null field into an empty string so callers can use both values without null
     * checks; non-null values, empty or not, are left as they are.
     */
    public void ensureValidValues()
    {
      if (mClzId == null)
        mClzId = "";
      if (mClzMediaId == null)
        mClzMediaId = "";
    }
  }

  //------------

  public GameDatabase(Application application, Class databaseHelperClass, AppConstants appConstants, FilePathHelper filePathHelper, Prefs prefs)
  {
    super(application, databaseHelperClass, appConstants, filePathHelper, prefs);
  }

  /**
   * Narrows the base helper type; the cast throws ClassCastException if the helper was created
   * from a class other than DatabaseHelperGames.
   */
  @Override
  public DatabaseHelperGames getHelper()
  {
    ensureValidInstance();
    return (DatabaseHelperGames) mDatabaseHelper;
  }

  /**
   * The ids of the games of every collection.
   */
  public TIntList getAllCollectibleIDs()
  {
    return getCollectibleIdsForFilter(new DatabaseFilter(null, null, null, null));
  }

  public DatabaseHelperGames.GameStatistics getGameStatistics()
  {
    ensureValidInstance();
    return ((DatabaseHelperGames) mDatabaseHelper).getGameStatistics();
  }

  /**
   * Returns the GameClzIds the helper builds; its fields may still be null, so callers that need
   * strings should call ensureValidValues.
   */
  public GameClzIds getClzIdsForGameId(int itemId)
  {
    ensureValidInstance();
    return ((DatabaseHelperGames) mDatabaseHelper).getGameClzIdsForGameId(itemId);
  }

  /**
   * The game id, followed by the loose, CIB and new values in whole cents.
   */
  public void setValuesForGameId(int itemId, int valueLooseCents, int valueCibCents, int valueNewCents)
  {
    // Amounts are forwarded without conversion, so callers must already have turned them into
    // cents, e.g. 19.99 becomes 1999.
    ensureValidInstance();
    ((DatabaseHelperGames) mDatabaseHelper).setValuesForGameId(itemId, valueLooseCents, valueCibCents, valueNewCents);
  }

  public List<String> getOwnedPlatforms()
  {
    ensureValidInstance();
    return ((DatabaseHelperGames) mDatabaseHelper).getOwnedPlatforms();
  }

  public List<ClzIdGame> getGameIdForCollectibleIds(TIntList collectibleIds)
  {
    ensureValidInstance();
    return ((DatabaseHelperGames) mDatabaseHelper).getGameIdForCollectibleIds(collectibleIds);
  }

  public List<Game> getGamesForId(String countId, String gameId, CoreRegion region)
  {
    ensureValidInstance();
    return ((DatabaseHelperGames) mDatabaseHelper).getGamesForId(countId, gameId, region);
  }

  public List<PriceChartingInputData> getPriceChartingInputData(TIntList PRICE_CHARTING_IDS)
  {
    ensureValidInstance();
    return ((DatabaseHelperGames) mDatabaseHelper).getPriceChartingInputData(PRICE_CHARTING_IDS);
  }

  public List<Game> getGamesForPriceChartingId(int priceChartingId)
  {
    ensureValidInstance();
    return ((DatabaseHelperGames) mDatabaseHelper).getGamesForPriceChartingId(priceChartingId);
  }

  /**
   * Returns a BigDecimal total, while setValuesForGameId takes int cents.
   */
  public BigDecimal getTotalValueInCollectionForFilter(DatabaseFilter databaseFilter)
  {
    ensureValidInstance();
    return ((DatabaseHelperGames) mDatabaseHelper).getTotalValueInCollectionForFilter(databaseFilter);
  }

  public String getRandomBackdropCover(DatabaseFilter databaseFilter)
  {
    ensureValidInstance();
    return ((DatabaseHelperGames) mDatabaseHelper).getRandomBackdopCover(databaseFilter);
  }
}
