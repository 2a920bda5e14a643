package com.renvinia.android;

/**
 * Base of the app's permissions manager; no app needs any permission checks at present. It tells
 * the limit of the free mode.
 */
public class AppPermissionsManager {

    /**
     * Posted on the EventBus when the database limit may have changed.
     */
    public static class DidRefreshDBLimitEvent {
    }

    /**
     * The most collectibles the database may hold in the free mode, -1 when the license sets no
     * limit.
     */
    public int getCurrentDatabaseLimit() {
        CLZApplication application = CLZApplication.Companion.getInstance();
        return application.getIapHelper().getLicense().canDoBasicAppStuff() ? -1 : application.getAppConstants().getFreeModeMaxCollectibles();
    }
}
