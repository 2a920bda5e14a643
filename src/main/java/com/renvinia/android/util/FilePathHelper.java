package com.renvinia.android.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files. Every folder path ends with a separator, so file names can be
 * appended directly.
 */
public class FilePathHelper {

    private final Context mContext;

    public FilePathHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The app's private files folder.
     */
    public String getFilesPath() {
        return mContext.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * The folder of the list thumbnails; created when missing.
     */
    public String getThumbnailImagesPath() {
        return folder(getFilesPath() + "thumbnails");
    }

    /**
     * The folder for downloads in progress; created when missing.
     */
    public String getTempPath() {
        return folder(mContext.getCacheDir().getAbsolutePath() + File.separator + "temp");
    }

    public String getCurrencyListXmlPath() {
        return getFilesPath() + "currencylist.xml";
    }

    public String getSearchQueueFileString() {
        return getFilesPath() + "searchqueue.fil";
    }

    public String getSecondarySearchQueueFileString() {
        return getFilesPath() + "secondarysearchqueue.fil";
    }

    /**
     * Deletes every thumbnail, so they are made again from the covers.
     */
    public void cleanUpThumbnailImages() {
        File[] files = new File(getThumbnailImagesPath()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private static String folder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return path + File.separator;
    }
}
