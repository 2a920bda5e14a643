package com.renvinia.android.database;

import static com.renvinia.android.AppStart.dialogShows;
import static com.renvinia.android.AppStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.SubCollection;
import com.renvinia.android.enums.CollectionType;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.util.PrefsKtKt;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-time question of the main screen splits a collection holding games and hardware. */
@RunWith(RobolectricTestRunner.class)
public class SplitCollectionsTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    private GameDatabase db;

    private Game store(String title, GameItemType type, boolean synced) {
        Game game = (Game) db.insertNewCollectible();
        game.setTitle(title);
        game.setGameItemType(type);
        game.setDirty(!synced);
        db.saveCollectibleChanges(game, true, true);
        return game;
    }

    private SubCollection collectionOf(Game game) {
        return (SubCollection) db.getCollectible(game.getId()).getSubCollection();
    }

    @Before
    public void setUp() {
        CLZApplicationGames app = (CLZApplicationGames) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        PrefsKtKt.setAccessToken(app.getPrefs(), "split-test-token");
    }

    private View answerYes() {
        View main = AppStart.launch().getWindow().getDecorView();
        assertTrue(dialogShows("Separate collections"));
        tap(AppStart.dialog(), "Yes");
        return main;
    }

    @Test
    public void gamesAndHardwareGoToSeparateCollections() {
        Game halo = store("Halo 3", GameItemType.GAME, true);
        Game console = store("Xbox 360 Elite", GameItemType.HARDWARE, true);
        String name = collectionOf(halo).getDisplayName();

        View main = answerYes();

        assertTrue(AppStart.waitFor(() -> dialogShows("Your collection(s) have been split")));
        assertNotNull(AppStart.findText(main, collectionOf(console).getDisplayName()));
        assertEquals(2, db.getSubCollections().size());
        assertEquals(CollectionType.GAME, collectionOf(halo).collectionType);
        assertEquals(name, collectionOf(halo).getDisplayName());
        assertEquals(name + " - Hardware", collectionOf(console).getDisplayName());
        assertEquals(CollectionType.HARDWARE, collectionOf(console).collectionType);
        assertNotEquals(collectionOf(halo).getHash(), collectionOf(console).getHash());
    }

    @Test
    public void unsyncedChangesStopTheSplit() {
        Game halo = store("Halo 3", GameItemType.GAME, true);
        Game console = store("Xbox 360 Elite", GameItemType.HARDWARE, false);

        answerYes();

        assertTrue(AppStart.waitFor(() -> dialogShows("Database nog in sync")));
        assertEquals(1, db.getSubCollections().size());
        assertEquals(collectionOf(halo).getHash(), collectionOf(console).getHash());
    }
}
