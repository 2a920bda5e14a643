/*
 * Drives the app's sync screens end to end against the local server that AppStart starts. Results
 * are checked both in the app's database and in what the server returns for a user. Each test uses
 * its own user name, so cloud data from other tests does not mix in. switchInstall stands in for a
 * second install sharing one account by swapping the database file and default preferences with a
 * saved copy, so a test can sync from one, switch, and sync from the other.
 */
package com.renvinia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;

import com.j256.ormlite.dao.DaoManager;
import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.stubs.signin.SignInStandIn;

import gnu.trove.list.array.TIntArrayList;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Cloud sync from the drawer, against the local sync server, and Maintenance's "Update all from cloud". */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    @BeforeClass
    public static void startCatalog() {
        // Starts the server before any test launches the app.
        AppStart.catalog();
    }

    /**
     * JUnit makes one instance per test method, so each test syncs into its own account on the
     * shared server.
     */
    private final String user = "player" + System.nanoTime();
    /**
     * The saved state of the install not in use: null and empty until the first switch.
     */
    private File otherDatabase;
    private Map<String, ?> otherPrefs = Map.of();

    @Test
    public void syncExchangesGamesChangesAndDeletionsBetweenTwoInstalls() throws Exception {
        MainGame main = signedIn();
        addGame("Halo 3");
        addGame("Portal 2");
        String shown = sync(main);
        // The first sync from an install sends both new games and receives nothing.
        assertTrue(shown, shown.contains("0 received, 2 sent"));
        String cloud = cloudItems(user);
        assertTrue(cloud, cloud.contains("<title>Halo 3</title>") && cloud.contains("<title>Portal 2</title>"));

        // The second install starts empty; once signed in as the same user, its sync receives both
        // games.
        main = switchInstall();
        assertEquals(Set.of(), titles());
        SignInStandIn.signIn(app().getPrefs(), user);
        sync(main);
        assertEquals(Set.of("Halo 3", "Portal 2"), titles());

        Game halo = game("Halo 3");
        halo.setTitle("Halo 3: ODST");
        halo.setDirty(true);
        // A rename and a deletion made on the second install are pushed by the next sync.
        db().saveCollectibleChanges(halo, true, true);
        db().deleteCollectibles(new TIntArrayList(new int[] {game("Portal 2").getId()}));
        sync(main);

        main = switchInstall();
        // Switching back restores the first install's database, which keeps the old titles until
        // it syncs.
        assertEquals(Set.of("Halo 3", "Portal 2"), titles());
        sync(main);
        // This sync brings in both the rename and the deletion.
        assertEquals(Set.of("Halo 3: ODST"), titles());
    }

    @Test
    public void updateAllFromCloudBringsTheClearedCollectionBack() throws Exception {
        MainGame main = signedIn();
        addGame("Halo 3");
        addGame("Portal 2");
        sync(main);

        drawer(main, "Maintenance");
        Activity maintenance = AppStart.next(main);
        AppStart.clickText(maintenance, "Clear Database");
        clickDialog("Yes");
        // The result code is polled with waitFor, which runs the looper and lets background
        // threads work.
        assertTrue(AppStart.waitFor(() -> shadowOf(maintenance).getResultCode() == Activity.RESULT_OK));
        assertEquals(Set.of(), titles());
        AppStart.clickText(maintenance, "Update all from CLZ Cloud");
        clickDialog("Yes");
        // After confirmation, Maintenance finishes. Its result is then handed to the main screen
        // by hand, and the main screen opens the sync screen.
        assertTrue(AppStart.waitFor(maintenance::isFinishing));

        shadowOf(main).receiveResult(maintenance.getIntent(), shadowOf(maintenance).getResultCode(), shadowOf(maintenance).getResultIntent());
        Activity syncScreen = AppStart.next(main);
        AppStart.clickText(syncScreen, "Sync now");
        String shown = syncResult(syncScreen);
        assertTrue(shown, shown.contains("2 received"));
        assertEquals(Set.of("Halo 3", "Portal 2"), titles());
    }

    @Test
    public void anotherAccountIsSyncedOnlyAfterConfirming() throws Exception {
        MainGame main = signedIn();
        addGame("Halo 3");
        sync(main);
        // Signing in as a second user and syncing again brings up a confirmation dialog before
        // anything reaches that account.
        SignInStandIn.signIn(app().getPrefs(), user + "b");
        sync(main);
        String dialog = AppStart.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(dialog, dialog.contains("different account") && !cloudItems(user + "b").contains("Halo 3"));

        clickDialog("Sync anyway");
        // Waits until no game is left dirty locally and the server lists the game for the second
        // account.
        AppStart.waitFor(() -> db().getDirtyGUIDs().isEmpty() && cloudItems(user + "b").contains("<title>Halo 3</title>"));
        assertTrue(cloudItems(user + "b").contains("<title>Halo 3</title>"));
    }

    @Test
    public void syncWithoutSigningInIsRefused() throws Exception {
        MainGame main = AppStart.launch();
        addGame("Halo 3");
        String shown = sync(main);
        // Without a token the server refuses the sync, so the game stays local and is still marked
        // dirty.
        assertTrue(shown, shown.contains("No token provided"));
        assertEquals(List.of("Halo 3"), List.copyOf(titles()));
        assertEquals(1, db().getDirtyGUIDs().size());
    }

    private MainGame signedIn() {
        MainGame main = AppStart.launch();
        // Writes the sign-in into the app's prefs after launch, where later syncs read it.
        SignInStandIn.signIn(app().getPrefs(), user);
        return main;
    }

    /** Opens the sync screen from the drawer, taps "Sync now" and returns what the screen shows at the end. */
    private static String sync(MainGame main) {
        drawer(main, "Sync with the cloud");
        Activity screen = AppStart.next(main);
        AppStart.clickText(screen, "Sync now");
        return syncResult(screen);
    }

    private static void drawer(MainGame main, String item) {
        main.getMDrawerLayout().openDrawer(GravityCompat.START, false);
        AppStart.idle();
        AppStart.clickText(main, item);
    }

    private static String syncResult(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // The "Sync now" button turning enabled again marks the end of a sync. This needs the
        // button to stay shown, because findText returns null otherwise.
        AppStart.waitFor(() -> AppStart.findText(root, "Sync now").isEnabled());
        return AppStart.visibleTexts(root).toString();
    }

    private static void clickDialog(String button) {
        // Only the dialog shown last is searched.
        AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        AppStart.idle();
    }

    /** Stands the other install in for this one: its database and prefs swap with this one's (the first time, empty). */
    private MainGame switchInstall() throws Exception {
        DatabaseHelper helper = db().getHelper();
        File database = app().getDatabasePath(helper.getDatabaseName());
        // Closes the helper and clears ORMLite's DAO cache before the file moves, so no open
        // connection or cached DAO points at the old database.
        helper.close();
        DaoManager.clearCache();
        File kept = File.createTempFile("install", ".db");
        // The live database moves to a temp file and the other install's file, if there is one,
        // moves in. On the first switch none exists, so the app starts with an empty database.
        Files.move(database.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (otherDatabase != null) {
            Files.move(otherDatabase.toPath(), database.toPath());
        }
        otherDatabase = kept;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // A copy is needed because clear() below rewrites these same preferences.
        Map<String, ?> current = new HashMap<>(prefs.getAll());
        SharedPreferences.Editor editor = prefs.edit().clear();
        // Restores the other install's prefs, choosing each put method by the value's class.
        otherPrefs.forEach((key, value) -> {
            if (value instanceof String s) editor.putString(key, s);
            else if (value instanceof Integer i) editor.putInt(key, i);
            else if (value instanceof Boolean b) editor.putBoolean(key, b);
            else if (value instanceof Long l) editor.putLong(key, l);
            else if (value instanceof Float f) editor.putFloat(key, f);
        });
        // commit writes synchronously, so the launch below sees the swapped prefs.
        editor.commit();
        otherPrefs = current;
        // Runs once the swapped file is in place and before the app launches again.
        db().ensureValidInstance();
        return AppStart.launch();
    }

    private static String cloudItems(String user) {
        // A query with since 0 and max 100, so the reply lists up to 100 of the user's items.
        String xml = "<query><data><since>0</since><max>100</max></data></query>";
        // The bearer token carries the user name, which decides whose items come back.
        HttpRequest request = HttpRequest.newBuilder(URI.create(AppStart.catalog().baseUrl() + "/sync/get"))
                .header("Authorization", "Bearer local-" + user)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("app=game&xml=" + URLEncoder.encode(xml, StandardCharsets.UTF_8)))
                .build();
        try {
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            // Any network failure fails the test.
            throw new AssertionError(e);
        }
    }

    private static CLZApplicationGames app() {
        return (CLZApplicationGames) RuntimeEnvironment.getApplication();
    }

    private static GameDatabase db() {
        return app().getDatabase();
    }

    private static void addGame(String title) {
        Game game = (Game) db().insertNewCollectible();
        game.setTitle(title);
        game.setPlatform("Xbox 360");
        game.setGameItemType(GameItemType.GAME);
        db().saveCollectibleChanges(game, true, true);
    }

    private static List<? extends Collectible> games() {
        try {
            // Reads every row through the DAO of the helper's main collectible class.
            return db().getDaoForClass(db().getHelper().getMainCollectibleClass()).queryForAll();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    private static Set<String> titles() {
        // A TreeSet sorts the titles and drops duplicates, so two games with one title count once.
        Set<String> titles = new TreeSet<>();
        games().forEach(game -> titles.add(game.getTitle()));
        return titles;
    }

    private static Game game(String title) {
        // Returns the first game with exactly this title, and throws NoSuchElementException when
        // there is none.
        return (Game) games().stream().filter(game -> title.equals(game.getTitle())).findFirst().orElseThrow();
    }
}
