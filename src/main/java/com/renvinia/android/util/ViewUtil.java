package com.renvinia.android.util;

import android.widget.TextView;

/**
 * Helpers for views.
 */
public class ViewUtil {

    /**
     * Sets the text when the view exists.
     */
    public static void safeSet(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }
}
