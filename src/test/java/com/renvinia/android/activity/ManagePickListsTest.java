/*
 * Exercises the pick-list manager reached from the drawer: renaming a platform, merging one genre
 * into another, and deleting a genre. Each test stores games straight through the database, then
 * opens the chosen list with open. The view root that open records is then reused by tap, findText
 * and longPress. Results are checked both on screen and by re-reading the games from the database.
 */
package com.renvinia.android.activity;

import static com.renvinia.android.AppStart.dialog;
import static com.renvinia.android.AppStart.findText;
import static com.renvinia.android.AppStart.tap;
import static com.renvinia.android.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.Genre;
import com.renvinia.android.entity.LookUpItem;
import com.renvinia.android.enums.GameItemType;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Manage Pick Lists from the drawer: rename, merge and delete values. */
@RunWith(RobolectricTestRunner.class)
public class ManagePickListsTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    /**
     * Set before each test from the running application.
     */
    private GameDatabase db;
    /**
     * Set by open to the manage screen's decor view. It stays null until open has run.
     */
    private View root;

    @Before
    public void setUp() {
        CLZApplicationGames app = (CLZApplicationGames) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        // Marks the split-collections question as already asked before any launch.
        app.getPrefs().setDidAskToSplitCollections(true);
    }

    private Game store(String title, String platform, String genre) {
        Game game = (Game) db.insertNewCollectible();
        game.setTitle(title);
        game.setPlatform(platform);
        game.setGenres(List.of(genre));
        game.setGameItemType(GameItemType.GAME);
        db.saveCollectibleChanges(game, true, true);
        return game;
    }

    /** Opens the pick list from the main screen's drawer and waits until it shows the value. */
    private void open(String pickList, String value) {
        MainGame main = AppStart.launch();
        AppStart.clickDrawerItem(main, "Manage Pick Lists");
        Activity lists = AppStart.next(main);
        root = lists.getWindow().getDecorView();
        tap(root, pickList);
        assertTrue(waitFor(() -> findText(root, value) != null));
    }

    /**
     * The label itself is usually not long-clickable, so the method climbs to the row that is and
     * long-presses it to start selection.
     */
    private void longPress(String text) {
        View view = findText(root, text);
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        AppStart.idle();
    }

    /**
     * The game is fetched again by id so the check sees what the database holds after the UI
     * change, not the copy in the test.
     */
    private List<String> genresOf(Game game) {
        return LookUpItem.getDisplayStringList(((Game) db.getCollectible(game.getId())).getGenres());
    }

    @Test
    public void renamedPlatformShowsOnItsGames() {
        Game halo = store("Halo 3", "Xbox 360", "Shooter");
        open("Platforms", "Xbox 360");

        tap(root, "Xbox 360");
        ((EditText) findText(dialog(), "Xbox 360")).setText("Xbox 360 S");
        tap(dialog(), "Save");

        assertTrue(waitFor(() -> findText(root, "Xbox 360 S") != null));
        assertEquals("Xbox 360 S", ((Game) db.getCollectible(halo.getId())).getPlatformString());
    }

    @Test
    public void mergedGenresLeaveOne() throws Exception {
        Game halo = store("Halo 3", "Xbox 360", "Shooter");
        Game gears = store("Gears of War", "Xbox 360", "FPS");
        open("Genres", "FPS");

        // The long-press selects FPS and the tap adds Shooter. In the merge dialog Shooter is
        // picked as the value to keep, then confirmed.
        longPress("FPS");
        tap(root, "Shooter");
        tap(root, "Merge");
        tap(dialog(), "Shooter");
        tap(dialog(), "Merge");

        assertTrue(waitFor(() -> findText(root, "FPS") == null));
        assertEquals(List.of("Shooter"), genresOf(gears));
        assertEquals(List.of("Shooter"), genresOf(halo));
        // Only one Genre row is left in the table after the merge.
        assertEquals(List.of("Shooter"), LookUpItem.getDisplayStringList(db.getDaoForClass(Genre.class).queryForAll()));
    }

    @Test
    public void deletedGenreLeavesItsGames() {
        Game gears = store("Gears of War", "Xbox 360", "FPS");
        open("Genres", "FPS");

        longPress("FPS");
        tap(root, "Delete");
        tap(dialog(), "Delete");

        assertTrue(waitFor(() -> findText(root, "FPS") == null));
        // The game still exists, but its genre list is now empty.
        assertEquals(List.of(), genresOf(gears));
    }
}
