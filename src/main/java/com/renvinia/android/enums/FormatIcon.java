/*
 * Maps a free-text game platform name to one of the enum's icon constants, each of which carries
 * an Android drawable ID and a template image file name. A static initializer fills an ordered
 * keyword table and a blacklist after the constants exist. iconForFormatName lowercases its input,
 * rejects it if it contains a blacklisted word, then returns the icon of the first table keyword
 * found anywhere in the text. Because matching is by substring and stops at the first hit, the
 * order of the table decides the result whenever one keyword contains another.
 */
package com.renvinia.android.enums;

import com.renvinia.javamobile.android.games.R;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each constant pairs a compiled drawable resource with the name of a PNG asset; the keyword table
 * below is the only route from text to a constant.
 */
public enum FormatIcon
{
  SEGA_MASTER_SYSTEM(R.drawable.icon_format_segamastersystem, "icon-format-segamastersystem.png"),
  SEGA_MEGA_DRIVE(R.drawable.icon_format_segamegadrive, "icon-format-segamegadrive.png"),
  SEGA_GENESIS(R.drawable.icon_format_segagenesis, "icon-format-segagenesis.png"),
  COMMODORE(R.drawable.icon_format_commodore, "icon-format-commodore.png"),
  LINUX(R.drawable.icon_format_linux, "icon-format-linux.png"),
  NES(R.drawable.icon_format_nes, "icon-format-nes.png"),
  SNES(R.drawable.icon_format_snes, "icon-format-snes.png"),
  NEO_GEO_POCKET(R.drawable.icon_format_neogeopocket, "icon-format-neogeopocket.png"),
  GAME_BOY(R.drawable.icon_format_gameboy, "icon-format-gameboy.png"),
  GAME_BOY_COLOR(R.drawable.icon_format_gameboycolor, "icon-format-gameboycolor.png"),
  ANDROID(R.drawable.icon_format_android, "icon-format-android.png"),
  IOS(R.drawable.icon_format_ios, "icon-format-ios.png"),
  GAME_BOY_ADVANCE(R.drawable.icon_format_gameboyadvance, "icon-format-gameboyadvance.png"),
  NINTENDO_DS(R.drawable.icon_format_nds, "icon-format-nds.png"),
  NINTENTO_3DS(R.drawable.icon_format_nintendo3ds, "icon-format-nintendo3ds.png"),
  PALM(R.drawable.icon_format_palm, "icon-format-palm.png"),
  GAME_GEAR(R.drawable.icon_format_gamegear, "icon-format-gamegear.png"),
  V_SMILE(R.drawable.icon_format_vsmile, "icon-format-vsmile.png"),
  LYNX(R.drawable.icon_format_lynx, "icon-format-lynx.png"),
  SEGA_CD(R.drawable.icon_format_segacd, "icon-format-segacd.png"),
  SEGA_32X(R.drawable.icon_format_sega32x, "icon-format-sega32x.png"),
  INTERACTIVE_3DO(R.drawable.icon_format_interactive3do, "icon-format-interactive3do.png"),
  N_GAGE(R.drawable.icon_format_ngage, "icon-format-ngage.png"),
  AMIGA(R.drawable.icon_format_amiga, "icon-format-amiga.png"),
  TURBOGRAFX(R.drawable.icon_format_turbografx, "icon-format-turbografx.png"),
  ATARI(R.drawable.icon_format_atari, "icon-format-atari.png"),
  MAC(R.drawable.icon_format_mac, "icon-format-mac.png"),
  WINDOWS(R.drawable.icon_format_windows, "icon-format-windows.png"),
  DREAMCAST(R.drawable.icon_format_dreamcast, "icon-format-dreamcast.png"),
  NINTENDO_64(R.drawable.icon_format_n64, "icon-format-n64.png"),
  PC_ENGINE(R.drawable.icon_format_pcengine, "icon-format-pcengine.png"),
  GAMECUBE(R.drawable.icon_format_gamecube, "icon-format-gamecube.png"),
  WII_U(R.drawable.icon_format_wiiu, "icon-format-wiiu.png"),
  WII(R.drawable.icon_format_wii, "icon-format-wii.png"),
  XBOX(R.drawable.icon_format_xbox, "icon-format-xbox.png"),
  XBOX_360(R.drawable.icon_format_x360, "icon-format-x360.png"),
  PLAYSTATION(R.drawable.icon_format_ps1, "icon-format-ps1.png"),
  PLAYSTATION_2(R.drawable.icon_format_ps2, "icon-format-ps2.png"),
  PLAYSTATION_3(R.drawable.icon_format_ps3, "icon-format-ps3.png"),
  PLAYSTATION_4(R.drawable.icon_format_ps4, "icon-format-ps4.png"),
  PLAYSTATION_5(R.drawable.icon_format_ps5, "icon-format-ps5.png"),
  PSP(R.drawable.icon_format_psp, "icon-format-psp.png"),
  PS_VITA(R.drawable.icon_format_psvita, "icon-format-psvita.png"),
  SEGA_SATURN(R.drawable.icon_format_saturn, "icon-format-saturn.png"),
  JAGUAR(R.drawable.icon_format_jaguar, "icon-format-jaguar.png"),
  XBOX_ONE(R.drawable.icon_format_xboxone, "icon-format-xboxone.png"),
  XBOX_SERIES_X(R.drawable.icon_format_xboxseriesx, "icon-format-xboxseriesx.png"),
  NEW_NINTENDO_3DS(R.drawable.icon_format_new3ds, "icon-format-new3ds.png"),
  NINTENDO_SWITCH(R.drawable.icon_format_nintendo_switch, "icon-format-switch.png");

  /**
   * Ordered list of lowercase keywords scanned front to back by iconForFormatName; it is written
   * only in the static block below.
   */
  private static List<FormatIconTuple> TUPLES;
  /**
   * Lowercase words that make iconForFormatName return null before the keyword table is consulted
   * at all.
   */
  private static List<String> BLACKLIST;
  /**
   * Android drawable resource ID for the icon, as passed from the constant's declaration.
   */
  private final int mResourceID;
  /**
   * PNG file name paired with the drawable; it is stored as given and returned unchanged.
   */
  private final String mTemplateImageName;

  /**
   * Java initializes enum constants before this block runs, so every constant referenced here
   * already exists.
   */
  static
  {
    TUPLES = new ArrayList<>();
    // Longer or more specific keywords sit above the shorter ones they contain, so that, for
    // example, "game boy color" wins over "game boy", "wii u" over "wii" and "xbox 360" over
    // "xbox".
    TUPLES.add(new FormatIconTuple("switch", NINTENDO_SWITCH));
    TUPLES.add(new FormatIconTuple("xbox one", XBOX_ONE));
    TUPLES.add(new FormatIconTuple("new nintendo 3ds", NEW_NINTENDO_3DS));
    TUPLES.add(new FormatIconTuple("master system", SEGA_MASTER_SYSTEM));
    // "Sega Genesis" lowercases to "sega genesis" and stops here, before the later "nes" keyword,
    // which it also contains, is reached.
    TUPLES.add(new FormatIconTuple("genesis", SEGA_GENESIS));
    TUPLES.add(new FormatIconTuple("megadrive", SEGA_MEGA_DRIVE));
    TUPLES.add(new FormatIconTuple("mega drive", SEGA_MEGA_DRIVE));
    TUPLES.add(new FormatIconTuple("commodore", COMMODORE));
    TUPLES.add(new FormatIconTuple("linux", LINUX));
    TUPLES.add(new FormatIconTuple("nintendo entertainment system", NES));
    TUPLES.add(new FormatIconTuple("super nintendo entertainment system", SNES));
    TUPLES.add(new FormatIconTuple("neo geo pocket", NEO_GEO_POCKET));
    TUPLES.add(new FormatIconTuple("game boy color", GAME_BOY_COLOR));
    TUPLES.add(new FormatIconTuple("gameboy color", GAME_BOY_COLOR));
    TUPLES.add(new FormatIconTuple("game boy advance", GAME_BOY_ADVANCE));
    TUPLES.add(new FormatIconTuple("gameboy advance", GAME_BOY_ADVANCE));
    TUPLES.add(new FormatIconTuple("game boy", GAME_BOY));
    TUPLES.add(new FormatIconTuple("gameboy", GAME_BOY));
    TUPLES.add(new FormatIconTuple("nintendo 3ds", NINTENTO_3DS));
    TUPLES.add(new FormatIconTuple("nintendo ds", NINTENDO_DS));
    TUPLES.add(new FormatIconTuple("palm", PALM));
    TUPLES.add(new FormatIconTuple("game gear", GAME_GEAR));
    TUPLES.add(new FormatIconTuple("gamegear", GAME_GEAR));
    // String.contains matches literally, so the dot here is an ordinary character and not a
    // wildcard.
    TUPLES.add(new FormatIconTuple("v.smile", V_SMILE));
    TUPLES.add(new FormatIconTuple("vsmile", V_SMILE));
    TUPLES.add(new FormatIconTuple("v-smile", V_SMILE));
    TUPLES.add(new FormatIconTuple("lynx", LYNX));
    // Must precede "sega 32x", because "sega 32x cd" contains that keyword too.
    TUPLES.add(new FormatIconTuple("sega 32x cd", SEGA_CD));
    TUPLES.add(new FormatIconTuple("sega cd", SEGA_CD));
    TUPLES.add(new FormatIconTuple("sega 32x", SEGA_32X));
    TUPLES.add(new FormatIconTuple("3do", INTERACTIVE_3DO));
    TUPLES.add(new FormatIconTuple("n-gage", N_GAGE));
    TUPLES.add(new FormatIconTuple("ngage", N_GAGE));
    TUPLES.add(new FormatIconTuple("n gage", N_GAGE));
    TUPLES.add(new FormatIconTuple("amiga", AMIGA));
    TUPLES.add(new FormatIconTuple("turbografx", TURBOGRAFX));
    TUPLES.add(new FormatIconTuple("atari", ATARI));
    TUPLES.add(new FormatIconTuple("macintosh", MAC));
    TUPLES.add(new FormatIconTuple("windows", WINDOWS));
    TUPLES.add(new FormatIconTuple("dreamcast", DREAMCAST));
    TUPLES.add(new FormatIconTuple("nintendo 64", NINTENDO_64));
    TUPLES.add(new FormatIconTuple("pc engine", PC_ENGINE));
    TUPLES.add(new FormatIconTuple("pcengine", PC_ENGINE));
    TUPLES.add(new FormatIconTuple("gamecube", GAMECUBE));
    TUPLES.add(new FormatIconTuple("wii u", WII_U));
    TUPLES.add(new FormatIconTuple("wiiu", WII_U));
    TUPLES.add(new FormatIconTuple("wii-u", WII_U));
    TUPLES.add(new FormatIconTuple("wii", WII));
    TUPLES.add(new FormatIconTuple("xbox series x", XBOX_SERIES_X));
    TUPLES.add(new FormatIconTuple("xbox 360", XBOX_360));
    TUPLES.add(new FormatIconTuple("xbox", XBOX));
    TUPLES.add(new FormatIconTuple("playstation 2", PLAYSTATION_2));
    TUPLES.add(new FormatIconTuple("playstation 3", PLAYSTATION_3));
    TUPLES.add(new FormatIconTuple("playstation 4", PLAYSTATION_4));
    TUPLES.add(new FormatIconTuple("playstation 5", PLAYSTATION_5));
    TUPLES.add(new FormatIconTuple("playstation portable", PSP));
    TUPLES.add(new FormatIconTuple("playstation vita", PS_VITA));
    TUPLES.add(new FormatIconTuple("playstation 1", PLAYSTATION));
    TUPLES.add(new FormatIconTuple("playstation", PLAYSTATION));
    TUPLES.add(new FormatIconTuple("saturn", SEGA_SATURN));
    TUPLES.add(new FormatIconTuple("jaguar", JAGUAR));
    TUPLES.add(new FormatIconTuple("android", ANDROID));
    TUPLES.add(new FormatIconTuple("iphone", IOS));
    TUPLES.add(new FormatIconTuple("ipad", IOS));
    // Short abbreviations come last, so they are tried only after every full name has failed to
    // match.
    TUPLES.add(new FormatIconTuple("sms", SEGA_MASTER_SYSTEM));
    TUPLES.add(new FormatIconTuple("snes", SNES));
    TUPLES.add(new FormatIconTuple("nes", NES));
    TUPLES.add(new FormatIconTuple("gba", GAME_BOY_ADVANCE));
    TUPLES.add(new FormatIconTuple("3ds", NINTENTO_3DS));
    TUPLES.add(new FormatIconTuple("nds", NINTENDO_DS));
    TUPLES.add(new FormatIconTuple("mac", MAC));
    TUPLES.add(new FormatIconTuple("osx", MAC));
    // Matches any text containing "pc", which is why the longer "pc engine" keywords are listed
    // earlier.
    TUPLES.add(new FormatIconTuple("pc", WINDOWS));
    TUPLES.add(new FormatIconTuple("n64", NINTENDO_64));
    TUPLES.add(new FormatIconTuple("gcn", GAMECUBE));
    TUPLES.add(new FormatIconTuple("ps2", PLAYSTATION_2));
    TUPLES.add(new FormatIconTuple("ps3", PLAYSTATION_3));
    TUPLES.add(new FormatIconTuple("ps4", PLAYSTATION_4));
    TUPLES.add(new FormatIconTuple("ps5", PLAYSTATION_5));
    TUPLES.add(new FormatIconTuple("psp", PSP));
    TUPLES.add(new FormatIconTuple("psvita", PS_VITA));
    TUPLES.add(new FormatIconTuple("psx", PLAYSTATION));
    TUPLES.add(new FormatIconTuple("ios", IOS));

    // Formats containing any of these never get an icon
    BLACKLIST = new ArrayList<>();
    // Without this entry, "Amstrad CPC" would match the "pc" keyword through "cpc" and get the
    // WINDOWS icon. With it, the method returns null.
    BLACKLIST.add("amstrad");
  }

  /**
   * Enum constructors are implicitly private and run once per constant while the class
   * initializes.
   */
  private FormatIcon(int resourceID, String imageName) {
    mResourceID = resourceID;
    mTemplateImageName = imageName;
  }

  /**
   * Returns null for null or empty input, for any blacklisted text, and for text containing no
   * keyword. Otherwise it returns the icon of the earliest matching keyword in table order.
   */
  public static FormatIcon iconForFormatName(String format)
  {
    // StringUtils.isEmpty is true for both null and "", so neither reaches toLowerCase.
    // Whitespace-only text goes on and normally ends in null.
    if (StringUtils.isEmpty(format)) {
      return null;
    }
    // All keywords are stored in lowercase, so lowercasing the input makes the match
    // case-insensitive. For example, "PS4 Pro" becomes "ps4 pro".
    String lowerFormat = format.toLowerCase();
    // The blacklist check comes first so that a blacklisted word overrides any keyword the text
    // also contains.
    for (final String name : BLACKLIST) {
      if (lowerFormat.contains(name)) {
        return null;
      }
    }
    // Returns on the first hit. Tracing "Game Boy Advance" gives "game boy advance", which reaches
    // "game boy advance" before "game boy" and yields GAME_BOY_ADVANCE.
    for (final FormatIconTuple tuple : TUPLES) {
      if (lowerFormat.contains(tuple.name)) {
        return tuple.formatIcon;
      }
    }
    // No keyword occurs in the text. Callers have to handle null here just as for empty or
    // blacklisted input.
    return null;
  }

  /**
   * Drawable ID for use with Android resource lookups.
   */
  public int getResourceID()
  {
    return mResourceID;
  }

  /**
   * Image file name stored with the constant, such as "icon-format-switch.png" for
   * NINTENDO_SWITCH.
   */
  public String getTemplateImageName()
  {
    return mTemplateImageName;
  }

  /**
   * Keyword-to-icon pair. Several pairs may share one icon to cover spelling variants such as
   * "megadrive" and "mega drive".
   */
  private static class FormatIconTuple
  {
    /**
     * Lowercase substring searched for in the lowercased format text.
     */
    String name;
    FormatIcon formatIcon;

    public FormatIconTuple(String name, FormatIcon formatIcon) {
      this.name = name;
      this.formatIcon = formatIcon;
    }
  }
}
