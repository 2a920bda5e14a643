/*
 * Opens the subscription screen from the drawer's Free mode item and checks that it shows the
 * free-mode limit and the plans. It then tries the monthly plan and checks two things: the
 * purchase is reported as not completed, and the app's license stays unsubscribed.
 */
package com.renvinia.android.iap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.activity.MainGame;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IapTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    @Test
    public void subscriptionScreenShowsThePlansAndTheUnpaidAnswer() {
        MainGame main = AppStart.launch();
        // The drawer item opens a new activity, which AppStart.next returns.
        AppStart.clickDrawerItem(main, "Free mode");
        Activity iap = AppStart.next(main);
        List<String> texts = AppStart.visibleTexts(iap.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Free mode: limited to 100 games."));
        assertTrue(texts.toString(), texts.contains("Subscribe yearly"));

        AppStart.clickText(iap, "Subscribe monthly");

        // The failure message appears on the same screen, and the license held by the
        // application's IAP helper must remain unsubscribed.
        assertTrue(AppStart.visibleTexts(iap.getWindow().getDecorView()).contains("The purchase was not completed. No payment was made."));
        assertFalse(((CLZApplicationGames) RuntimeEnvironment.getApplication()).getIapHelper().getLicense().isSubscribed());
    }
}
