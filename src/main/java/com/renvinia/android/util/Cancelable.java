package com.renvinia.android.util;

/**
 * A task that can be asked to stop early.
 */
public interface Cancelable {

    void cancel();

    boolean isCancelled();

    void resetCancelled();
}
