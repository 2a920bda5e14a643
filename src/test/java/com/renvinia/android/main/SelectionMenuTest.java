/*
 * Tests the actions of the main list's selection menu against the database held by the
 * application. Each test stores games first. select then launches the main screen, long-presses
 * the given titles, opens the menu and returns its dialog fragment for taps. Update from Core
 * spans two screens: openUpdateFromCore captures the intent that the main screen started for a
 * result and builds that settings activity. updateNow must come after it, to hand the result back
 * through the same intent. titles reads the stored games as title#index strings, so results
 * compare as lists. Several tests recreate the main screen to check that a pending menu or dialog
 * still knows its items.
 */
package com.renvinia.android.main;

import static com.renvinia.android.AppStart.dialog;
import static com.renvinia.android.AppStart.dialogShows;
import static com.renvinia.android.AppStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.coreupdatesettings.CoreUpdateSettingsActivityGames;
import com.renvinia.android.database.CoreUpdateSetting;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.entity.SubCollection;
import com.renvinia.android.enums.CollectionType;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.stubs.signin.SignInStandIn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The selection menu of the main list: duplicate, remove, move, update from Core, submit to Core. */
@RunWith(RobolectricTestRunner.class)
public class SelectionMenuTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    private GameDatabase db;
    private GamePrefs prefs;
    private MainGame main;

    /**
     * Runs before each test and sets the prefs flag saying the split-collections question was
     * already asked, before any launch.
     */
    @Before
    public void setUp() {
        CLZApplicationGames app = (CLZApplicationGames) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        prefs = app.getPrefs();
        prefs.setDidAskToSplitCollections(true);
    }

    /**
     * Platform is always Xbox 360. The index given here is what duplicates continue from, as the
     * duplicate test shows.
     */
    private Game store(String title, GameItemType type, int index) {
        Game game = (Game) db.insertNewCollectible();
        game.setTitle(title);
        game.setPlatform("Xbox 360");
        game.setGameItemType(type);
        game.setIndex(index);
        db.saveCollectibleChanges(game, true, true);
        return game;
    }

    /** A game linked to Core item 1001, media 1. */
    private Game storeLinkedToCore(String title) {
        // The game is saved twice: once inside store, then again after the Core IDs are set.
        Game game = store(title, GameItemType.GAME, 1);
        game.setClzID("1001");
        game.setCLZMediaID("1");
        db.saveCollectibleChanges(game, true, true);
        return game;
    }

    /**
     * A second collection of the GAME type, the target for moves; the move tests check its hash,
     * retro.
     */
    private void storeRetroGamesCollection() throws Exception {
        SubCollection other = db.insertDBObject(SubCollection.class);
        other.setDisplayName("Retro games");
        other.setHash("retro");
        other.collectionType = CollectionType.GAME;
        db.getDaoForClass(SubCollection.class).update(other);
    }

    /** Starts the app, long-presses the titles in the main list and opens the selection menu. */
    private SelectionMenuDialogFragment select(String... titles) {
        main = AppStart.launch();
        View root = main.getWindow().getDecorView();
        for (String title : titles) {
            View cell = AppStart.findText(root, title);
            assertNotNull(title + " not in " + AppStart.visibleTexts(root), cell);
            // The text view itself is usually not long-clickable, so this climbs to the nearest
            // ancestor that is, the list cell.
            while (!cell.isLongClickable()) {
                cell = (View) cell.getParent();
            }
            // Each long press adds that cell to the selection, and the looper is idled between
            // presses.
            cell.performLongClick();
            AppStart.idle();
        }
        ArrayList<View> buttons = new ArrayList<>();
        root.findViewsWithText(buttons, "Selection menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        buttons.get(0).performClick();
        AppStart.idle();
        // Returns the first SelectionMenuDialogFragment among main's fragments; if there is none,
        // the test fails with an AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectionMenuDialogFragment) {
                return (SelectionMenuDialogFragment) f;
            }
        }
        throw new AssertionError("No selection menu");
    }

    /**
     * Set by openUpdateFromCore and read by updateNow, which must pass the same intent back to the
     * main screen.
     */
    private Intent updateSettings;

    /** Opens "Update from Core" on the title; returns the update settings screen that it opens. */
    private Activity openUpdateFromCore(String title) {
        tap(select(title).requireView(), "Update from Core");
        // The menu action starts the settings screen for a result; Robolectric records the intent
        // instead of starting it.
        updateSettings = shadowOf(main).getNextStartedActivityForResult().intent;
        // setup takes the activity through create, start and resume until it is visible, so its
        // views can be tapped.
        return Robolectric.buildActivity(CoreUpdateSettingsActivityGames.class, updateSettings).setup().get();
    }

    /** Taps "Update now" and hands the settings screen's answer to the main screen. */
    private void updateNow(Activity settings) {
        tap(settings.getWindow().getDecorView(), "Update now");
        assertTrue(settings.isFinishing());
        // Delivers the settings screen's result code, with no data, as if that screen had returned
        // to the main screen.
        shadowOf(main).receiveResult(updateSettings, shadowOf(settings).getResultCode(), null);
    }

    /**
     * Lists each game as title#index; for example, Halo 3 with index 1 gives Halo 3#1. A
     * SQLException becomes an AssertionError, so the method can be called inside waitFor lambdas.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        try {
            for (Game game : db.getDaoForClass(Game.class).queryForAll()) {
                titles.add(game.getTitle() + "#" + game.getIndex());
            }
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
        return titles;
    }

    @Test
    public void duplicateCopiesWithTheNextIndex() throws Exception {
        // Halo 3 has index 1 and Portal 2 index 2, so duplicating both must give copies with
        // indexes 3 and 4, four games in all.
        Game halo = store("Halo 3", GameItemType.GAME, 1);
        halo.setPriceChartingValueGraded(new BigDecimal("45.00"));
        db.saveCollectibleChanges(halo, true, true);
        store("Portal 2", GameItemType.GAME, 2);

        tap(select("Halo 3", "Portal 2").requireView(), "Duplicate");

        assertTrue(titles().toString(), AppStart.waitFor(() -> titles().size() == 4 && titles().containsAll(List.of("Halo 3#3", "Portal 2#4"))));
        Game copy = db.getDaoForClass(Game.class).queryForAll().stream().filter(game -> game.getIndex() == 3).findFirst().get();
        // compareTo is used because BigDecimal equals also compares scale. The copy must keep the
        // graded value 45.00.
        assertEquals(0, new BigDecimal("45.00").compareTo(copy.getPriceChartingValueGraded()));
    }

    @Test
    public void removeDeletesAfterConfirmation() {
        store("Halo 3", GameItemType.GAME, 1);
        store("Portal 2", GameItemType.GAME, 2);

        tap(select("Halo 3").requireView(), "Remove");
        // The first tap only asks for confirmation, so both games are still stored.
        assertEquals(2, titles().size());
        tap(dialog(), "Remove");

        assertEquals(List.of("Portal 2#2"), titles());
        assertNull(AppStart.findText(main.getWindow().getDecorView(), "Halo 3"));
    }

    @Test
    public void theMenuKeepsItsItemsWhenTheScreenIsRecreated() {
        store("Halo 3", GameItemType.GAME, 1);
        store("Portal 2", GameItemType.GAME, 2);

        select("Halo 3");
        main.recreate();
        AppStart.idle();
        // After recreation the menu dialog is shown again: the first Remove taps its action and
        // the second confirms it.
        tap(dialog(), "Remove");
        tap(dialog(), "Remove");

        assertEquals(List.of("Portal 2#2"), titles());
    }

    @Test
    public void moveToAnotherCollectionOfTheSameType() throws Exception {
        Game halo = store("Halo 3", GameItemType.GAME, 1);
        storeRetroGamesCollection();

        tap(select("Halo 3").requireView(), "Move to other collection");
        // The move dialog lists the other collections of the same type. Choosing Retro games must
        // move the game and drop it from the current list.
        tap(dialog(), "Retro games");

        assertEquals("retro", db.getCollectible(halo.getId()).getSubCollection().getHash());
        assertNull(AppStart.findText(main.getWindow().getDecorView(), "Halo 3"));
    }

    @Test
    public void moveStillKnowsItsItemsAfterTheScreenIsRecreated() throws Exception {
        Game halo = store("Halo 3", GameItemType.GAME, 1);
        storeRetroGamesCollection();

        tap(select("Halo 3").requireView(), "Move to other collection");
        // The screen is recreated between opening the move dialog and choosing, so the restored
        // dialog must still know which game to move.
        main.recreate();
        AppStart.idle();
        tap(dialog(), "Retro games");

        assertEquals("retro", db.getCollectible(halo.getId()).getSubCollection().getHash());
    }

    @Test
    public void mixedTypesAreNotMoved() {
        store("Halo 3", GameItemType.GAME, 1);
        store("Xbox 360 Elite", GameItemType.HARDWARE, 2);

        SelectionMenuDialogFragment menu = select("Halo 3", "Xbox 360 Elite");
        // With a game and a hardware item selected, the menu must not offer Move. Calling the
        // handler directly checks that it still refuses, with a message.
        assertNull(AppStart.findText(menu.requireView(), "Move to other collection"));
        main.selectionMenuMoveToCollectionClicked(menu);
        AppStart.idle();

        assertTrue(dialogShows("Please select only games, or hardware items"));
    }

    @Test
    public void updateFromCoreFollowsTheSettings() {
        Game game = storeLinkedToCore("Spiderman");
        // A local genre that must survive the update, since the FILL_EMPTY setting chosen below
        // only fills empty fields.
        game.setGenres(List.of("Puzzle"));
        db.saveCollectibleChanges(game, true, true);

        Activity settings = openUpdateFromCore("Spiderman");
        // The Genres label's parent is its settings row, and the row's accessibility children
        // include the spinner for that field.
        View genres = (View) AppStart.findText(settings.getWindow().getDecorView(), "Genres").getParent();
        ArrayList<View> spinners = new ArrayList<>();
        genres.addChildrenForAccessibility(spinners);
        // Every Spinner in the row is set to the FILL_EMPTY choice, using that setting's id as the
        // position.
        for (View v : spinners) {
            if (v instanceof Spinner) {
                ((Spinner) v).setSelection(CoreUpdateSetting.FILL_EMPTY.getId());
            }
        }
        AppStart.idle();
        // Choosing in the spinner must write the setting to prefs at once, before Update now is
        // tapped.
        assertEquals(CoreUpdateSetting.FILL_EMPTY, prefs.getCoreUpdateSettingGenres());
        updateNow(settings);

        assertTrue(AppStart.waitFor(() -> dialogShows("1 Game updated from Core.")));
        Game updated = (Game) db.getCollectible(game.getId());
        // Title and publisher come from Core item 1001, while the genres stay as stored.
        assertEquals("Marvel's Spider-Man", updated.getTitle());
        assertEquals("Sony Interactive Entertainment", updated.getPublishers().get(0).getDisplayName());
        assertEquals(List.of("Puzzle"), LookUpItem.getDisplayStringList(updated.getGenres()));
    }

    @Test
    public void updateFromCoreEndsOnTheRecreatedScreen() {
        Game game = storeLinkedToCore("Spiderman");

        updateNow(openUpdateFromCore("Spiderman"));
        // The main screen is recreated after the result arrives, and the summary dialog must still
        // appear on the new instance.
        main.recreate();

        assertTrue(AppStart.waitFor(() -> dialogShows("1 Game updated from Core.")));
        assertEquals("Marvel's Spider-Man", db.getCollectible(game.getId()).getTitle());
    }

    @Test
    public void submitSendsTheItemToCore() {
        // A signed-in user is set up before anything is submitted.
        SignInStandIn.signIn(prefs, "tester");
        store("Halo 3", GameItemType.GAME, 1);

        tap(select("Halo 3").requireView(), "Submit to Core");

        // The submission must reach the catalog's list, and only then is the thank-you dialog
        // checked.
        assertTrue(AppStart.waitFor(() -> AppStart.catalog().submissions().contains("Halo 3")));
        assertTrue(AppStart.waitFor(() -> dialogShows("Thank you, Halo 3 was submitted to Core.")));
    }
}
