package com.renvinia.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's resource step and Robolectric read the app's manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmokeTest {
    @Test
    public void manifestIsRead() {
        assertEquals("com.renvinia.javamobile.android.games", RuntimeEnvironment.getApplication().getPackageName());
    }
}
