/*
 * Adds nothing to MainLayoutActivityGame except a log tag built from its simple class name.
 */
package com.renvinia.android.activity;

public class Main extends MainLayoutActivityGame {

    private static final String LOG = Main.class.getSimpleName();
}
