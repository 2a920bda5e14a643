package com.renvinia.android.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.entity.Game;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The pre-fill screen's values reach the items added after it. */
@RunWith(RobolectricTestRunner.class)
public class PrefillTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    @After
    public void unsubscribe() {
        AddSteps.subscribe(false);
    }

    @Test
    public void prefilledNotesAppearOnNewlyAddedHardware() {
        MainGame main = AppStart.launch();
        AddSteps.drawer(main);
        AppStart.clickText(main, "Pre-fill");
        ActivityController<PrefillActivityGames> screen = Robolectric.buildActivity(PrefillActivityGames.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(screen.get()).clickMenuItem(Menu.FIRST);
        AppStart.idle();
        AppStart.clickText(AddSteps.root(ShadowDialog.getLatestDialog()), "Notes");
        AppStart.clickText(AddSteps.root(ShadowDialog.getLatestDialog()), "Done");
        AddSteps.field(AddSteps.root(screen.get()), "Notes").setText("Bought at the fair");
        screen.pause().stop().destroy();

        AddSteps.subscribe(true);
        AddAutoActivityGames add = AddSteps.openAdd("Add Hardware", "by scanning barcodes");
        AppStart.clickText(add, "Type Barcode");
        AddSteps.field(AddSteps.root(add), "Barcode").setText("045496023454");
        AppStart.clickText(add, "Search");
        AppStart.waitFor(() -> add.getCurrentAddTab().getFragment().getChildFragmentManager().findFragmentByTag("ModalBottomSheet") != null);
        AppStart.clickText(AddSteps.root((BaseDetailBottomSheet) add.getCurrentAddTab().getFragment().getChildFragmentManager()
                .findFragmentByTag("ModalBottomSheet")), "Add to Collection");

        assertEquals("Bought at the fair", AddSteps.stored("Nintendo Switch Pro Controller").getNotes());
    }

    /** Types Marvel's Spider-Man's barcode and taps "Add to Collection" on the result's sheet. */
    private static void addByTypedBarcode(AddAutoActivityGames add) {
        AppStart.clickText(add, "Type Barcode");
        AddSteps.field(AddSteps.root(add), "Barcode").setText("711719506935");
        AppStart.clickText(add, "Search");
        AppStart.waitFor(() -> add.getCurrentAddTab().getFragment().getChildFragmentManager().findFragmentByTag("ModalBottomSheet") != null);
        AppStart.clickText(AddSteps.root((BaseDetailBottomSheet) add.getCurrentAddTab().getFragment().getChildFragmentManager()
                .findFragmentByTag("ModalBottomSheet")), "Add to Collection");
    }

    @Test
    public void switchShowsPrefillScreenBeforeAddAndItsValuesReachTheGame() {
        MainGame main = AppStart.launch();
        AddSteps.drawer(main);
        AppStart.clickText(main, "Pre-fill");
        ActivityController<PrefillActivityGames> settings = Robolectric.buildActivity(PrefillActivityGames.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(settings.get()).clickMenuItem(Menu.FIRST);
        AppStart.idle();
        View picker = AddSteps.root(ShadowDialog.getLatestDialog());
        AppStart.clickText(picker, "Quantity");
        AppStart.clickText(picker, "Notes");
        AppStart.clickText(picker, "Show Pre-fill screen when adding games");
        AppStart.clickText(picker, "Done");
        settings.pause().stop().destroy();

        AddAutoActivityGames add = AddSteps.openAdd("Add Games", "by scanning barcodes");
        addByTypedBarcode(add);
        assertTrue(AddSteps.stored().isEmpty());

        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        PrefillActivityGames screen = Robolectric.buildActivity(PrefillActivityGames.class, request).setup().get();
        AddSteps.field(AddSteps.root(screen), "Quantity").setText("3");
        AddSteps.field(AddSteps.root(screen), "Notes").setText("Gift from Ann");
        shadowOf(screen).clickMenuItem(android.R.id.home);
        shadowOf(add).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppStart.waitFor(() -> !AddSteps.stored().isEmpty());

        Game game = AddSteps.stored("Marvel's Spider-Man");
        assertEquals(3, game.getQuantity());
        assertEquals("Gift from Ann", game.getNotes());
    }

    @Test
    public void theAddWaitingForThePrefillScreenOutlivesARecreatedAddScreen() {
        ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getPrefs().setAlwaysShowPreFill(true);
        ActivityController<AddAutoActivityGames> add = AddSteps.openAddScreen("Add Games", "by scanning barcodes");
        addByTypedBarcode(add.get());
        Intent request = shadowOf(add.get()).getNextStartedActivityForResult().intent;
        PrefillActivityGames screen = Robolectric.buildActivity(PrefillActivityGames.class, request).setup().get();

        add.recreate();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        shadowOf(add.get()).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        assertEquals("711719506935", AddSteps.stored("Marvel's Spider-Man").getBarcode());
    }
}
