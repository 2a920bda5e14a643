/*
 * Drives the Check Value screen, reached from the main screen's drawer, through its Title and
 * Barcode tabs, and checks that the prices of the chosen edition appear. waitAndClick and
 * waitForTexts poll until the wanted texts show up, and their failure messages list what was
 * visible instead. scan skips the camera: it hands a barcode picture built by
 * BarcodeScanPopUpTest.frame straight to the barcode tab's camera fragment. details searches
 * nested fragment managers for the details pane.
 */
package com.renvinia.android.findvalue;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.renvinia.android.AppStart;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.camera2.CameraFragment;
import com.renvinia.android.main.BarcodeScanPopUpTest;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindValueTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    /**
     * The drawer opens without animation (false), and the looper is idled so the Check Value row
     * is laid out before it is clicked.
     */
    private static AppCompatActivity openCheckValue() {
        MainGame main = AppStart.launch();
        AppStart.find(main.getWindow().getDecorView(), DrawerLayout.class).openDrawer(GravityCompat.START, false);
        AppStart.idle();
        AppStart.clickText(main, "Check Value");
        return (AppCompatActivity) AppStart.next(main);
    }

    private static void waitAndClick(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // On failure the message lists every visible text, which shows what the screen held
        // instead.
        assertTrue("No \"" + text + "\" in " + AppStart.visibleTexts(root), AppStart.waitFor(() -> AppStart.findText(root, text) != null));
        AppStart.clickText(activity, text);
    }

    private static List<String> waitForTexts(Activity activity, String... expected) {
        View root = activity.getWindow().getDecorView();
        // The wait's result is ignored; the assertion below repeats the check so that a failure
        // reports the texts that were seen.
        AppStart.waitFor(() -> AppStart.visibleTexts(root).containsAll(List.of(expected)));
        List<String> texts = AppStart.visibleTexts(root);
        assertTrue(texts.toString(), texts.containsAll(List.of(expected)));
        return texts;
    }

    /**
     * Clicking the Barcode tab first creates its fragment. The frame is then decoded by the camera
     * fragment tagged FRAGMENT_TAG_SCAN inside that tab.
     */
    private static void scan(AppCompatActivity checkValue, String upc) throws Exception {
        AppStart.clickText(checkValue, "Barcode");
        for (Fragment tab : checkValue.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FindValueBarcodeFragment) {
                ((CameraFragment) tab.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_SCAN")).decodeFrame(BarcodeScanPopUpTest.frame(upc));
            }
        }
    }

    /**
     * Searches depth-first through each fragment and its child fragments, and returns the first
     * FindValueDetailsFragment or null.
     */
    private static FindValueDetailsFragment details(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            FindValueDetailsFragment found = f instanceof FindValueDetailsFragment ? (FindValueDetailsFragment) f : details(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void titleTabShowsThePricesOfTheChosenEdition() {
        AppCompatActivity checkValue = openCheckValue();
        AppStart.clickText(checkValue, "Title");
        TextInputEditText searchBar = AppStart.find(checkValue.getWindow().getDecorView(), TextInputEditText.class);
        searchBar.setText("Spider-Man");
        // Sends the search action, as the keyboard's search key would.
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Clicks the title in the search results first, then the edition to open.
        waitAndClick(checkValue, "Marvel's Spider-Man");
        waitAndClick(checkValue, "Game of the Year Edition");

        waitForTexts(checkValue, "Marvel's Spider-Man", "$17.99", "$21.00", "$29.99");
        View pane = details(checkValue.getSupportFragmentManager()).requireView();
        // The pane needs a clickable root and an opaque colour background (alpha 255), so the
        // edition list under it stays hidden and gets no touches.
        assertTrue("the details pane hides the editions under it and takes the touches", pane.isClickable()
                && pane.getBackground() instanceof ColorDrawable && ((ColorDrawable) pane.getBackground()).getAlpha() == 255);
    }

    @Test
    public void barcodeTabShowsThePricesOfTheScannedEdition() throws Exception {
        AppCompatActivity checkValue = openCheckValue();

        scan(checkValue, "711719061342");

        // A barcode matching one edition opens its details directly, with the barcode itself among
        // the texts.
        waitForTexts(checkValue, "Marvel's Spider-Man", "Game of the Year Edition", "711719061342", "$17.99", "$21.00", "$29.99");
    }

    @Test
    public void barcodeOfSeveralEditionsListsThemToChooseFrom() throws Exception {
        AppCompatActivity checkValue = openCheckValue();

        // This barcode matches several editions, so a list appears and Greatest Hits must be
        // picked before the prices show.
        scan(checkValue, "014633190441");
        waitAndClick(checkValue, "Greatest Hits");

        waitForTexts(checkValue, "Portal 2", "$5.49", "$7.99", "$19.99");
    }
}
