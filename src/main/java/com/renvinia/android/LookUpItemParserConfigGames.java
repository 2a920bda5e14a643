/*
 * Lists, for each lookup entity used by games, a plural list name and a singular item name paired
 * with the entity class, in one fixed order.
 */
package com.renvinia.android;

import com.renvinia.android.entity.AudienceRating;
import com.renvinia.android.entity.Condition;
import com.renvinia.android.entity.Developer;
import com.renvinia.android.entity.Device;
import com.renvinia.android.entity.Edition;
import com.renvinia.android.entity.Format;
import com.renvinia.android.entity.Genre;
import com.renvinia.android.entity.HardwareType;
import com.renvinia.android.entity.Location;
import com.renvinia.android.entity.Multiplayer;
import com.renvinia.android.entity.Owner;
import com.renvinia.android.entity.Platform;
import com.renvinia.android.entity.Publisher;
import com.renvinia.android.entity.Region;
import com.renvinia.android.entity.Series;
import com.renvinia.android.entity.StorageDevice;
import com.renvinia.android.entity.Store;
import com.renvinia.android.entity.Tag;
import com.renvinia.android.roboguice.LookUpItemParserConfigInterface;

import java.util.ArrayList;
import java.util.List;

public class LookUpItemParserConfigGames implements LookUpItemParserConfigInterface
{
  private static final String LOG = LookUpItemParserConfigGames.class.getName();

  @Override
  public List<LookUpItemParserConfig> getLookUpItemParserConfigs()
  {
    // A new list is built on each call and holds eighteen entries; callers get their own copy and
    // see the order in which the entries are added below.
    List<LookUpItemParserConfig> parserConfigs = new ArrayList<>();

    parserConfigs.add(new LookUpItemParserConfig("genres", "genre", Genre.class));
    parserConfigs.add(new LookUpItemParserConfig("publishers", "publisher", Publisher.class));
    parserConfigs.add(new LookUpItemParserConfig("formats", "format", Format.class));
    parserConfigs.add(new LookUpItemParserConfig("editions", "edition", Edition.class));
    parserConfigs.add(new LookUpItemParserConfig("audienceratings", "audiencerating", AudienceRating.class));
    parserConfigs.add(new LookUpItemParserConfig("developers", "developer", Developer.class));
    // Both names are written out rather than derived: the singular here is "serie", which is not
    // the plural with its last letter removed.
    parserConfigs.add(new LookUpItemParserConfig("series", "serie", Series.class));
    parserConfigs.add(new LookUpItemParserConfig("devices", "device", Device.class));
    // The list name "multiplayerlist" does not follow the plural-with-s pattern, so a plural name
    // cannot be built from the singular.
    parserConfigs.add(new LookUpItemParserConfig("multiplayerlist", "multiplayer", Multiplayer.class));
    parserConfigs.add(new LookUpItemParserConfig("locations", "location", Location.class));
    parserConfigs.add(new LookUpItemParserConfig("storagedevices", "storagedevice", StorageDevice.class));
    parserConfigs.add(new LookUpItemParserConfig("tags", "tag", Tag.class));
    parserConfigs.add(new LookUpItemParserConfig("platforms", "platform", Platform.class));
    parserConfigs.add(new LookUpItemParserConfig("owners", "owner", Owner.class));
    parserConfigs.add(new LookUpItemParserConfig("stores", "store", Store.class));
    parserConfigs.add(new LookUpItemParserConfig("conditions", "condition", Condition.class));
    parserConfigs.add(new LookUpItemParserConfig("regions", "region", Region.class));
    // The class is HardwareType while both names say hardware category, so the names are not
    // derived from the class name.
    parserConfigs.add(new LookUpItemParserConfig("hardwarecategories", "hardwarecategory", HardwareType.class));

    return parserConfigs;
  }
}
