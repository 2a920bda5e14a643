package com.renvinia.android;

/**
 * A detail-view template: its stored id and its display name.
 */
public class Template {

    private final int mId;
    private final String mName;

    public Template(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
