package com.renvinia.android.roboguice;

import com.renvinia.android.CollectibleParserConfig;

/**
 * Supplies the import parser configuration of the app's collectible entity.
 */
public interface CollectibleParserConfigInterface
{
  CollectibleParserConfig getCollectibleParserConfig();
}
