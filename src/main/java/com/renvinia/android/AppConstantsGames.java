/*
 * Supplies the game-specific values that the shared AppConstants base asks for: display names,
 * file, table and XML tag names, service endpoints, manual pages, fixed version numbers and
 * limits, and the game subclasses of the shared activities. Each getter returns a literal, a
 * constant, or an object built fresh from fixed values. No instance state is kept, so calls may
 * come in any order. Several methods return the same strings, such as "game", "gamelist" and
 * "gameinfo", so a change to one of them may have to be repeated in the others.
 */
package com.renvinia.android;

import android.net.Uri;

import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.activity.ManagePickListsActivity;
import com.renvinia.android.activity.ManagePickListsActivityGames;
import com.renvinia.android.add.AddAutoActivityGames;
import com.renvinia.android.add.PreFillActivity;
import com.renvinia.android.add.PrefillActivityGames;
import com.renvinia.android.add.missingbarcode.MissingBarcodeActivityGames;
import com.renvinia.android.edit.EditActivity;
import com.renvinia.android.edit.EditActivityGames;
import com.renvinia.android.edit.EditMultipleActivity;
import com.renvinia.android.edit.EditMultipleActivityGames;
import com.renvinia.android.iap.IAPActivity;
import com.renvinia.android.iap.IAPActivityGame;

import java.util.ArrayList;
import java.util.List;

public class AppConstantsGames extends AppConstants
{
  private static final String LOG = AppConstantsGames.class.getName();
  /**
   * Public and static so code without an instance can read it; getConnectUtilAppName returns this
   * field, so the two values never differ.
   */
  public static final String CONNECT_UTIL_APP_NAME = "game";

  /**
   * The display name, the zero-config name and the desktop app name are separate literals, and the
   * first two hold the same text, so renaming the app means editing each of them.
   */
  @Override
  public String getAppPrettyName() {
    return "CLZ Games";
  }

  @Override
  public String getImportZipFileName() {
    // Returns only a bare file name with no directory; where the file is read from or written to
    // is left to the caller.
    return "clzgamesdata.zip";
  }
  
  @Override
  public String getZeroConfType() {
    return "game";
  }
  
  @Override
  public String getZeroConfName() {
    return "CLZ Games";
  }

  /**
   * Returns one fixed XML document built from concatenated literals, whose eleven field elements
   * each pair a template text id, all starting with tt, with its English label; the same text
   * comes back on every call.
   */
  @Override
  public String getLocalizedTemplateXML() {
    return "<localizedtemplatetexts>" +
           "<field id=\"ttGameDetails\" label=\"Game Details\"/>" +
           "<field id=\"ttProductDetails\" label=\"Product Details\"/>" +
           "<field id=\"ttPersonalDetails\" label=\"Personal Details\"/>" +
           "<field id=\"ttImageLinkDetails\" label=\"Images\"/>" +
           "<field id=\"ttImageLinkScreenShots\" label=\"Screenshots\"/>" +
           "<field id=\"ttFirst\" label=\"First\"/>" +
           "<field id=\"ttPrev\" label=\"Previous\"/>" +
           "<field id=\"ttUp\" label=\"Up\"/>" +
           "<field id=\"ttNext\" label=\"Next\"/>" +
           "<field id=\"ttLast\" label=\"Last\"/>" +
           "<field id=\"ttBuyOnline\" label=\"Buy this game online\"/>" +
           "</localizedtemplatetexts>";
  }

  /**
   * Returns one fixed XML document that lists each collection field as a field element with a
   * display name, an id prefixed df, and a label that here always equals the name. Names are not
   * unique: Title appears for both dfLoanTitle and dfTitle, so code matching entries must go by
   * id. The leading spaces inside the literals are part of the string, so a parser that keeps
   * whitespace text nodes will see them between elements.
   */
  @Override
  public String getTemplateMetadataXML() {
    return "<gamemetadata>" +
      "  <field name=\"Index\" id=\"dfIndex\" label=\"Index\"/>" +
      "  <field name=\"Loaned To\" id=\"dfLoaner\" label=\"Loaned To\"/>" +
      "  <field name=\"Loan Date\" id=\"dfLoanDate\" label=\"Loan Date\"/>" +
      "  <field name=\"Due Date\" id=\"dfDueDate\" label=\"Due Date\"/>" +
      "  <field name=\"Overdue\" id=\"dfIsOverdue\" label=\"Overdue\"/>" +
      "  <field name=\"Return Date\" id=\"dfReturnDate\" label=\"Return Date\"/>" +
      "  <field name=\"Loan Notes\" id=\"dfLoanNotes\" label=\"Loan Notes\"/>" +
      "  <field name=\"Email\" id=\"dfLoanEmail\" label=\"Email\"/>" +
      "  <field name=\"Address\" id=\"dfLoanAddress\" label=\"Address\"/>" +
      "  <field name=\"Title\" id=\"dfLoanTitle\" label=\"Title\"/>" +
      "  <field name=\"Title\" id=\"dfTitle\" label=\"Title\"/>" +
      "  <field name=\"Title Sort\" id=\"dfTitleSort\" label=\"Title Sort\"/>" +
      "  <field name=\"Title The\" id=\"dfTitleThe\" label=\"Title The\"/>" +
      "  <field name=\"Sub Title\" id=\"dfSubTitle\" label=\"Sub Title\"/>" +
      "  <field name=\"Series\" id=\"dfSeries\" label=\"Series\"/>" +
      "  <field name=\"Platform\" id=\"dfPlatform\" label=\"Platform\"/>" +
      "  <field name=\"Publisher\" id=\"dfPublisher\" label=\"Publisher\"/>" +
      "  <field name=\"Developer\" id=\"dfDeveloper\" label=\"Developer\"/>" +
      "  <field name=\"Release Date\" id=\"dfReleaseDate\" label=\"Release Date\"/>" +
      "  <field name=\"Release Year\" id=\"dfReleaseYear\" label=\"Release Year\"/>" +
      "  <field name=\"Genre\" id=\"dfGenre\" label=\"Genre\"/>" +
      "  <field name=\"Collection Status\" id=\"dfCollectionStatus\" label=\"Collection Status\"/>" +
      "  <field name=\"Original\" id=\"dfOriginal\" label=\"Original\"/>" +
      "  <field name=\"UPC\" id=\"dfUPC\" label=\"UPC\"/>" +
      "  <field name=\"Manufacturer ID\" id=\"dfItemNr\" label=\"Manufacturer ID\"/>" +
      "  <field name=\"Edition\" id=\"dfEdition\" label=\"Edition\"/>" +
      "  <field name=\"Box set\" id=\"dfBoxSet\" label=\"Box set\"/>" +
      "  <field name=\"Review Rating\" id=\"dfReviewRating\" label=\"Review Rating\"/>" +
      "  <field name=\"No. of Disks\" id=\"dfNrDisks\" label=\"No. of Disks\"/>" +
      "  <field name=\"System Requirements\" id=\"dfSystemRequirements\" label=\"System Requirements\"/>" +
      "  <field name=\"Devices\" id=\"dfDevices\" label=\"Devices\"/>" +
      "  <field name=\"Language\" id=\"dfLanguage\" label=\"Language\"/>" +
      "  <field name=\"Audience Rating\" id=\"dfAudienceRating\" label=\"Audience Rating\"/>" +
      "  <field name=\"Region\" id=\"dfRegion\" label=\"Region\"/>" +
      "  <field name=\"Multiplayer Support\" id=\"dfMultiplayer\" label=\"Multiplayer Support\"/>" +
      "  <field name=\"Extras\" id=\"dfExtras\" label=\"Extras\"/>" +
      "  <field name=\"Format\" id=\"dfFormat\" label=\"Format\"/>" +
      "  <field name=\"Serial Number\" id=\"dfSerialNumber\" label=\"Serial Number\"/>" +
      "  <field name=\"Front Cover\" id=\"dfCoverFront\" label=\"Front Cover\"/>" +
      "  <field name=\"Back Cover\" id=\"dfCoverBack\" label=\"Back Cover\"/>" +
      "  <field name=\"Backdrop\" id=\"dfBackDrop\" label=\"Backdrop\"/>" +
      "  <field name=\"My Rating\" id=\"dfMyRating\" label=\"My Rating\"/>" +
      "  <field name=\"Purchase Date\" id=\"dfPurchaseDate\" label=\"Purchase Date\"/>" +
      "  <field name=\"Purchase Year\" id=\"dfPurchaseYear\" label=\"Purchase Year\"/>" +
      "  <field name=\"Purchase Price\" id=\"dfPurchasePrice\" label=\"Purchase Price\"/>" +
      "  <field name=\"Store\" id=\"dfStore\" label=\"Store\"/>" +
      "  <field name=\"Owner\" id=\"dfOwner\" label=\"Owner\"/>" +
      "  <field name=\"Location\" id=\"dfLocation\" label=\"Location\"/>" +
      "  <field name=\"Completion Date\" id=\"dfCompletionDate\" label=\"Completion Date\"/>" +
      "  <field name=\"Completion Year\" id=\"dfCompletionYear\" label=\"Completion Year\"/>" +
      "  <field name=\"Completed\" id=\"dfCompleted\" label=\"Completed\"/>" +
      "  <field name=\"Notes\" id=\"dfNotes\" label=\"Notes\"/>" +
      "  <field name=\"Description\" id=\"dfDescription\" label=\"Description\"/>" +
      "  <field name=\"Links\" id=\"dfLinks\" label=\"Links\"/>" +
      "  <field name=\"Storage Device\" id=\"dfStorageDevice\" label=\"Storage Device\"/>" +
      "  <field name=\"Slot\" id=\"dfStorageSlot\" label=\"Slot\"/>" +
      "  <field name=\"Tags\" id=\"dfTag\" label=\"Tags\"/>" +
      "  <field name=\"Hardware Type\" id=\"dfHardwareCategory\" label=\"Hardware Type\"/>" +
      "  <field name=\"Movie Files\" id=\"dfMovieLinks\" label=\"Movie Files\"/>" +
      "  <field name=\"Screenshots\" id=\"dfImageLinks\" label=\"Screenshots\"/>" +
      "  <field name=\"Other Files\" id=\"dfOtherLinks\" label=\"Other Files\"/>" +
      "  <field name=\"Trailer URLs\" id=\"dfLinkTrailers\" label=\"Trailer URLs\"/>" +
      "  <field name=\"Trailer Files\" id=\"dfTrailerFiles\" label=\"Trailer Files\"/>" +
      "  <field name=\"Condition\" id=\"dfCondition\" label=\"Condition\"/>" +
      "  <field name=\"Quantity\" id=\"dfQuantity\" label=\"Quantity\"/>" +
      "  <field name=\"Current Value\" id=\"dfCurrentValue\" label=\"Current Value\"/>" +
      "  <field name=\"Programmer\" id=\"dfProgrammer\" label=\"Programmer\"/>" +
      "  <field name=\"Sound/Music\" id=\"dfSoundMusic\" label=\"Sound/Music\"/>" +
      "  <field name=\"Graphics Design\" id=\"dfGraphics\" label=\"Graphics Design\"/>" +
      "  <field name=\"Producer\" id=\"dfProducer\" label=\"Producer\"/>" +
      "  <field name=\"User Credit 1\" id=\"dfUserCredit1\" label=\"User Credit 1\"/>" +
      "  <field name=\"User Credit 2\" id=\"dfUserCredit2\" label=\"User Credit 2\"/>" +
      "  <field name=\"User Lookup 1\" id=\"dfUserLookup1\" label=\"User Lookup 1\"/>" +
      "  <field name=\"User Lookup 2\" id=\"dfUserLookup2\" label=\"User Lookup 2\"/>" +
      "  <field name=\"User Text 1\" id=\"dfUserText1\" label=\"User Text 1\"/>" +
      "  <field name=\"User Text 2\" id=\"dfUserText2\" label=\"User Text 2\"/>" +
      "  <field name=\"ID\" id=\"dfID\" label=\"ID\"/>" +
      "  <field name=\"Clz Game ID\" id=\"dfBPGameID\" label=\"Clz Game ID\"/>" +
      "  <field name=\"ClzOnline Media ID\" id=\"dfBPMediaID\" label=\"ClzOnline Media ID\"/>" +
      "  <field name=\"ClzOnline Platform ID\" id=\"dfCLzPlatformID\" label=\"ClzOnline Platform ID\"/>" +
      "  <field name=\"Clz Online Game Last Received Revision\" id=\"dfBPGameLastReceivedRevision\" label=\"Clz Online Game Last Received Revision\"/>" +
      "  <field name=\"Clz Online Media Last Received Revision\" id=\"dfBPMediaLastReceivedRevision\" label=\"Clz Online Media Last Received Revision\"/>" +
      "  <field name=\"In Collection (0/1)\" id=\"dfInCollectionBit\" label=\"In Collection (0/1)\"/>" +
      "  <field name=\"Last Modified\" id=\"dfLastModified\" label=\"Last Modified\"/>" +
      "  <field name=\"Thumbnail\" id=\"dfThumbFilePath\" label=\"Thumbnail\"/>" +
      "  <field name=\"Last Submission Date\" id=\"dfSubmissionDate\" label=\"Last Submission Date\"/>" +
      "  <field name=\"Title First Letter\" id=\"dfDynTitleLetter\" label=\"Title First Letter\"/>" +
      "  <field name=\"Rating\" id=\"dfDynRating\" label=\"Rating\"/>" +
      "  <field name=\"Games/Hardware\" id=\"dfDynHardware\" label=\"Games/Hardware\"/>" +
      "  </gamemetadata>";
  }

  /**
   * Returns the manual address as a plain String, unlike the manual topic pages further down,
   * which come back as parsed Uri objects.
   */
  @Override
  public String getManualURL() {
    return "https://www.catalogapp.example/game/games-app/manual/android";
  }

  /**
   * The TXT version (1) and the zero-config version (2) are separate constants; changing one does
   * not change the other.
   */
  @Override
  public int getZeroConfTXTVers() {
    return 1;
  }

  @Override
  public int getZeroConfVersion() {
    return 2;
  }

  @Override
  public String getSupportEmailAddress() {
    return "support@catalogapp.example";
  }

  @Override
  public String getDesktopAppName() {
    return "Game Collector";
  }

  @Override
  public String getDesktopAppUrl() {
    return "https://www.catalogapp.example/game";
  }

  /**
   * The plural is written out in getCollectibleNamePlural rather than formed by adding a suffix to
   * this name, so the two must be changed together.
   */
  @Override
  public String getCollectibleName() {
    return "Game";
  }

  @Override
  public String getCollectibleNamePlural() {
    return "Games";
  }

  @Override
  public String getConnectSyncAppName() {
    return "Game";
  }

  /**
   * The connect XML tag names match other getters here: the list tag equals
   * getCollectibleTemplateListString, the info tag equals getCollectibleTemplateInfoString, and
   * the collectible tag equals getCollectibleTableName and getZeroConfType.
   */
  @Override
  public String getConnectXMLListTagString() {
    return "gamelist";
  }

  @Override
  public String getConnectXMLCollectibleTagString() {
    return "game";
  }

  @Override
  public String getConnectXMLInfoTagString() {
    return "gameinfo";
  }

  @Override
  public String getConnectUtilAppName() {
    return CONNECT_UTIL_APP_NAME;
  }

  @Override
  public String getCollectibleTemplateInfoString() {
    return "gameinfo";
  }

  @Override
  public String getCollectibleTemplateListString() {
    return "gamelist";
  }

  @Override
  public String getCollectibleTableName() {
    return "game";
  }

  /**
   * A fixed false; like the other boolean flags in this class it is a constant and is not read
   * from any setting.
   */
  @Override
  public boolean shouldTakeMediaIdIntoAccountWhenAdding() {
    return false;
  }

  /**
   * Returns the sync host as a String with no trailing slash, so any path joined onto it needs its
   * own separator.
   */
  @Override
  public String getCloudV2SyncURL() {
    return "https://gamesync.catalogapp.example";
  }

  /**
   * Uri.parse runs on every call and returns a new Uri each time; it does not validate its input,
   * so a malformed address is not caught here.
   */
  @Override
  public Uri getCloudV2DifferentAccountSupportURL() {
    return Uri.parse("https://www.catalogapp.example/game/games-app/manual/android/topic/different-account");
  }

  @Override
  public Uri getCloudV2ClearDatabaseSupportURL() {
    return Uri.parse("https://www.catalogapp.example/game/games-app/manual/android/topic/cleared-collection");
  }

  @Override
  public Uri getCloudV2MigrationSupportURL() {
    return Uri.parse("https://www.catalogapp.example/game/games-app/manual/android/topic/warning-sync-old-way");
  }

  @Override
  public Uri getManualWarningDirectExportNoSyncURL() {
    return Uri.parse("https://www.catalogapp.example/game/games-app/manual/android/topic/warning-direct-export");
  }

  @Override
  public String getCloudURLAppExtension() {
    return "games";
  }

  @Override
  public Uri getCloudManualURL() {
    return Uri.parse("https://www.catalogapp.example/game/games-app/manual/android/topic/sync-2-0");
  }

  /**
   * Builds a new ArrayList on every call, so a caller may add to or reorder it without affecting
   * later calls; the order is platform, then genre.
   */
  @Override
  public List<String> getStandardManagePickListFavorites() {
    List<String> pickListNames = new ArrayList<>();
    pickListNames.add("platform");
    pickListNames.add("genre");
    return pickListNames;
  }

  @Override
  public String getMainDrawerMenuAddSectionTitle() {
    return "Add Games / Hardware";
  }

  /**
   * Each of these Class getters returns a game-specific subclass; the bounded wildcard in the
   * return type makes the compiler reject any class that does not extend the named base activity.
   */
  @Override
  public Class<? extends AddAutoActivity> getAddAutoClass() {
    return AddAutoActivityGames.class;
  }

  @Override
  public Class<? extends IAPActivity> getIapActivityClass() {
    return IAPActivityGame.class;
  }

  @Override
  public Class<? extends EditActivity> getEditActivityClass() {
    return EditActivityGames.class;
  }

  @Override
  public Class<? extends EditMultipleActivity> getEditMultipleActivityClass() { return EditMultipleActivityGames.class; }

  @Override
  public Class<? extends PreFillActivity> getPrefillActivityClass() { return PrefillActivityGames.class; }

  @Override
  public int getCloudV2FieldSetVersion() {
    return 11;
  }

  @Override
  public int getCoreDataRevision() {
    return 5;
  }

  @Override
  public int getFreeModeMaxCollectibles() {
    return 100;
  }

  /**
   * Schema version 17 is a plain literal and is not derived from the field set version or core
   * data revision above, so each of these numbers must be changed on its own.
   */
  @Override
  public int getCurrentDatabaseSchemaVersion() {
    return 17;
  }

  /**
   * The submit and cover upload endpoints share host and path up to the last segment, which is
   * submit in one and upload in the other.
   */
  @Override
  public String getSubmitToCoreUrlString() {
    return "https://core.catalogapp.example/api/games/submit";
  }

  @Override
  public String getSubmitToCoreUploadCoverUrlString() {
    return "https://core.catalogapp.example/api/games/upload";
  }

  /**
   * Where a barcode that Core didn't know is submitted for the game picked for it.
   */
  public String getMissingBarcodeURLString() {
    // Forwards the SUBMIT_URL constant of MissingBarcodeActivityGames instead of holding its own
    // copy, so the address has a single source.
    return MissingBarcodeActivityGames.SUBMIT_URL;
  }

  @Override
  public Class<? extends ManagePickListsActivity> getManagePickListsActivityClass() {
    return ManagePickListsActivityGames.class;
  }

  @Override
  public String getSignUpWithGoogleServerClientId() {
    return "YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com";
  }

  /**
   * A fixed false, returned as a constant rather than read from any setting.
   */
  @Override
  public boolean getBarcodeInputShouldShowIsbnInput() {
    return false;
  }
}
