/*
 * Builds paths to game data files by appending fixed file names to getFilesPath. No separator is
 * inserted, so getFilesPath must supply any trailing one.
 */
package com.renvinia.android.util;

import android.content.Context;

import java.io.File;

public class FilePathHelperGames extends FilePathHelper {

    public FilePathHelperGames(Context context) {
        super(context);
    }

    public String getPlatformXMLPath() {
        return getFilesPath() + "platformlist.xml";
    }

    public boolean doesPlatformXMLExist() {
        // Existence is checked only at the moment of the call, so the file can still be absent
        // when it is later read.
        File file = new File(getPlatformXMLPath());
        return file.exists();
    }

    public String getLastUpdateValueReportXmlPath() { return getFilesPath() + "updatevaluereport.xml"; }

    public String getTtlSearchQueueFileString() {
        return getFilesPath() + "ttlsearchqueue.fil";
    }

    public String cachedTtlOwnedList() {
        return getFilesPath() + "ttlcachedowned.obj";
    }

}
