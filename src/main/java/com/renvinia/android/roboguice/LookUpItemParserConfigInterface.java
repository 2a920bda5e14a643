package com.renvinia.android.roboguice;

import com.renvinia.android.LookUpItemParserConfig;

import java.util.List;

/**
 * Supplies the import parser configurations of the app's pick-list entities.
 */
public interface LookUpItemParserConfigInterface
{
  List<LookUpItemParserConfig> getLookUpItemParserConfigs();
}
