/*
 * Declares, as abstract getters, the names, tags, URLs, numbers and activity classes that differ
 * per app; each app's subclass supplies them. The application object exposes that instance as
 * appConstants, and shared code such as the permissions manager reads the values from there. The
 * one concrete method combines two of the getters into a noun that depends on a count.
 */
package com.renvinia.android;

import android.app.Activity;
import android.net.Uri;

import java.util.List;

/**
 * The values and classes that differ per app: names, tags, URLs, version numbers and the
 * activities shared code opens.
 */
public abstract class AppConstants {

    public abstract String getAppPrettyName();
    public abstract String getImportZipFileName();
    public abstract String getZeroConfType();
    public abstract String getZeroConfName();
    public abstract String getLocalizedTemplateXML();
    public abstract String getTemplateMetadataXML();
    public abstract String getManualURL();
    public abstract int getZeroConfTXTVers();
    public abstract int getZeroConfVersion();
    public abstract String getSupportEmailAddress();
    public abstract String getDesktopAppName();
    public abstract String getDesktopAppUrl();
    public abstract String getCollectibleName();
    public abstract String getCollectibleNamePlural();
    public abstract String getConnectSyncAppName();
    public abstract String getConnectXMLListTagString();
    public abstract String getConnectXMLCollectibleTagString();
    public abstract String getConnectXMLInfoTagString();
    public abstract String getConnectUtilAppName();
    public abstract String getCollectibleTemplateInfoString();
    public abstract String getCollectibleTemplateListString();
    public abstract String getCollectibleTableName();
    public abstract boolean shouldTakeMediaIdIntoAccountWhenAdding();
    public abstract String getCloudV2SyncURL();
    public abstract Uri getCloudV2DifferentAccountSupportURL();
    public abstract Uri getCloudV2ClearDatabaseSupportURL();
    public abstract Uri getCloudV2MigrationSupportURL();
    public abstract Uri getManualWarningDirectExportNoSyncURL();
    public abstract String getCloudURLAppExtension();
    public abstract Uri getCloudManualURL();
    public abstract List<String> getStandardManagePickListFavorites();
    public abstract String getMainDrawerMenuAddSectionTitle();
    public abstract Class<? extends Activity> getAddAutoClass();
    public abstract Class<? extends Activity> getIapActivityClass();
    public abstract Class<? extends Activity> getEditActivityClass();
    public abstract Class<? extends Activity> getEditMultipleActivityClass();
    public abstract Class<? extends Activity> getPrefillActivityClass();
    public abstract int getCloudV2FieldSetVersion();
    public abstract int getCoreDataRevision();
    /**
     * AppPermissionsManager.getCurrentDatabaseLimit returns this value as the free-mode limit when
     * the license cannot do basic app stuff, and -1 otherwise.
     */
    public abstract int getFreeModeMaxCollectibles();
    public abstract int getCurrentDatabaseSchemaVersion();
    public abstract String getSubmitToCoreUrlString();
    public abstract String getSubmitToCoreUploadCoverUrlString();
    public abstract Class<? extends Activity> getManagePickListsActivityClass();
    public abstract String getSignUpWithGoogleServerClientId();
    public abstract boolean getBarcodeInputShouldShowIsbnInput();

    /**
     * The collectible name for a count, in lower case: "game" for 1, "games" otherwise.
     */
    public String collNameLowerCaseForCount(int count) {
        // A count of 1 picks the singular name, and every other count, 0 and negatives included,
        // picks the plural. toLowerCase uses the default locale, so "Game" gives "game" for 1.
        return (count == 1 ? getCollectibleName() : getCollectibleNamePlural()).toLowerCase();
    }
}
