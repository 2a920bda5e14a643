/*
 * Drives the add flow for games through the UI. Each test launches the main screen, opens the add
 * chooser from the add button, clicks a chooser button and takes the next started activity as the
 * add screen. It then clicks visible texts until an item reaches the app's database, and checks
 * the result by reading Game rows back. Dialog fragments are found by a recursive walk through
 * every added fragment's child manager, and text fields by the first shown EditText. Results of
 * activities started for a result are handed back by hand through Robolectric's shadows.
 */
package com.renvinia.android.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.activity.MainGame;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.renvinia.android.add.missingbarcode.ConfirmSubmitBottomSheet;
import com.renvinia.android.add.missingbarcode.MissingBarcodeActivityGames;
import com.renvinia.android.camera2.CameraFragment;
import com.renvinia.android.entity.Game;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.main.BarcodeScanPopUpTest;
import com.renvinia.stubs.signin.SignInStandIn;
import com.renvinia.stubs.billing.BillingStandIn;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding games from the main screen's add button through the add screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class AddGamesTest {

    /**
     * Runs once before all tests of the class, so every test here shares the one catalog.
     */
    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    /**
     * Main screen of the current test. openAdd sets it; backToMain and the last checks of the
     * typed-barcode test reuse it.
     */
    private MainGame main;

    /**
     * Launches a fresh main screen, presses the add button and waits for the chooser, which is the
     * first added DialogFragment because no class is given. It clicks the button with this text,
     * then casts whatever activity the main screen starts next to the add screen, so a chooser
     * button that opens another screen fails the cast.
     */
    private AddAutoActivityGames openAdd(String button) {
        main = AppStart.launch();
        main.addFabPushed();
        AppStart.idle();
        AppStart.clickText(dialog(main, null).getDialog().getWindow().getDecorView(), button);
        return (AddAutoActivityGames) AppStart.next(main);
    }

    /**
     * Waits until a matching dialog fragment is added anywhere in the activity's fragment tree,
     * then looks it up again; a null class matches any DialogFragment. If the wait ends without
     * one, it fails with the class in the message rather than returning null.
     */
    private static DialogFragment dialog(FragmentActivity activity, Class<?> cls) {
        AppStart.waitFor(() -> find(activity.getSupportFragmentManager(), cls) != null);
        DialogFragment found = find(activity.getSupportFragmentManager(), cls);
        if (found == null) throw new AssertionError("no dialog " + cls);
        return found;
    }

    /**
     * Depth-first: each fragment of this manager is checked before its child manager is searched,
     * so a dialog added by a tab is found before later siblings are looked at. Fragments that are
     * not added are skipped together with their children.
     */
    private static DialogFragment find(FragmentManager fm, Class<?> cls) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && (cls == null || cls.isInstance(f))) return (DialogFragment) f;
            DialogFragment child = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Returns the first EditText in depth-first order that is shown, meaning it and every ancestor
     * are visible; fields in hidden parts of the screen are passed over.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText && view.isShown()) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Counts every collectible row in the database. addFromSheet expects exactly 1, so that check
     * holds only when the test began with nothing stored.
     */
    private static long stored() {
        return ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase().getTotalNumberOfCollectibles();
    }

    /**
     * Finishes the add screen and hands its result code and intent to the main screen as the
     * answer to the intent main started for a result, because Robolectric does not deliver it on
     * its own. The idle then runs the main screen's result handling before the caller checks its
     * list.
     */
    private void backToMain(Activity add) {
        add.finish();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        AppStart.idle();
    }

    @Test
    public void typedBarcodeFindsAndAddsTheGame() throws Exception {
        // On the barcode tab, the queue's Barcode, Title and Platform headers must be visible
        // before anything is typed.
        AddAutoActivityGames add = openAdd("by scanning barcodes");
        View root = add.getWindow().getDecorView();
        assertTrue(AppStart.visibleTexts(root).containsAll(List.of("Barcode", "Title", "Platform")));

        // Switches from camera scanning to typing; editText then finds the barcode field that has
        // just become visible.
        AppStart.clickText(root, "Type Barcode");
        editText(root).setText("711719506935");
        AppStart.clickText(root, "Search");
        // A found barcode opens the game's detail sheet and also puts a row in the queue behind
        // it. That row's text colour must be fully opaque, alpha 0xFF of 255.
        View sheet = dialog(add, GameDetailBottomSheet.class).getDialog().getWindow().getDecorView();
        assertTrue(AppStart.visibleTexts(sheet).contains("Marvel's Spider-Man"));
        assertEquals("queue row title opaque", 0xFF, Color.alpha(AppStart.findText(root, "Marvel's Spider-Man").getCurrentTextColor()));
        addFromSheet(add);
        assertEquals("711719506935", added().getBarcode());
        backToMain(add);
        // The new game is reached on the main screen through its platform entry; opening
        // PlayStation 4 must list it.
        assertTrue(AppStart.waitFor(() -> AppStart.findText(main.getWindow().getDecorView(), "PlayStation 4") != null));
        AppStart.clickText(main, "PlayStation 4");
        assertTrue(AppStart.waitFor(() -> AppStart.visibleTexts(main.getWindow().getDecorView()).contains("Marvel's Spider-Man")));
        // Reopening the add screen checks that the barcode tab comes back in typing mode, as it
        // was left above.
        main.addFabPushed();
        AppStart.idle();
        AppStart.clickText(dialog(main, null).getDialog().getWindow().getDecorView(), "by scanning barcodes");
        assertTrue("typing kept", AppStart.visibleTexts(AppStart.next(main).getWindow().getDecorView()).contains("Type a barcode or connect an external barcode scanner"));
    }

    /**
     * First Game row in the database. It is called right after the single add each test makes, so
     * it is that game.
     */
    private static Game added() throws Exception {
        return ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase().getDaoForClass(Game.class).queryForAll().get(0);
    }

    /**
     * If the text never appears, the failure message lists the visible texts, showing what the
     * screen held instead.
     */
    private static void waitForText(View root, String text) {
        assertTrue(text + " not in " + AppStart.visibleTexts(root), AppStart.waitFor(() -> AppStart.findText(root, text) != null));
    }

    /**
     * Clicks Add to Collection on whichever BaseDetailBottomSheet subclass is open, waits for the
     * after-adding pop-up as the sign that the add finished, then requires exactly one stored
     * collectible.
     */
    private static void addFromSheet(FragmentActivity activity) {
        View sheet = dialog(activity, BaseDetailBottomSheet.class).getDialog().getWindow().getDecorView();
        AppStart.clickText(sheet, "Add to Collection");
        assertTrue(AppStart.waitFor(() -> find(activity.getSupportFragmentManager(), AfterAddingPopUpDialogFragmentGames.class) != null));
        assertEquals(1, stored());
    }

    @Test
    public void scanningGoesOnWhenTheEditionPickerIsClosedWithoutAPick() throws Exception {
        AddAutoActivityGames add = openAdd("by scanning barcodes");
        // The scan fragment is found by its tag under the current tab and given decoded frames
        // directly. The first barcode brings up the edition picker. Dismissing the picker without
        // a pick must leave scanning running, which the second frame proves by finding its game.
        CameraFragment camera = (CameraFragment) add.getCurrentAddTab().getFragment().getChildFragmentManager().findFragmentByTag("TAG_SCAN");
        camera.decodeFrame(BarcodeScanPopUpTest.frame("014633190441"));
        dialog(add, PickSearchResultFragment.class).dismiss();
        AppStart.idle();

        camera.decodeFrame(BarcodeScanPopUpTest.frame("711719506935"));
        waitForText(add.getWindow().getDecorView(), "Marvel's Spider-Man");
    }

    @Test
    public void titleSearchWithPlatformFilterAddsAChosenEdition() throws Exception {
        // The chooser label holds a line break, and the text must match it exactly.
        AddAutoActivityGames add = openAdd("by searching\ngame titles");
        View root = add.getWindow().getDecorView();
        EditText searchBar = editText(root);
        searchBar.setText("zelda");
        // Advances the main looper's clock by 400 ms, so tasks posted with a delay up to that run
        // before the suggestion list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View suggestions = root.findViewById(com.renvinia.R.id.instantSearchRecyclerViewContainer);
        assertTrue(AppStart.waitFor(() -> suggestions.isShown() && AppStart.findText(suggestions, "The Legend of Zelda: Breath of the Wild") != null));

        // Submitting the search replaces the suggestions with full results, which at first include
        // a Wii U edition.
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(root, "Wii U");
        View platformButton = root.findViewById(com.renvinia.javamobile.android.games.R.id.platformButton);
        // The click sits inside the condition, so each evaluation clicks again until the platform
        // picker is found.
        assertTrue(AppStart.waitFor(() -> {
            platformButton.performClick();
            return find(add.getSupportFragmentManager(), AddAutoPlatformPickerDialogFragment.class) != null;
        }));
        // Filtering to Nintendo Switch must remove the Wii U result from the list.
        AppStart.clickText(dialog(add, AddAutoPlatformPickerDialogFragment.class).getDialog().getWindow().getDecorView(), "Nintendo Switch");
        assertTrue(AppStart.waitFor(() -> AppStart.findText(root, "Wii U") == null));

        // Clicking the title lists its editions by barcode; clicking one edition opens its detail
        // sheet.
        AppStart.clickText(root, "The Legend of Zelda: Breath of the Wild");
        waitForText(root, "4045496502450");
        AppStart.clickText(root, "4045496502450");
        addFromSheet(add);
        Game game = added();
        assertEquals("4045496502450", game.getBarcode());
        assertEquals("The Legend of Zelda: Breath of the Wild", game.getTitle());
    }

    @Test
    public void unknownBarcodeIsSubmittedAndLinkedToTheGame() throws Exception {
        CLZApplicationGames app = (CLZApplicationGames) RuntimeEnvironment.getApplication();
        SignInStandIn.signIn(app.getPrefs(), "tester");
        AddAutoActivityGames add = openAdd("by scanning barcodes");
        View root = add.getWindow().getDecorView();
        AppStart.clickText(root, "Type Barcode");
        editText(root).setText("0123456789012");
        AppStart.clickText(root, "Search");

        // A barcode the catalog does not know opens the missing-barcode screen, where the user
        // searches for a title and submits the link.
        MissingBarcodeActivityGames missing = (MissingBarcodeActivityGames) AppStart.next(add);
        View missingRoot = missing.getWindow().getDecorView();
        EditText searchBar = editText(missingRoot);
        searchBar.setText("spider");
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(missingRoot, "Marvel's Spider-Man");
        AppStart.clickText(missingRoot, "Marvel's Spider-Man");
        // After the title is clicked, either the confirm sheet opens at once or a cover choice
        // comes first. The skip text is clicked only in the second case, so both paths reach the
        // confirm sheet.
        AppStart.waitFor(() -> find(missing.getSupportFragmentManager(), ConfirmSubmitBottomSheet.class) != null
                || AppStart.findText(missingRoot, "None of these? Continue without a cover") != null);
        if (find(missing.getSupportFragmentManager(), ConfirmSubmitBottomSheet.class) == null) {
            AppStart.clickText(missingRoot, "None of these? Continue without a cover");
        }
        AppStart.clickText(dialog(missing, ConfirmSubmitBottomSheet.class).getDialog().getWindow().getDecorView(), "Submit");
        assertTrue(AppStart.waitFor(missing::isFinishing));

        // Passes the missing-barcode screen's result back to the add screen by hand, as backToMain
        // does for the main screen, so the add screen can show the linked game.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, shadowOf(missing).getResultCode(), shadowOf(missing).getResultIntent());
        AppStart.idle();
        AppStart.clickText(add, "Marvel's Spider-Man");
        addFromSheet(add);
        assertEquals("0123456789012", added().getBarcode());
    }

    /**
     * Clicks the button until AddAutoPlatformPickerDialogFragment is added, then clicks the named
     * platform inside it.
     */
    private void pickPlatform(AddAutoActivityGames add, int buttonId, String platform) {
        View button = add.findViewById(buttonId);
        assertTrue(AppStart.waitFor(() -> {
            button.performClick();
            return find(add.getSupportFragmentManager(), AddAutoPlatformPickerDialogFragment.class) != null;
        }));
        AppStart.clickText(dialog(add, AddAutoPlatformPickerDialogFragment.class).getDialog().getWindow().getDecorView(), platform);
    }

    @Test
    public void addByPlatformNeedsASubscription() throws Exception {
        AddAutoActivityGames add = openAdd("by scanning barcodes");
        // On the Platform tab without a subscription, picking a platform must bring up the
        // three-button error dialog instead of a list.
        AppStart.clickText(add.getWindow().getDecorView(), "Platform");
        pickPlatform(add, com.renvinia.javamobile.android.games.R.id.platformPicker, "Nintendo Switch");

        View error = dialog(add, ThreeButtonDialogFragment.class).getDialog().getWindow().getDecorView();
        assertTrue(AppStart.visibleTexts(error).contains("Adding by platform needs a subscription"));
    }

    @Test
    public void addByPlatformAddsCheckedTitlesWithASubscription() throws Exception {
        CLZApplicationGames app = (CLZApplicationGames) RuntimeEnvironment.getApplication();
        // Owns the monthly subscription for this test only. The finally block clears the owned
        // products even when an assertion fails, so later tests see no subscription.
        BillingStandIn.setOwnedProductsForTest(List.of(app.getIapHelper().getMonthlySubscriptionIdentifier()));
        try {
            AddAutoActivityGames add = openAdd("by scanning barcodes");
            View root = add.getWindow().getDecorView();
            AppStart.clickText(root, "Platform");
            pickPlatform(add, com.renvinia.javamobile.android.games.R.id.platformPicker, "Nintendo Switch");
            waitForText(root, "Super Mario Odyssey");
            assertEquals("list title opaque", 0xFF, Color.alpha(AppStart.findText(root, "Super Mario Odyssey").getCurrentTextColor()));
            // A title's checkbox sits in the same row as its text, so the text view's parent is
            // searched for the standard checkbox id.
            View row = (View) AppStart.findText(root, "Super Mario Odyssey").getParent();
            ((ViewGroup) row).findViewById(android.R.id.checkbox).performClick();
            AppStart.idle();
            AppStart.clickText(root, "Add to Collection");
            // Adding checked titles first asks for a region. The after-adding dialog appearing
            // marks the end of the add before the stored barcode is read.
            AppStart.clickText(dialog(add, AddByPlatformRegionPicker.class).getDialog().getWindow().getDecorView(), "EU");
            dialog(add, AfterAddingPopUpDialogFragmentGames.class);
            assertEquals("4045496503198", added().getBarcode());
        } finally {
            BillingStandIn.setOwnedProductsForTest(List.of());
        }
    }
}
