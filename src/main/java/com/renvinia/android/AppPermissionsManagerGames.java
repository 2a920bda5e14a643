package com.renvinia.android;

/**
 * Overrides nothing, so it behaves exactly like the base permissions manager.
 */
public class AppPermissionsManagerGames extends AppPermissionsManager
{
    // we don't need any permissions at this time...
}
