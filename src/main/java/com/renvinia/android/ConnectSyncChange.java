package com.renvinia.android;

/**
 * One field that differs between a local item and its Connect record.
 */
public class ConnectSyncChange {

    private final String mField;
    private final String mOldValue;
    private final String mNewValue;

    public ConnectSyncChange(String field, String oldValue, String newValue) {
        mField = field;
        mOldValue = oldValue;
        mNewValue = newValue;
    }
}
