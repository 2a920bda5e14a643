/*
 * Checks that two settings changes reach the main screen: switching currency and toggling the
 * completed status. Each test saves a game, launches, opens Settings from the drawer, changes the
 * option, returns, and waits for the list to reflect it. For the currency test, the new value is
 * also checked in the stored cents and in the detail page's HTML.
 */
package com.renvinia.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.GameCompleteness;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.fragment.CollectibleDetailFragment;

import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The h1500dp qualifier gives every test a 1500dp-tall screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class SettingsTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    /**
     * Read once per test instance from Robolectric's application.
     */
    private final CLZApplicationGames app = (CLZApplicationGames) RuntimeEnvironment.getApplication();

    private static List<String> texts(Activity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void newCurrencyUpdatesTheValuesShownInListAndDetail() {
        GameDatabase db = app.getDatabase();
        Game game = (Game) db.insertNewCollectible();
        game.setTitle("Halo 3");
        game.setGameItemType(GameItemType.GAME);
        game.setClzID("1006");
        game.setCLZMediaID("1");
        game.setGameCompleteness(GameCompleteness.CIB);
        // With CIB completeness and a value of 8.49, the list row reads "CIB | $8.49" before any
        // change.
        game.setCurrentValueDecimal(new BigDecimal("8.49"));
        db.saveCollectibleChanges(game, true, true);
        MainGame main = AppStart.launch();
        assertTrue(texts(main).toString(), texts(main).contains("CIB | $8.49"));
        // The currency picker is only used once the currency list has loaded more than one entry.
        assertTrue(AppStart.waitFor(() -> app.getCurrencyManager().getCurrencyList().size() > 1));

        AppStart.clickDrawerItem(main, "Settings");
        Activity settings = AppStart.next(main);
        AppStart.clickText(settings, "Currency");
        AppStart.clickInDialog("EUR");
        AppStart.clickInDialog("Yes");
        // After confirming EUR, the stored value is converted: 849 cents become 781.
        assertTrue(AppStart.waitFor(() -> ((Game) db.getCollectible(game.getId())).getCurrentValueCents() == 781));
        AppStart.back(settings, main);

        assertTrue(texts(main).toString(), texts(main).contains("CIB | €7.81"));
        AppStart.clickText(main, "Halo 3");
        // The detail fragment's root view is a WebView, and its last loaded HTML must carry the
        // converted value.
        CollectibleDetailFragment detail = (CollectibleDetailFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CollectibleDetailFragment).findFirst().get();
        assertTrue(shadowOf((android.webkit.WebView) detail.getView()).getLastLoadDataWithBaseURL().data.contains("€7.81"));
    }

    @Test
    public void switchedCompletedStatusShowsInTheListOnReturn() {
        Game game = (Game) app.getDatabase().insertNewCollectible();
        game.setTitle("Halo 3");
        game.setGameItemType(GameItemType.GAME);
        app.getDatabase().saveCollectibleChanges(game, true, true);
        MainGame main = AppStart.launch();
        // The id of the completed ("seen it") marker in a list row. It must be visible before the
        // setting is switched.
        int seenIt = com.renvinia.javamobile.android.games.R.id.listviewitemseenit;
        assertTrue(AppStart.waitFor(() -> main.findViewById(seenIt) != null && main.findViewById(seenIt).isShown()));

        AppStart.clickDrawerItem(main, "Settings");
        Activity settings = AppStart.next(main);
        AppStart.clickText(settings, "Show completed status");
        AppStart.back(settings, main);

        // After the setting is toggled and the user returns, the marker is hidden, though the view
        // itself still exists.
        assertTrue(AppStart.waitFor(() -> !main.findViewById(seenIt).isShown()));
    }
}
