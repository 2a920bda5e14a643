/*
 * Runs the old Game Collector desktop import end to end inside Robolectric, from the drawer's
 * Maintenance screen. With a subscription product owned, the importer shows a port number on
 * screen. The test pushes a prepared XML file to that port and checks the folders, titles and item
 * types that end up in the database. Without a subscription, the same entry leads to the
 * subscription screen instead. An after-each hook empties the owned products so that no test
 * inherits a subscription.
 */
package com.renvinia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.iap.IAPActivityGame;
import com.renvinia.android.service.BonjourService;
import com.renvinia.stubs.DesktopImportStandIn;
import com.renvinia.stubs.billing.BillingStandIn;

import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The h1500dp qualifier gives every test in the class a screen 1500dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class DesktopImportTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    @After
    public void unpaid() {
        // Runs after each test, so a subscription granted by the first test never leaks into the
        // second one.
        BillingStandIn.setOwnedProductsForTest(List.of());
    }

    /**
     * Leaves the caller on the Maintenance activity after the import entry is tapped. The caller
     * then either takes the importer activity that was started or answers the dialog that was
     * shown.
     */
    private static Activity openMaintenance(MainGame main) {
        AppStart.clickDrawerItem(main, "Maintenance");
        Activity maintenance = AppStart.next(main);
        AppStart.clickText(maintenance, "Old Import from Game Collector");
        return maintenance;
    }

    @Test
    public void importPushedByTheDesktopFillsTheCollection() throws Exception {
        // Owning this product is what separates this test from the one below, where the same tap
        // ends at the subscription prompt.
        BillingStandIn.setOwnedProductsForTest(List.of("renvinia.clzgamessubscription.monthly.1half"));
        AppStart.bindable(BonjourService.class);
        MainGame main = AppStart.launch();
        Activity maintenance = openMaintenance(main);
        Activity importer = AppStart.next(maintenance);
        // All visible texts are joined and searched for a colon, digits and a closing parenthesis.
        // For example, a text ending in ":8080)" yields the port "8080".
        Matcher address = Pattern.compile(":(\\d+)\\)").matcher(String.join(" ", AppStart.visibleTexts(importer.getWindow().getDecorView())));
        assertTrue(address.find());

        // The reply counts three imported items, matching the two Nintendo Switch games and one
        // Xbox 360 game checked below.
        assertEquals("OK 3", DesktopImportStandIn.push(Integer.parseInt(address.group(1)), Paths.get("stubs/server/data/import.xml")));
        AppStart.back(importer, maintenance);
        AppStart.back(maintenance, main);
        List<String> folders = AppStart.visibleTexts(main.getWindow().getDecorView());
        assertTrue(folders.toString(), folders.containsAll(List.of("Nintendo Switch", "2", "Xbox 360", "1")));
        AppStart.clickText(main, "Nintendo Switch");
        List<String> titles = AppStart.visibleTexts(main.getWindow().getDecorView());
        assertTrue(titles.toString(), titles.containsAll(List.of("Super Mario Odyssey", "Mario Kart 8 Deluxe")));
        // Every stored game must be a plain GAME item. The title is the failure message, so a
        // wrong row names itself.
        for (Game game : ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase().getDaoForClass(Game.class).queryForAll()) {
            assertEquals(game.getTitle(), GameItemType.GAME, game.getGameItemType());
        }
    }

    @Test
    public void importWithoutSubscriptionLeadsToTheSubscriptionScreen() {
        // No product is owned here, so tapping the import shows a dialog rather than opening the
        // importer.
        Activity maintenance = openMaintenance(AppStart.launch());

        AppStart.clickInDialog("Manage subscriptions");

        assertEquals(IAPActivityGame.class.getName(), shadowOf(maintenance).getNextStartedActivity().getComponent().getClassName());
    }
}
