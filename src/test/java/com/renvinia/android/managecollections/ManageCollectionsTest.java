/*
 * Drives the collection management screen through Robolectric and checks both what it shows and
 * what GameDatabase stores afterwards. setUp takes the database and preferences from the running
 * application. storeIn seeds one named collection holding one game. open() launches MainGame,
 * follows the drawer entry and keeps both activities in fields. Each test then taps list rows and
 * dialog buttons by their text and reloads the game by id to see where it ended up. close() reads
 * the fields that open() fills, so it must only run after open().
 */
package com.renvinia.android.managecollections;

import static com.renvinia.android.AppStart.dialog;
import static com.renvinia.android.AppStart.findText;
import static com.renvinia.android.AppStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.renvinia.R;
import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.SubCollection;
import com.renvinia.android.entity.SubCollectionBase;
import com.renvinia.android.enums.CollectionType;
import com.renvinia.android.enums.GameItemType;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Manage Collections from the drawer: new, rename, remove with its items moved or deleted. */
@RunWith(RobolectricTestRunner.class)
public class ManageCollectionsTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    private GameDatabase db;
    private GamePrefs prefs;
    /**
     * Set by open() and by the recreation test; close() hands the management screen's result back
     * to this activity.
     */
    private MainGame main;
    /**
     * Set only by open(); the recreation test drives its screen through an ActivityController and
     * never fills this field.
     */
    private Activity manage;

    @Before
    public void setUp() {
        CLZApplicationGames app = (CLZApplicationGames) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        prefs = app.getPrefs();
        // Both flags are stored before any test launches MainGame, so the main screen starts with
        // them in place; newCollectionAppearsInTheSwitcher later looks for a collection name on
        // that screen.
        prefs.setDidAskToSplitCollections(true);
        prefs.setShowCollectionsBar(true);
    }

    /**
     * Returns the decor view of the activity the drawer entry started; tap and findText search
     * that view for labels.
     */
    private View open() {
        main = AppStart.launch();
        AppStart.clickDrawerItem(main, "Manage Collections");
        manage = AppStart.next(main);
        return manage.getWindow().getDecorView();
    }

    private void close() {
        manage.finish();
        // The result is handed to main through its shadow, with RESULT_OK and the management
        // screen's own intent, and idle() lets main's handling finish before the test reads main's
        // views.
        shadowOf(main).receiveResult(manage.getIntent(), Activity.RESULT_OK, null);
        AppStart.idle();
    }

    /**
     * Creates a new collection with the fixed hash "retro" and sort rank 1, then a game assigned
     * to it. Each call adds another collection, so every test calls it at most once, and the
     * counts asserted later mean the default collection plus this one.
     */
    private Game storeIn(String title, String collection) throws Exception {
        SubCollection retro = db.insertDBObject(SubCollection.class);
        retro.setDisplayName(collection);
        retro.setHash("retro");
        retro.setSortRank(1);
        retro.collectionType = CollectionType.GAME;
        // The name, hash, rank and type set after insertDBObject are written through the
        // SubCollection DAO's update.
        db.getDaoForClass(SubCollection.class).update(retro);
        Game game = (Game) db.insertNewCollectible();
        game.setTitle(title);
        game.setGameItemType(GameItemType.GAME);
        game.setSubCollection(retro);
        db.saveCollectibleChanges(game, true, true);
        return game;
    }

    /**
     * The tests pick the target in the move dialog by display name, read here from the collection
     * stored under DEFAULT_COLLECTION_HASH rather than written out.
     */
    private String defaultCollection() {
        return db.getSubCollectionForHash(SubCollectionBase.DEFAULT_COLLECTION_HASH).getDisplayName();
    }

    @Test
    public void newCollectionAppearsInTheSwitcher() {
        View root = open();
        // The action is fired straight through onOptionsItemSelected with a bare menu item of id
        // 1; the test then expects a dialog holding R.id.editText.
        manage.onOptionsItemSelected(new RoboMenuItem(1));
        // Lets the dialog appear before dialog() reads it.
        AppStart.idle();
        ((EditText) dialog().findViewById(R.id.editText)).setText("Retro games");
        tap(dialog(), "Save");

        assertNotNull(findText(root, "Retro games"));
        close();
        // After close() the name must also appear in MainGame's own view tree, not only on the
        // management screen.
        assertNotNull(findText(main.getWindow().getDecorView(), "Retro games"));
        // No storeIn here, so 2 is the default collection plus the one just saved.
        assertEquals(2, db.getSubCollections().size());
    }

    @Test
    public void renamedCollectionKeepsItsItems() throws Exception {
        Game game = storeIn("Pong", "Retro games");
        View root = open();

        tap(root, "Retro games");
        tap(dialog(), "Rename");
        ((EditText) dialog().findViewById(R.id.editText)).setText("Old games");
        tap(dialog(), "Save");

        assertNotNull(findText(root, "Old games"));
        // Reloading by id reads the game's stored link, which must now carry the new name.
        assertEquals("Old games", db.getCollectible(game.getId()).getSubCollection().getDisplayName());
    }

    @Test
    public void dialogsKeepTheirCollectionWhenTheScreenIsRecreated() throws Exception {
        Game game = storeIn("Pong", "Retro games");
        main = AppStart.launch();
        AppStart.clickDrawerItem(main, "Manage Collections");
        // Built through ActivityController from the intent main started, so recreate() can tear
        // the screen down and rebuild it while a dialog is open.
        ActivityController<ManageCollectionsActivityGame> screen = Robolectric.buildActivity(ManageCollectionsActivityGame.class,
                shadowOf(main).getNextStartedActivity()).setup();

        tap(screen.get().getWindow().getDecorView(), "Retro games");
        tap(dialog(), "Rename");
        // Recreation falls between opening the rename dialog and typing, so the save must still
        // apply to the collection tapped before.
        screen.recreate();
        AppStart.idle();
        ((EditText) dialog().findViewById(R.id.editText)).setText("Old games");
        tap(dialog(), "Save");
        // Still two collections: the default plus the renamed one, with no copy created.
        assertEquals(2, db.getSubCollections().size());
        assertEquals("Old games", db.getCollectible(game.getId()).getSubCollection().getDisplayName());

        tap(screen.get().getWindow().getDecorView(), "Old games");
        tap(dialog(), "Remove");
        // The removal flow is rebuilt after Remove and again after Move items, so each of its
        // dialogs must come back still tied to the renamed collection.
        screen.recreate();
        AppStart.idle();
        tap(dialog(), "Move items");
        screen.recreate();
        AppStart.idle();
        tap(dialog(), defaultCollection());
        // Compared by hash, since the default collection's name is not fixed in the test.
        assertEquals(SubCollectionBase.DEFAULT_COLLECTION_HASH, db.getCollectible(game.getId()).getSubCollection().getHash());
    }

    @Test
    public void removedCollectionMovesItsItems() throws Exception {
        Game game = storeIn("Pong", "Retro games");
        View root = open();

        tap(root, "Retro games");
        tap(dialog(), "Remove");
        tap(dialog(), "Move items");
        tap(dialog(), defaultCollection());

        assertNull(findText(root, "Retro games"));
        assertEquals(SubCollectionBase.DEFAULT_COLLECTION_HASH, db.getCollectible(game.getId()).getSubCollection().getHash());
    }

    @Test
    public void removedCollectionDeletesItsItems() throws Exception {
        Game game = storeIn("Pong", "Retro games");
        View root = open();

        tap(root, "Retro games");
        tap(dialog(), "Remove");
        // The second Remove is the choice in the follow-up dialog that deletes the items instead
        // of moving them.
        tap(dialog(), "Remove");

        assertNull(findText(root, "Retro games"));
        // The game itself is gone, not just unlinked, and only the default collection remains.
        assertNull(db.getCollectible(game.getId()));
        assertEquals(1, db.getSubCollections().size());
    }
}
