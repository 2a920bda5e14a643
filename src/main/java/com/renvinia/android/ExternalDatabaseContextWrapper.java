package com.renvinia.android;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Points database paths at the app's external files folder, where older versions kept the
 * database.
 */
public class ExternalDatabaseContextWrapper extends ContextWrapper {

    public ExternalDatabaseContextWrapper(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        return new File(getExternalFilesDir(null), name);
    }
}
