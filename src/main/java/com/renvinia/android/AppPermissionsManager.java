package com.renvinia.android;

/**
 * Base of the app's permissions manager; no app needs any permission checks at present.
 */
public class AppPermissionsManager {
}
