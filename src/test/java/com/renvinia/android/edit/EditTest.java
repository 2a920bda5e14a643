package com.renvinia.android.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.GameCompleteness;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.main.SelectionMenuDialogFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Edit one item in tabs, the PriceCharting look-up of its Value tab, and edit several at once. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    private GameDatabase db;

    @BeforeClass
    public static void catalog() {
        AppStart.catalog();
    }

    @Before
    public void database() {
        db = ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase();
    }

    private Game store(String title, GameItemType type) {
        Game game = (Game) db.insertNewCollectible();
        game.setTitle(title);
        game.setPlatform("PlayStation 4");
        game.setGameItemType(type);
        db.saveCollectibleChanges(game, true, true);
        return game;
    }

    /** Long-presses each title in the main list, then picks Edit in the selection menu. */
    private static Activity editSelected(MainGame main, String... titles) {
        for (String title : titles) {
            View row = AppStart.findText(main.getWindow().getDecorView(), title);
            while (!row.isLongClickable()) {
                row = (View) row.getParent();
            }
            row.performLongClick();
        }
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, "Selection menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppStart.idle();
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SelectionMenuDialogFragment).findFirst().get();
        click(menu.getDialog().getWindow().getDecorView(), "Edit");
        return AppStart.next(main);
    }

    /** Opens the item's detail page from the main list, then picks its Edit action. */
    private static Activity editFromDetail(MainGame main, String title) {
        AppStart.clickText(main, title);
        menu(main, "Edit");
        return AppStart.next(main);
    }

    private static void click(View root, String text) {
        View view = AppStart.findText(root, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" in " + AppStart.visibleTexts(root));
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppStart.idle();
    }

    /** Picks the toolbar's action with this title. */
    private static void menu(AppCompatActivity activity, String title) {
        AppStart.idle();
        Menu menu = find(activity.getWindow().getDecorView(), Toolbar.class).get(0).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                AppStart.idle();
                return;
            }
        }
        throw new AssertionError("No action " + title);
    }

    private static <T> List<T> find(View view, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(view)) {
            out.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) view).getChildAt(i), cls));
            }
        }
        return out;
    }

    private static String detailPage(MainGame main) {
        return shadowOf(find(main.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadDataWithBaseURL().data;
    }

    private static Fragment tab(Activity edit, int index) {
        return ((FragmentActivity) edit).getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_TAB_" + index);
    }

    /** Saves the editor and hands its result to the main screen, as Android does. */
    private static void save(MainGame main, Activity edit) {
        menu((AppCompatActivity) edit, "Save");
        assertTrue(edit.isFinishing());
        shadowOf(main).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppStart.idle();
    }

    @Test
    public void editsAGameAndTheListAndDetailShowIt() {
        int id = store("Halo 3", GameItemType.GAME).getId();
        MainGame main = AppStart.launch();
        Activity edit = editSelected(main, "Halo 3");
        assertEquals(EditActivityGames.class, edit.getClass());

        EditMainFragmentGame mainTab = (EditMainFragmentGame) tab(edit, 0);
        assertEquals("Halo 3", mainTab.getTitleEdit().getValue());
        mainTab.getTitleEdit().setValue("Halo 3: ODST");
        mainTab.getPlatformEdit().setValue("Xbox One");
        mainTab.getGenreEdit().setValues(Arrays.asList("Shooter", "Action"));
        ((EditValueFragment) tab(edit, 1)).getPurchasePriceEdit().setValue("19.95");
        EditPersonalFragmentGame personal = (EditPersonalFragmentGame) tab(edit, 2);
        personal.getRatingEdit().setValue(8);
        personal.getCompletedEdit().setValue(true);
        save(main, edit);

        Game game = (Game) db.getCollectible(id);
        assertEquals("Halo 3: ODST", game.getTitle());
        assertEquals("Xbox One", game.getPlatformString());
        assertEquals(Arrays.asList("Shooter", "Action"), game.getGenreStrings());
        assertEquals(0, new BigDecimal("19.95").compareTo(game.getPurchasePriceDecimal()));
        assertEquals(8, game.getMyRating());
        assertTrue(game.getCompleted());

        assertTrue(AppStart.waitFor(() -> AppStart.findText(main.getWindow().getDecorView(), "Halo 3: ODST") != null));
        assertNull(AppStart.findText(main.getWindow().getDecorView(), "1 selected"));
        AppStart.clickText(main, "Halo 3: ODST");
        String page = detailPage(main);
        assertTrue(page, page.contains("Halo 3: ODST") && page.contains("Xbox One") && page.contains("Shooter, Action"));
    }

    @Test
    public void hardwareAndToyOpenTheirOwnTabsFromTheDetailPage() {
        store("PlayStation 4 Pro", GameItemType.HARDWARE);
        Game spyro = store("Spyro", GameItemType.TOYS_TO_LIFE);
        spyro.setGameCompleteness(GameCompleteness.LOOSE);
        spyro.setHasBox(true);
        spyro.setPriceChartingValueLoose(new BigDecimal("9.99"));
        spyro.setPriceChartingValueNew(new BigDecimal("15.99"));
        db.saveCollectibleChanges(spyro, true, true);
        MainGame main = AppStart.launch();

        Activity hardware = editFromDetail(main, "PlayStation 4 Pro");
        assertTrue(tab(hardware, 0) instanceof EditMainFragmentHardware);
        assertTrue(tab(hardware, 2) instanceof EditPersonalFragmentHardware);
        assertTrue(tab(hardware, 4) instanceof EditHardwareCoversFragment);
        assertTrue(AppStart.visibleTexts(hardware.getWindow().getDecorView()).containsAll(Arrays.asList("Main", "Value", "Personal", "Links", "Covers", "PlayStation 4 Pro")));
        ((EditMainFragmentHardware) tab(hardware, 0)).getTitleEdit().setValue("PlayStation 4 Pro 1TB");
        save(main, hardware);
        assertTrue(detailPage(main).contains("PlayStation 4 Pro 1TB"));
        main.onBackPressed();

        Activity toy = editFromDetail(main, "Spyro");
        assertTrue(tab(toy, 0) instanceof EditTtlMainFragment);
        assertTrue(tab(toy, 1) instanceof EditTtlValueFragment);
        assertTrue(tab(toy, 2) instanceof EditTtlPersonalFragment);
        assertTrue(tab(toy, 4) instanceof EditTtlCoversFragment);
        assertTrue(AppStart.visibleTexts(toy.getWindow().getDecorView()).contains("Spyro"));
        EditTtlValueFragment value = (EditTtlValueFragment) tab(toy, 1);
        tapBar(find(value.getPriceChartView(), BarChart.class).get(0), 0.8f);
        assertEquals(GameCompleteness.NEW, value.getCompletenessEdit().getCompleteness());
        assertEquals(0, new BigDecimal("15.99").compareTo(value.getCurrentValueEdit().getDecimalValue()));
    }

    /** Lays the chart out and taps it at this fraction of its width. */
    private static void tapBar(BarChart chart, float fraction) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 200);
        chart.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400 * fraction, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400 * fraction, 100, 0));
        AppStart.idle();
    }

    @Test
    public void priceChartingLookUpFillsTheValues() {
        int id = store("Marvel's Spider-Man", GameItemType.GAME).getId();
        MainGame main = AppStart.launch();
        Activity edit = editSelected(main, "Marvel's Spider-Man");
        EditValueFragment value = (EditValueFragment) tab(edit, 1);
        value.getPriceChartingIdEdit().setValue("36211");
        value.getPriceChartingIdEdit().findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertTrue(AppStart.waitFor(() -> "Updated values for PriceCharting ID: 36211".equals(ShadowToast.getTextOfLatestToast())));

        BarChart chart = find(value.getPriceChartView(), BarChart.class).get(0);
        List<BarEntry> bars = chart.getData().getDataSets().get(0).getEntries();
        assertEquals(17.50f, bars.get(3).getY(), 0.001);
        chart.highlightValue(3f, 0);
        assertEquals(GameCompleteness.CIB, value.getCompletenessEdit().getCompleteness());
        save(main, edit);

        Game game = (Game) db.getCollectible(id);
        assertEquals(36211, game.getPriceChartingId());
        assertEquals(0, new BigDecimal("14.99").compareTo(game.getPriceChartingValueLoose()));
        assertEquals(0, new BigDecimal("45.00").compareTo(game.getPriceChartingValueGraded()));
        assertEquals(0, new BigDecimal("17.50").compareTo(game.getCurrentValueDecimal()));
    }

    @Test
    public void editMultipleSetsOneFieldOnAllSelected() {
        Game first = store("Gran Turismo Sport", GameItemType.GAME);
        first.setLocation("Shelf A");
        db.saveCollectibleChanges(first, true, true);
        int second = store("Bloodborne", GameItemType.GAME).getId();
        int third = store("PlayStation 4 Slim", GameItemType.HARDWARE).getId();
        MainGame main = AppStart.launch();

        Activity multi = editSelected(main, "Gran Turismo Sport", "Bloodborne", "PlayStation 4 Slim");
        assertEquals(EditMultipleActivityGames.class, multi.getClass());
        assertNull(AppStart.findText(multi.getWindow().getDecorView(), "Hardware Type"));
        click(multi.getWindow().getDecorView(), "Location");
        menu((AppCompatActivity) multi, "Next");
        EditLookUpItem location = find(multi.getWindow().getDecorView(), EditLookUpItem.class).get(0);
        location.getEditText().performClick();
        AppStart.idle();
        Fragment picker = ((FragmentActivity) multi).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EditMultipleFragmentGames).findFirst().get().getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_PICKER");
        AppStart.waitFor(() -> AppStart.findText(picker.getView(), "Shelf A") != null);
        click(picker.getView(), "Shelf A");
        assertEquals("Shelf A", location.getValue());
        save(main, multi);

        for (int id : new int[] {first.getId(), second, third}) {
            assertEquals("Shelf A", ((Game) db.getCollectible(id)).getLocationString());
        }
    }

    @Test
    public void editMultipleAddsGenresOnceAndSetsTheTappedCompleteness() {
        Game halo = store("Halo 3", GameItemType.GAME);
        halo.setGenres(List.of("Action"));
        db.saveCollectibleChanges(halo, true, true);
        int portal = store("Portal 2", GameItemType.GAME).getId();
        MainGame main = AppStart.launch();

        Activity multi = editSelected(main, "Halo 3", "Portal 2");
        click(multi.getWindow().getDecorView(), "Genre");
        click(multi.getWindow().getDecorView(), "Completeness");
        menu((AppCompatActivity) multi, "Next");
        find(multi.getWindow().getDecorView(), EditMultipleLookUpItem.class).get(0).setValues(Arrays.asList("Action", "Puzzle"));
        click(multi.getWindow().getDecorView(), "CIB");
        save(main, multi);

        assertEquals(Arrays.asList("Action", "Puzzle"), ((Game) db.getCollectible(halo.getId())).getGenreStrings());
        assertEquals(Arrays.asList("Action", "Puzzle"), ((Game) db.getCollectible(portal)).getGenreStrings());
        assertEquals(GameCompleteness.CIB, ((Game) db.getCollectible(portal)).getGameCompleteness());
    }

    @Test
    public void refusesATitlelessSaveAndReportsAnUnknownPriceChartingId() {
        int id = store("Killzone", GameItemType.GAME).getId();
        MainGame main = AppStart.launch();
        Activity edit = editSelected(main, "Killzone");
        ((EditMainFragmentGame) tab(edit, 0)).getTitleEdit().setValue(" ");
        menu((AppCompatActivity) edit, "Save");
        assertFalse(edit.isFinishing());
        assertEquals("Killzone", db.getCollectible(id).getTitle());

        EditValueFragment value = (EditValueFragment) tab(edit, 1);
        value.getPriceChartingIdEdit().setValue("99999");
        value.getPriceChartingIdEdit().findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        assertTrue(AppStart.waitFor(() -> "No values found PriceCharting ID: 99999".equals(ShadowToast.getTextOfLatestToast())));
    }
}
