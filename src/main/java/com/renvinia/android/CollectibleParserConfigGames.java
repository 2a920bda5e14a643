/*
 * Creates a parser config for Game entities by pairing the Game class with the DAO that the
 * injected Database returns for it. When getting the DAO throws SQLException, the stack trace is
 * printed and null is returned, so callers must handle a null config.
 */
package com.renvinia.android;

import com.renvinia.android.database.Database;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Game;
import com.renvinia.android.roboguice.CollectibleParserConfigInterface;

import java.sql.SQLException;

public class CollectibleParserConfigGames<T extends Collectible> implements CollectibleParserConfigInterface
{
  private static final String LOG = CollectibleParserConfigGames.class.getName();

  private Database mDatabase;

  public CollectibleParserConfigGames( Database database ) {
    mDatabase = database;
  }

  @Override
  public CollectibleParserConfig getCollectibleParserConfig()
  {
    CollectibleParserConfig config = null;
    try {
      config = new CollectibleParserConfig<Game>(Game.class, mDatabase.getDaoForClass(Game.class));
    }
    catch ( SQLException e ) {
      e.printStackTrace();
    }

    return config;
  }
}
