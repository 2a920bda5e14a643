package com.renvinia.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.FolderProviderGames;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.Genre;
import com.renvinia.android.entity.Platform;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.folder.Folder;
import com.renvinia.android.folder.FolderItem;
import com.renvinia.android.iap.License;
import com.renvinia.android.sorting.SortOption;
import com.renvinia.android.sorting.SortOptionProviderGames;
import com.renvinia.android.sorting.SortSettings;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The data layer: games stored through GameDatabase, grouped by the app's folders, ordered by its sort options. */
@RunWith(RobolectricTestRunner.class)
public class GameDatabaseTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    private GameDatabase db;
    private String collectionHash;
    private final License license = new License(false, false, 100, () -> 0L);

    @Before
    public void openDatabase() {
        CLZApplicationGames app = (CLZApplicationGames) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        db.getTotalNumberOfCollectibles();
        collectionHash = app.getPrefs().getCurrentCollectionHash();
    }

    private Game store(String title, String platform, List<String> genres, CollectionStatus status, String value) {
        Game game = (Game) db.insertNewCollectible();
        game.setTitle(title);
        game.setPlatform(platform);
        game.setGenres(genres);
        game.setCollectionStatus(status);
        game.setCurrentValueDecimal(new BigDecimal(value));
        game.setGameItemType(GameItemType.GAME);
        db.saveCollectibleChanges(game, true, true);
        return game;
    }

    private TIntList allIds() {
        return db.getCollectibleIdsForFilter(new DatabaseFilter(CollectionStatus.allStatuses(), "", collectionHash, null));
    }

    private List<String> folder(Folder folder) throws Exception {
        TIntList ids = allIds();
        Folder.FolderDataSet set = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> folder.getFolderItemDataSetForCollectibleIds(db, false, ids, cont));
        List<String> out = new ArrayList<>();
        for (FolderItem item : set.getFolderItems()) {
            out.add(item.getDisplayName() + "=" + item.numberOfCollectibles());
        }
        return out;
    }

    private List<String> sortedTitles(SortOption<?> option, boolean ascending) {
        List<PartialResult> rows = db.getPartialResultsForCollectibleIds(allIds(), option, license);
        List<String> titles = new ArrayList<>();
        for (PartialResult row : db.sortCollectiblesSync(rows, option, ascending, new SortSettings(false, false)).getPartialResults()) {
            titles.add(((PartialResultGame) row).getTitle());
        }
        return titles;
    }

    @Test
    public void storesGroupsAndSortsGames() throws Exception {
        Game zelda = store("Zelda", "Nintendo Switch", Arrays.asList("Action", "Adventure"), CollectionStatus.ON_WISH_LIST, "49.99");
        store("Animal Crossing", "Nintendo Switch", Arrays.asList("Simulation"), CollectionStatus.IN_COLLECTION, "10.00");
        store("Halo", "Xbox", Collections.singletonList("Action"), CollectionStatus.IN_COLLECTION, "20.00");

        Game back = (Game) db.getCollectible(zelda.getId());
        assertEquals("Zelda", back.getTitle());
        assertEquals("Nintendo Switch", back.getPlatformString());
        assertEquals(Arrays.asList("Action", "Adventure"), back.getGenreStrings());
        assertEquals(CollectionStatus.ON_WISH_LIST, back.getCollectionStatus());
        assertEquals(4999, back.getCurrentValueCents());

        assertEquals(Arrays.asList("Nintendo Switch=2", "Xbox=1"), folder(FolderProviderGames.Companion.getPlatformFolder()));
        assertEquals(Arrays.asList("Action=2", "Adventure=1", "Simulation=1"), folder(FolderProviderGames.Companion.getGenreFolder()));

        assertEquals(Arrays.asList("Animal Crossing", "Halo", "Zelda"), sortedTitles(SortOptionProviderGames.SORT_OPTION_TITLE, true));
        assertEquals(Arrays.asList("Zelda", "Halo", "Animal Crossing"), sortedTitles(SortOptionProviderGames.SORT_OPTION_CURRENT_VALUE, false));
    }

    @Test
    public void filtersByStatusAndSearchText() {
        store("Zelda", "Nintendo Switch", Collections.emptyList(), CollectionStatus.ON_WISH_LIST, "1.00");
        store("Halo", "Xbox", Collections.emptyList(), CollectionStatus.IN_COLLECTION, "1.00");

        assertEquals(1, db.countCollectibles(new DatabaseFilter(Collections.singleton(CollectionStatus.ON_WISH_LIST), null, collectionHash, null)));
        assertEquals(1, db.getCollectibleIdsForFilter(new DatabaseFilter(null, "hal", collectionHash, null)).size());
        assertEquals(0, db.countCollectibles(new DatabaseFilter(null, null, "another collection", null)));
    }

    @Test
    public void pickListValuesAreSharedRegardlessOfCase() {
        store("Zelda", "Nintendo Switch", Collections.singletonList("Action"), CollectionStatus.IN_COLLECTION, "1.00");
        store("Mario", "nintendo switch", Collections.singletonList("ACTION"), CollectionStatus.IN_COLLECTION, "1.00");

        assertEquals(2, db.countUsage(db.getOrInsertLookUpItem(Platform.class, "NINTENDO SWITCH")));
        assertEquals(2, db.countUsage(db.getOrInsertLookUpItem(Genre.class, "action")));
    }

    @Test
    public void deletingRecordsTheGameForSync() {
        Game halo = store("Halo", "Xbox", Collections.emptyList(), CollectionStatus.IN_COLLECTION, "1.00");
        String hash = ((Game) db.getCollectible(halo.getId())).getConnectHash();

        db.deleteCollectibles(new TIntArrayList(new int[]{halo.getId()}));

        assertNull(db.getCollectible(halo.getId()));
        assertEquals(Collections.singletonList(hash), db.getDeletedGUIDs());
    }
}
