/*
 * Drives the main screen from a real launch: list, sorting, status filter, view switch, folders,
 * collections bar, detail page, quick search, drawer, tablet back handling and platform download.
 * Each test first writes games or collections straight into the app database through store, genre
 * or collection, then launches and acts on the UI. Shared helpers poll visible texts with
 * AppStart.waitFor, because lists load asynchronously. Other helpers walk the view tree to find
 * menus, fragments and views of a given class. Clicks go through click, which climbs to the
 * nearest clickable ancestor and then idles the main looper.
 */
package com.renvinia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.GamePrefs;
import com.renvinia.android.TemplateProvider;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.entity.SubCollection;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.enums.CollectionType;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.freemode.WelcomeActivityGame;
import com.renvinia.android.main.ChooseAddTabDialogFragmentGames;
import com.renvinia.android.view.CLZSearchView;
import com.renvinia.android.view.DetailWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The jobs of the main screen, each run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    /**
     * The stored preferences mimic an old install: a last-run version code of 70000, template id 1
     * and a saved folder of "platform". Launching must therefore run the upgrade steps before the
     * list appears.
     */
    @Test
    public void upgradeRunsTheMigrationsBeforeTheMainScreen() {
        store("Halo 3", "Xbox 360", GameItemType.GAME, CollectionStatus.IN_COLLECTION);
        GamePrefs prefs = prefs();
        prefs.setLastRunVersionCode(70000);
        prefs.setIntForKey("PREF_KEY_TEMPLATE_ID", 1);
        prefs.setStrForKey("PREF_KEY_SAVED_FOLDER", "platform");

        MainGame main = AppStart.launch();

        // Migration replaces the old template id with the CLEAR_DARK template and switches on the
        // pre-fill, collections-bar and search conversion flags.
        assertEquals(TemplateProvider.CLEAR_DARK.getId(), prefs.getTemplateId());
        assertTrue(prefs.getAlwaysShowPreFill() && prefs.getShowCollectionsBar() && prefs.didSearchV2Conversion());
        // The last-run version code is rewritten to the current build, which is above 1000021.
        assertTrue(prefs.getLastRunVersionCode() > 1000021);
        // The saved folder survives the upgrade. The screen opens on the Platforms folder list,
        // showing Xbox 360 rather than the game titles inside it.
        assertFalse(shown(main, "Platforms", "Xbox 360").contains("Halo 3"));
    }

    @Test
    public void emptyDatabaseShowsWelcomeAndOnboarding() {
        // With nothing stored, the list shows the onboarding text and the app also starts the
        // welcome activity on top.
        MainGame main = AppStart.launch();
        shown(main, main.getOnboardingEmptyDatabaseText());

        Activity welcome = AppStart.next(main);
        assertEquals(WelcomeActivityGame.class, welcome.getClass());
        assertTrue(texts(welcome).contains("Easily catalog your games by scanning\ntheir barcodes or searching by title."));
        AppStart.clickText(welcome, "Start for free");
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void listSortsFiltersOnStatusSwitchesViewAndCounts() {
        store("Metroid", "Wii", GameItemType.GAME, CollectionStatus.IN_COLLECTION);
        store("Zelda", "Wii", GameItemType.GAME, CollectionStatus.ON_WISH_LIST);
        store("Asteroids", "Atari 2600", GameItemType.HARDWARE, CollectionStatus.IN_COLLECTION);
        MainGame main = AppStart.launch();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(AppStart.waitFor(() -> "2 games / 1\u00A0hardware".equals(String.valueOf(main.getSupportActionBar().getSubtitle()))));
        // The default grouping puts Games before Hardware. Metroid and Zelda both sit under the
        // Games header even though they have different statuses.
        assertOrder(main.getWindow().getDecorView(), "Games", "Metroid", "Zelda", "Hardware", "Asteroids");

        pickMenu(main, "Title");
        // Sorting by title swaps the type headers for first-letter headers.
        assertOrder(main.getWindow().getDecorView(), "A", "Asteroids", "M", "Metroid", "Z", "Zelda");
        pickMenu(main, "Descending");
        assertOrder(main.getWindow().getDecorView(), "Zelda", "Metroid", "Asteroids");

        pickMenu(main, "On Wish List");
        assertTrue(AppStart.waitFor(() -> "1 game".equals(String.valueOf(main.getSupportActionBar().getSubtitle()))));
        assertTrue(AppStart.waitFor(() -> texts(main).contains("Zelda") && !texts(main).contains("Metroid")));
        // After the status filter is applied, the Title entry in the sort submenu must still be
        // checked.
        assertTrue("the sort menu checks the sort in use", find(views(main.getWindow().getDecorView(), Toolbar.class).get(0).getMenu(), "Title").isChecked());

        pickMenu(main, "Cards");
        // The topTextView id is what this test waits for as the sign that the card layout is in
        // use.
        assertTrue(AppStart.waitFor(() -> main.findViewById(com.renvinia.R.id.topTextView) != null));
        shown(main, "Zelda");
    }

    @Test
    public void foldersNarrowTheList() {
        genre(store("Halo 3", "Xbox 360", GameItemType.GAME, CollectionStatus.IN_COLLECTION), "Shooter");
        genre(store("Gears of War", "Xbox 360", GameItemType.GAME, CollectionStatus.IN_COLLECTION), "Action");
        store("Uncharted", "PlayStation 3", GameItemType.GAME, CollectionStatus.IN_COLLECTION);
        MainGame main = AppStart.launch();

        drawer(main, "Folders");
        pickInDialog("Platform");
        // Each platform folder is shown with its game count: two for Xbox 360 and one for
        // PlayStation 3.
        shown(main, "Xbox 360", "2", "PlayStation 3", "1");
        AppStart.clickText(main, "Xbox 360");
        assertFalse(shown(main, "Halo 3", "Gears of War").contains("Uncharted"));
        store("Fable II", "Xbox 360", GameItemType.GAME, CollectionStatus.IN_COLLECTION);
        // Fable II was written straight to the database. Reporting a successful add result makes
        // the screen reload, and the new game appears in the open folder.
        main.onActivityResult(MainLayoutActivity.REQUEST_CODE_ADD, Activity.RESULT_OK, null);
        shown(main, "Fable II", "Halo 3");

        drawer(main, "Folders");
        // A two-level folder: picking a platform lists its genres, and picking a genre lists only
        // that genre's games.
        pickInDialog("Platform › Genre");
        shown(main, "Xbox 360");
        AppStart.clickText(main, "Xbox 360");
        shown(main, "Action", "Shooter");
        AppStart.clickText(main, "Shooter");
        assertFalse(shown(main, "Halo 3").contains("Gears of War"));
    }

    @Test
    public void collectionsBarSwitchesAndAddingPicksACollectionOfTheRightType() {
        store("Halo 3", "Xbox 360", GameItemType.GAME, CollectionStatus.IN_COLLECTION);
        // The default collection's hash is kept so it can be restored after the hardware item is
        // stored. Store saves into whatever collection is current, so Consoles is made current
        // only for that one insert.
        String games = prefs().getCurrentCollectionHash();
        SubCollection hardware = collection("Consoles", CollectionType.HARDWARE, 1);
        SubCollection retro = collection("Retro", CollectionType.GAME, 2);
        prefs().setCurrentCollectionHash(hardware.getHash());
        store("Xbox 360 Elite", "Xbox 360", GameItemType.HARDWARE, CollectionStatus.IN_COLLECTION);
        prefs().setCurrentCollectionHash(games);
        prefs().setShowCollectionsBar(true);
        MainGame main = AppStart.launch();
        shown(main, "Halo 3");
        AppStart.clickText(main, "Consoles");
        assertFalse(shown(main, "Xbox 360 Elite").contains("Halo 3"));

        drawer(main, "Add Games");
        CollectionPickerDialogFragment picker = fragment(main, CollectionPickerDialogFragment.class);
        assertTrue(AppStart.visibleTexts(picker.requireView()).contains("Pick a collection to add to"));
        click(AppStart.findText(picker.requireView(), "Retro"));
        // Picking Retro makes it the current collection before the add-tab dialog opens.
        assertEquals(retro.getHash(), prefs().getCurrentCollectionHash());
        assertNotNull(fragment(main, ChooseAddTabDialogFragmentGames.class));
    }

    @Test
    public void thePickerOfCollectionsStaysWhenTheScreenIsRecreated() {
        // The current collection holds hardware and there are two game collections, so Add Games
        // must ask which one to use. After recreate, that picker dialog must still be showing.
        prefs().setCurrentCollectionHash(collection("Consoles", CollectionType.HARDWARE, 1).getHash());
        collection("Modern", CollectionType.GAME, 2);
        collection("Retro", CollectionType.GAME, 3);
        MainGame main = AppStart.launch();
        drawer(main, "Add Games");
        main.recreate();
        AppStart.idle();
        assertTrue(AppStart.dialogShows("Retro"));
    }

    @Test
    public void addingIntoACollectionOfAnotherTypeCreatesOneOfTheRightType() {
        // The database starts with a single collection. Renaming it "Games" and retyping it as
        // HARDWARE forces Add Games to create a new game collection whose name avoids the clash,
        // giving "Games (1)".
        SubCollection only = (SubCollection) db().getSubCollections().get(0);
        only.setDisplayName("Games");
        only.collectionType = CollectionType.HARDWARE;
        update(only);
        MainGame main = AppStart.launch();

        drawer(main, "Add Games");
        SubCollection created = (SubCollection) db().getSubCollection(prefs().getCurrentCollectionHash());
        assertEquals("Games (1)", created.getDisplayName());
        assertEquals(CollectionType.GAME, created.collectionType);
        assertTrue(prefs().getShowCollectionsBar());
        assertNotNull(fragment(main, ChooseAddTabDialogFragmentGames.class));
    }

    @Test
    public void tappingAGameShowsItsDetailsWithRatingAndCompletedLinks() {
        Game halo = store("Halo 3", "Xbox 360", GameItemType.GAME, CollectionStatus.IN_COLLECTION);
        MainGame main = AppStart.launch();
        shown(main, "Halo 3");
        AppStart.clickText(main, "Halo 3");
        DetailWebView page = views(main.getWindow().getDecorView(), DetailWebView.class).get(0);
        ShadowWebView shadow = shadowOf(page);
        String html = shadow.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Halo 3") && html.contains("Xbox 360"));

        // The detail page's links are driven through the WebViewClient directly; the completed
        // link flips the stored completed flag.
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, DetailWebView.CHANGE_COMPLETED_URL);
        assertTrue(((Game) db().getCollectible(halo.getId())).getCompleted());

        shadow.getWebViewClient().shouldOverrideUrlLoading(page, DetailWebView.EDIT_RATING_URL);
        AppStart.idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        views(dialog, RatingBar.class).get(0).setRating(4f);
        click(AppStart.findText(dialog, "Save"));
        // The stored rating is twice the star count, so 4 stars are saved as 8.
        assertEquals(8, ((Game) db().getCollectible(halo.getId())).getMyRating());
    }

    @Test
    public void quickSearchFindsAGameByPartOfItsTitle() {
        store("Mass Effect 2", "Xbox 360", GameItemType.GAME, CollectionStatus.IN_COLLECTION);
        store("Halo 3", "Xbox 360", GameItemType.GAME, CollectionStatus.IN_COLLECTION);
        MainGame main = AppStart.launch();
        CLZSearchView search = views(main.getWindow().getDecorView(), CLZSearchView.class).get(0);
        // The quick-search drop-down is the RecyclerView whose adapter is the activity's quick
        // search adapter.
        RecyclerView results = views(main.getWindow().getDecorView(), RecyclerView.class).stream()
                .filter(r -> r.getAdapter() == main.getQuickSearchAdapter()).findFirst().get();

        search.setIconified(false);
        search.setQuery("effect", false);
        assertTrue(AppStart.waitFor(() -> AppStart.findText(results, "Mass Effect 2") != null));
        assertNull(AppStart.findText(results, "Halo 3"));
        // "Show all results" turns the query into a list filter instead of opening one game.
        click(AppStart.findText(results, "Show all results for \"effect\""));
        assertFalse(shown(main, "Mass Effect 2").contains("Halo 3"));

        search.setQuery("mass", false);
        assertTrue(AppStart.waitFor(() -> AppStart.findText(results, "Mass Effect 2") != null));
        click(AppStart.findText(results, "Mass Effect 2"));
        DetailWebView page = views(main.getWindow().getDecorView(), DetailWebView.class).get(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Mass Effect 2"));

        // Submitting the query filters the list. The loop then polls for about half a second to
        // catch the drop-down if it reappears.
        search.setQuery("halo", true);
        assertFalse(shown(main, "Halo 3").contains("Mass Effect 2"));
        for (int i = 0; i < 10 && !results.isShown(); i++) {
            AppStart.sleep(50);
            AppStart.idle();
        }
        assertFalse("the drop-down came back over the list", results.isShown());
    }

    @Test
    public void drawerHasItsSectionsAndOpensManualAndSupport() {
        MainGame main = AppStart.launch();
        AppStart.next(main);
        // The welcome activity started at launch is taken off first, and the drawer is opened
        // without animation so its items can be read at once.
        main.getMDrawerLayout().openDrawer(GravityCompat.START, false);
        AppStart.idle();
        assertOrder(main.getMDrawerContentContainer(),
                "Add from Core", "Add Games", "Manage", "PriceCharting Values", "Tools", "Folders", "Help", "Manual");

        drawer(main, "Manual");
        Intent manual = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manual.getAction());
        assertEquals(main.getAppConstants().getManualURL(), manual.getDataString());

        drawer(main, "Contact Support");
        // The support entry starts a chooser; the actual email intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@catalogapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void backOnATabletClearsTheSavedSearch() {
        store("Halo 3", "Xbox 360", GameItemType.GAME, CollectionStatus.IN_COLLECTION);
        MainGame main = AppStart.launch();
        CLZSearchView search = views(main.getWindow().getDecorView(), CLZSearchView.class).get(0);
        search.setIconified(false);
        search.setQuery("Halo", true);
        AppStart.idle();
        assertEquals("Halo", prefs().getSavedSearchString());
        main.onBackPressed();
        AppStart.idle();
        assertTrue(TextUtils.isEmpty(prefs().getSavedSearchString()));
    }

    @Test
    public void startDownloadsThePlatformList() {
        AppStart.launch();
        File platforms = new File(CLZApplicationGames.getInstance().getFilePathHelper().getPlatformXMLPath());
        // The file may not exist yet. read returns an empty string until the download has written
        // it.
        assertTrue(AppStart.waitFor(() -> read(platforms).contains("Xbox Series X")));
    }

    private static GameDatabase db() {
        return CLZApplicationGames.getInstance().getDatabase();
    }

    private static GamePrefs prefs() {
        return CLZApplicationGames.getInstance().getPrefs();
    }

    /**
     * Creates and saves a game in the collection that is current at the time of the call, then
     * returns it so tests can re-read it by id.
     */
    private static Game store(String title, String platform, GameItemType type, CollectionStatus status) {
        Game game = (Game) db().insertNewCollectible();
        game.setTitle(title);
        game.setPlatform(platform);
        game.setGameItemType(type);
        game.setCollectionStatus(status);
        db().saveCollectibleChanges(game, true, true);
        return game;
    }

    private static void genre(Game game, String genre) {
        game.setGenres(List.of(genre));
        db().saveCollectibleChanges(game, true, true);
    }

    /**
     * The hash is "hash-" plus the name, so collection names must be unique within a test. For
     * example, "Retro" gets "hash-Retro".
     */
    private static SubCollection collection(String name, CollectionType type, int rank) {
        SubCollection collection = db().getHelper().insertDBObject(SubCollection.class);
        collection.setDisplayName(name);
        collection.collectionType = type;
        collection.setHash("hash-" + name);
        collection.setSortRank(rank);
        update(collection);
        return collection;
    }

    /**
     * Checked SQL failures are rethrown as AssertionError, so helpers can be used in tests without
     * a throws clause.
     */
    private static void update(SubCollection collection) {
        try {
            db().getDaoForClass(SubCollection.class).update(collection);
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> texts(Activity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Waits until all expected texts are visible, fails with the texts seen if they never appear,
     * and returns a fresh snapshot for further checks.
     */
    private static List<String> shown(Activity activity, String... expected) {
        assertTrue(texts(activity) + " should hold " + Arrays.toString(expected),
                AppStart.waitFor(() -> texts(activity).containsAll(Arrays.asList(expected))));
        return texts(activity);
    }

    /**
     * Each expected text must appear at a larger index than the one before. A missing text gives
     * index -1, which is never above last, so it also fails. For example, [Z, M] against [M, Z]
     * gives 1 and then 0, which fails.
     */
    private static void assertOrder(View root, String... expected) {
        assertTrue(AppStart.visibleTexts(root) + " should hold " + Arrays.toString(expected) + " in order", AppStart.waitFor(() -> {
            int last = -1;
            for (String text : expected) {
                int index = AppStart.visibleTexts(root).indexOf(text);
                if (index <= last) {
                    return false;
                }
                last = index;
            }
            return true;
        }));
    }

    /**
     * The drawer is opened without animation and the looper idled so its items are laid out before
     * the text is looked up.
     */
    private static void drawer(MainGame main, String item) {
        main.getMDrawerLayout().openDrawer(GravityCompat.START, false);
        AppStart.idle();
        click(AppStart.findText(main.getMDrawerContentContainer(), item));
    }

    /**
     * The found view is often a TextView inside a row, so the method climbs parents until one is
     * clickable and clicks that.
     */
    private static void click(View view) {
        assertNotNull(view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppStart.idle();
    }

    /**
     * Matches the dialog's list items by their string value and clicks the first match. It fails
     * if none matches.
     */
    private static void pickInDialog(String choice) {
        AppStart.idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (choice.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                AppStart.idle();
                return;
            }
        }
        throw new AssertionError("No " + choice + " in the dialog");
    }

    /**
     * Selects the item through onMenuItemSelected on the toolbar's menu, searched with nested
     * submenus included.
     */
    private static void pickMenu(Activity main, String title) {
        AppStart.idle();
        Menu menu = views(main.getWindow().getDecorView(), Toolbar.class).get(0).getMenu();
        MenuItem item = find(menu, title);
        assertNotNull(title, item);
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        AppStart.idle();
    }

    /**
     * Depth-first search: each item's submenu is searched before the next sibling, so the first
     * title match in that order wins.
     */
    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
            MenuItem inner = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Idles first so pending fragment transactions are committed, then returns the first added
     * fragment of the class.
     */
    private static <T extends Fragment> T fragment(MainGame main, Class<T> cls) {
        AppStart.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("No " + cls.getSimpleName() + " shown");
    }

    /**
     * Collects matches in pre-order, so a parent comes before its children and earlier siblings
     * before later ones.
     */
    private static <T extends View> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (cls.isInstance(root)) {
            found.add(cls.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }

    /**
     * Both a missing file and a read error give an empty string, which keeps waitFor polling
     * instead of failing.
     */
    private static String read(File file) {
        try {
            return file.exists() ? Files.readString(file.toPath()) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
