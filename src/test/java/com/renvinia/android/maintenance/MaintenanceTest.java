/*
 * Tests the Maintenance screen, opened from the main screen's drawer: clearing the database,
 * removing pick list entries that no item uses, and sending diagnostics. Games and publisher
 * entries are stored through the application's database before launch, and publishers reads back
 * the stored publisher names for comparison. One test stores 101 games, one over the 100-game free
 * mode limit shown on the subscription screen. It checks that the removal of unused entries then
 * leaves the entry in place.
 */
package com.renvinia.android.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.entity.Publisher;
import com.renvinia.android.enums.GameItemType;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1500dp")
public class MaintenanceTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    /**
     * Looked up once per test instance, from the application that Robolectric creates for that
     * test.
     */
    private final GameDatabase db = ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase();

    private Game store(String title) {
        Game game = (Game) db.insertNewCollectible();
        game.setTitle(title);
        game.setGameItemType(GameItemType.GAME);
        db.saveCollectibleChanges(game, true, true);
        return game;
    }

    /**
     * Collects the display names of all stored Publisher entries, in the order the query returns
     * them.
     */
    private List<String> publishers() throws Exception {
        List<String> names = new ArrayList<>();
        for (LookUpItem item : db.getDaoForClass(Publisher.class).queryForAll()) {
            names.add(item.getDisplayName());
        }
        return names;
    }

    private Activity openMaintenance(MainGame main) {
        AppStart.clickDrawerItem(main, "Maintenance");
        return AppStart.next(main);
    }

    @Test
    public void clearDatabaseEmptiesTheList() {
        store("Halo 3");
        MainGame main = AppStart.launch();
        Activity maintenance = openMaintenance(main);

        AppStart.clickText(maintenance, "Clear Database");
        AppStart.clickInDialog("Yes");
        // Clearing may finish after the click returns, so the test waits for a count of zero
        // before going back, and the list it returns to must be empty.
        assertTrue(AppStart.waitFor(() -> db.getTotalNumberOfCollectibles() == 0));
        AppStart.back(maintenance, main);

        assertFalse(AppStart.visibleTexts(main.getWindow().getDecorView()).contains("Halo 3"));
    }

    @Test
    public void removeUnusedPickListEntries() throws Exception {
        Game game = store("Halo 3");
        // Microsoft Game Studios is used by the game; Nobody Games, added below, is used by no
        // item.
        game.setPublishers(List.of("Microsoft Game Studios"));
        db.saveCollectibleChanges(game, true, true);
        db.getOrInsertLookUpItem(Publisher.class, "Nobody Games");
        Activity maintenance = openMaintenance(AppStart.launch());

        AppStart.clickText(maintenance, "Remove all unused pick list entries");
        AppStart.clickInDialog("Yes");

        // Only the used publisher may remain. A query failure becomes an AssertionError inside the
        // lambda.
        assertTrue(AppStart.waitFor(() -> {
            try {
                return publishers().equals(List.of("Microsoft Game Studios"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void unusedPickListEntriesStayOverTheFreeModeCap() throws Exception {
        // The loop runs from 0 to 100 inclusive, which stores 101 games, one over the free mode
        // cap.
        for (int i = 0; i <= 100; i++) {
            store("Game " + i);
        }
        db.getOrInsertLookUpItem(Publisher.class, "Nobody Games");
        Activity maintenance = openMaintenance(AppStart.launch());

        AppStart.clickText(maintenance, "Remove all unused pick list entries");
        AppStart.clickInDialog("Yes");
        // There is nothing to wait for, since the entry must stay, so a fixed pause gives any
        // removal time to happen before the check.
        AppStart.sleep(500);
        AppStart.idle();

        assertEquals(List.of("Nobody Games"), publishers());
    }

    @Test
    public void sendDiagnosticsOpensAnEmailWithTheLicenceState() {
        Activity maintenance = openMaintenance(AppStart.launch());

        AppStart.clickText(maintenance, "Send diagnostic information");

        Intent chooser = shadowOf(maintenance).getNextStartedActivity();
        // The started intent is a chooser that wraps the email in EXTRA_INTENT. The email's body
        // must report the license as not subscribed.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT), email.getStringExtra(Intent.EXTRA_TEXT).contains("Subscribed: false"));
    }
}
