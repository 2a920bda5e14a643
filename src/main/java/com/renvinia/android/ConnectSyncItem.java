package com.renvinia.android;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.util.VTDHelp;
import com.ximpleware.BookMark;

import java.util.ArrayList;
import java.util.List;

/**
 * One record of the old Connect sync, compared field by field with a local collectible.
 */
@Deprecated
public abstract class ConnectSyncItem {

    protected String mConnectHash;
    protected boolean mShouldDownloadCustomCover;
    protected List<ConnectSyncChange> mChangeList = new ArrayList<>();

    public abstract void init(BookMark bookMark);

    public abstract String getSortName();

    public abstract String getDisplayName();

    public abstract void setDisplayName(String name);

    public abstract String getDetailsString();

    /**
     * Fills the change list and returns true when nothing differs.
     */
    public abstract boolean equalsCollectible(Collectible item);

    public abstract String getCustomFrontCoverURLLarge();

    public abstract void readDisplayStringsFromCollectible(Collectible item);

    /**
     * Null and empty count as equal.
     */
    protected void eq(String local, String connect, String label, List<ConnectSyncChange> changes) {
        String a = local != null ? local : "";
        String b = connect != null ? connect : "";
        if (!a.equals(b)) {
            changes.add(new ConnectSyncChange(label, local, connect));
        }
    }

    protected void eq(int local, int connect, String label, List<ConnectSyncChange> changes) {
        if (local != connect) {
            changes.add(new ConnectSyncChange(label, Integer.toString(local), Integer.toString(connect)));
        }
    }

    protected void eq(boolean local, boolean connect, String label, List<ConnectSyncChange> changes) {
        if (local != connect) {
            changes.add(new ConnectSyncChange(label, Boolean.toString(local), Boolean.toString(connect)));
        }
    }

    /**
     * Lists are compared in order; null counts as empty.
     */
    protected void eq(List<String> local, List<String> connect, String label, List<ConnectSyncChange> changes) {
        List<String> a = local != null ? local : new ArrayList<String>();
        List<String> b = connect != null ? connect : new ArrayList<String>();
        if (!a.equals(b)) {
            changes.add(new ConnectSyncChange(label, CLZStringUtils.concat(a, ", "), CLZStringUtils.concat(b, ", ")));
        }
    }

    /**
     * The date in the form VTDHelp.ParsedDate.getPlainDate gives for a Connect date.
     */
    protected String connectDateString(int year, int month, int day) {
        return new VTDHelp.ParsedDate(year, month, day).getPlainDate();
    }

    /**
     * Connect keeps the resized large image next to the original, under "large" instead of
     * "original".
     */
    protected String convertOriginalImageURLToLarge(String originalURL) {
        if (originalURL == null) {
            return null;
        }
        return originalURL.replace("/original/", "/large/");
    }
}
