/*
 * Tests price updates from the drawer, from a selection of games and after a currency change, plus
 * the refused-account, nothing-changed and last-report paths. store() saves an owned US game with
 * a catalog id, media id "1", a completeness and a starting value. value() rereads that value from
 * the database. updateAllFromDrawer() confirms the drawer action and returns the activity it
 * starts. Values are compared numerically, so the scale of a result does not matter.
 */
package com.renvinia.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.CoreRegion;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.enums.GameCompleteness;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.main.ValueUpdateReportActivityGames;
import com.renvinia.stubs.signin.SignInStandIn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateValuesTest {

    /**
     * Initialised for each test instance from that test's application.
     */
    private final GameDatabase db = ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase();

    /**
     * clzId may be null for a game with no catalog link. Completeness is what the tests vary to
     * get different results for the same id: for id 1001, CIB ends at 17.50 and NEW at 24.99.
     */
    private Game store(String title, String clzId, GameCompleteness completeness, String value) {
        Game game = (Game) db.insertNewCollectible();
        game.setDefaultValues();
        game.setTitle(title);
        game.setGameItemType(GameItemType.GAME);
        game.setCollectionStatus(CollectionStatus.IN_COLLECTION);
        game.setClzID(clzId);
        game.setCLZMediaID("1");
        game.setCoreRegion(CoreRegion.US);
        game.setGameCompleteness(completeness);
        game.setCurrentValueDecimal(new BigDecimal(value));
        db.saveCollectibleChanges(game, true, true);
        return game;
    }

    /**
     * Rereads the game by id, so the check sees the saved value rather than the object store()
     * returned.
     */
    private BigDecimal value(Game game) {
        return ((Game) db.getCollectible(game.getId())).getCurrentValueDecimal();
    }

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    private static void openDrawerItem(MainGame main, String text) {
        DrawerLayout drawer = AppStart.find(main.getWindow().getDecorView(), DrawerLayout.class);
        // Opened without animation and idled, so the item is on screen before the click.
        drawer.openDrawer(GravityCompat.START, false);
        AppStart.idle();
        AppStart.clickText(main, text);
    }

    private Activity updateAllFromDrawer(MainGame main) {
        openDrawerItem(main, "Update PriceCharting Values");
        // Answers Yes in the confirmation dialog; the activity started next is returned as the
        // report.
        AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        return AppStart.next(main);
    }

    private static List<String> texts(Activity activity) {
        // Idles first, so pending work on the activity has run before its texts are read.
        AppStart.idle();
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void assertValue(String expected, BigDecimal value) {
        // compareTo ignores scale where equals does not. For example, new
        // BigDecimal("17.5").equals(new BigDecimal("17.50")) is false, but compareTo gives 0. The
        // actual value is used as the failure message.
        assertEquals(value.toString(), 0, new BigDecimal(expected).compareTo(value));
    }

    @Test
    public void drawerUpdateStoresPricesAndShowsTheReport() {
        Game spiderMan = store("Marvel's Spider-Man", "1001", GameCompleteness.CIB, "10.00");
        Game zelda = store("The Legend of Zelda: Breath of the Wild", "1002", GameCompleteness.LOOSE, "0");
        // No catalog id, so this game stays at 5.00 and is not counted among the updated values.
        Game manual = store("Home Made", null, GameCompleteness.CIB, "5.00");

        Activity report = updateAllFromDrawer(AppStart.launch());

        assertEquals(ValueUpdateReportActivityGames.class, report.getClass());
        assertValue("17.50", value(spiderMan));
        assertValue("40.99", value(zelda));
        assertValue("5.00", value(manual));
        List<String> texts = texts(report);
        // Two values were updated. $7.50 is Spider-Man's rise from $10.00 to $17.50. $15.00 is the
        // old total, 10.00 + 0 + 5.00. $63.49 is the new total, 17.50 + 40.99 + 5.00. $58.49 is
        // the two updated values together, 17.50 + 40.99. The expected header includes the current
        // localized date.
        assertTrue(texts.toString(), texts.containsAll(List.of("2 values updated from PriceCharting.com on " + CLZStringUtils.localizedDate(new Date(), true),
                "Marvel's Spider-Man", "$7.50", "$17.50", "$10.00", "$58.49", "$15.00", "$63.49")));
    }

    @Test
    public void refusedAccountShowsTheErrorAndKeepsTheValues() {
        // Signed in as "stranger" before anything else, so the update request that follows runs
        // under that account.
        SignInStandIn.signIn(((CLZApplicationGames) RuntimeEnvironment.getApplication()).getPrefs(), "stranger");
        Game spiderMan = store("Marvel's Spider-Man", "1001", GameCompleteness.CIB, "10.00");
        MainGame main = AppStart.launch();

        openDrawerItem(main, "Update PriceCharting Values");
        AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");

        // Polls until the error dialog shows, then checks that the stored value did not change.
        assertTrue(AppStart.waitFor(() -> AppStart.dialogShows("Invalid token provided")));
        assertValue("10.00", value(spiderMan));
    }

    @Test
    public void selectionUpdateChangesOnlyTheSelectedGames() {
        Game spiderMan = store("Marvel's Spider-Man", "1001", GameCompleteness.NEW, "10.00");
        Game zelda = store("The Legend of Zelda: Breath of the Wild", "1002", GameCompleteness.CIB, "1.00");
        MainGame main = AppStart.launch();

        View row = AppStart.findText(main.getWindow().getDecorView(), "Marvel's Spider-Man");
        // The text view is not the row itself; the loop climbs parents until it reaches the first
        // long-clickable one, whose long click starts the selection.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        AppStart.idle();
        ArrayList<View> menu = new ArrayList<>();
        // The selection menu button is found by its content description, and its first match is
        // clicked.
        main.getWindow().getDecorView().findViewsWithText(menu, "Selection menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        menu.get(0).performClick();
        AppStart.idle();
        AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Update values");

        List<String> texts = texts(AppStart.next(main));
        // Only the selected game changes: Spider-Man at NEW completeness gets 24.99 while Zelda
        // keeps 1.00, and the report counts one value.
        assertValue("24.99", value(spiderMan));
        assertValue("1.00", value(zelda));
        assertTrue(texts.toString(), texts.containsAll(List.of("1 value updated from PriceCharting.com on " + CLZStringUtils.localizedDate(new Date(), true), "$24.99")));
    }

    @Test
    public void unchangedValuesShowNoReport() {
        // Stored at the value that CIB id 1001 reaches in the drawer test, so the update finds
        // nothing to change.
        store("Marvel's Spider-Man", "1001", GameCompleteness.CIB, "17.50");
        MainGame main = AppStart.launch();
        openDrawerItem(main, "Update PriceCharting Values");
        AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");

        assertTrue(AppStart.waitFor(() -> AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Game up to date. Nothing updated.") != null));
        // No report activity may start when nothing changed.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void lastReportOpensFromTheDrawer() {
        store("Marvel's Spider-Man", "1001", GameCompleteness.CIB, "10.00");
        // The first launch runs an update so that a report exists. A second MainGame is then
        // launched to reopen that report from the drawer.
        updateAllFromDrawer(AppStart.launch());

        MainGame main = AppStart.launch();
        openDrawerItem(main, "View Last Update Report");

        List<String> texts = texts(AppStart.next(main));
        assertTrue(texts.toString(), texts.containsAll(List.of("Marvel's Spider-Man", "$10.00", "$7.50", "$17.50")));
    }

    @Test
    public void currencyChangeInSettingsUpdatesValuesInTheNewCurrency() {
        Game spiderMan = store("Marvel's Spider-Man", "1001", GameCompleteness.CIB, "10.00");
        MainGame main = AppStart.launch();
        openDrawerItem(main, "Settings");
        AppCompatActivity settings = (AppCompatActivity) AppStart.next(main);

        PreferenceFragmentCompat fragment = null;
        // The last PreferenceFragmentCompat among the settings screen's fragments is the one used.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragmentCompat) {
                fragment = (PreferenceFragmentCompat) f;
            }
        }
        // callChangeListener runs the preference's listener with "EUR" as if it had been picked;
        // the dialog that follows is then confirmed.
        fragment.findPreference("currencyPreference").callChangeListener("EUR");
        AppStart.idle();
        AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");

        // Waits until the stored value leaves 10.00, then expects exactly 16.10.
        assertTrue(AppStart.waitFor(() -> value(spiderMan).compareTo(new BigDecimal("10.00")) != 0));
        assertValue("16.10", value(spiderMan));
    }
}
