/*
 * Quick-search row for a game: the collectible id goes to the base class, and the title, platform,
 * thumbnail URL and year are kept as strings exactly as passed and set only in the constructor.
 */
package com.renvinia.android.database;

public class QuickSearchResultGames extends QuickSearchResult
{
  private String mTitle;
  private String mPlatform;
  private String mThumbUrl;
  private String mYear;

  public QuickSearchResultGames(int collectibleId, String title, String platform, String thumbUrl, String year)
  {
    super(collectibleId);
    mTitle = title;
    mPlatform = platform;
    mThumbUrl = thumbUrl;
    mYear = year;
  }

  public String getYear()
  {
    return mYear;
  }

  public String getTitle()
  {
    return mTitle;
  }

  public String getPlatform()
  {
    return mPlatform;
  }

  public String getThumbUrl()
  {
    return mThumbUrl;
  }
}
