package com.renvinia.android.database;

import static com.renvinia.android.AppStart.dialogShows;
import static com.renvinia.android.AppStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.SubCollection;
import com.renvinia.android.enums.CollectionType;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.util.PrefsKtKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-time question of the main screen splits a collection holding games and hardware. */
@RunWith(RobolectricTestRunner.class)
public class SplitCollectionsTest {

    private GameDatabase db;

    private Game storeSynced(String title, GameItemType type) {
        Game game = (Game) db.insertNewCollectible();
        game.setTitle(title);
        game.setGameItemType(type);
        game.setDirty(false);
        db.saveCollectibleChanges(game, true, true);
        return game;
    }

    private SubCollection collectionOf(Game game) {
        return (SubCollection) db.getCollectible(game.getId()).getSubCollection();
    }

    @Test
    public void gamesAndHardwareGoToSeparateCollections() {
        db = ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase();
        GamePrefs prefs = ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getPrefs();
        PrefsKtKt.setAccessToken(prefs, "split-test-token");
        Game halo = storeSynced("Halo 3", GameItemType.GAME);
        Game console = storeSynced("Xbox 360 Elite", GameItemType.HARDWARE);

        AppStart.launch();
        assertTrue(dialogShows("Separate collections"));
        tap(AppStart.dialog(), "Yes");

        assertTrue(AppStart.waitFor(() -> dialogShows("Your collection(s) have been split")));
        assertEquals(2, db.getSubCollections().size());
        assertEquals(CollectionType.GAME, collectionOf(halo).collectionType);
        assertEquals(CollectionType.HARDWARE, collectionOf(console).collectionType);
        assertNotEquals(collectionOf(halo).getHash(), collectionOf(console).getHash());
    }
}
