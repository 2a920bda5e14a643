/*
 * Adds hardware through the add screen reached from the drawer's Add Hardware item, once by a
 * typed barcode and once by a title search limited by category. Each test checks that the stored
 * item is typed HARDWARE. A paid subscription is set before every test and cleared after it. The
 * detail sheet is looked up by its tag in the current tab's child fragment manager, not the
 * activity's.
 */
package com.renvinia.android.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.renvinia.android.AppStart;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.javamobile.android.games.R;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding hardware from the Core catalog, behind the subscription check. */
@RunWith(RobolectricTestRunner.class)
public class AddHardwareTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    @Before
    public void subscribe() {
        AddSteps.subscribe(true);
    }

    /**
     * Runs even when a test fails, so the paid subscription does not carry into other test
     * classes.
     */
    @After
    public void unsubscribe() {
        AddSteps.subscribe(false);
    }

    /**
     * Waits until the tab has added its detail sheet under the ModalBottomSheet tag, then returns
     * it; the cast fails if another fragment holds that tag.
     */
    private static BaseDetailBottomSheet sheet(Fragment tab) {
        assertTrue(AppStart.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("ModalBottomSheet") != null));
        return (BaseDetailBottomSheet) tab.getChildFragmentManager().findFragmentByTag("ModalBottomSheet");
    }

    @Test
    public void addsHardwareByTypedBarcode() {
        AddAutoActivityGames add = AddSteps.openAdd("Add Hardware", "by scanning barcodes");
        AppStart.clickText(add, "Type Barcode");
        AddSteps.field(AddSteps.root(add), "Barcode").setText("711719002185");
        AppStart.clickText(add, "Search");

        AppStart.clickText(AddSteps.root(sheet(add.getCurrentAddTab().getFragment())), "Add to Collection");

        Game added = AddSteps.stored("PlayStation 5 Console");
        assertEquals(GameItemType.HARDWARE, added.getGameItemType());
    }

    @Test
    public void addsHardwareByTitleInTheChosenCategory() {
        AddAutoActivityGames add = AddSteps.openAdd("Add Hardware", "by searching hardware title");
        Fragment tab = add.getCurrentAddTab().getFragment();
        // Focusing the searching-for picker is expected to add the search mode dialog to the tab's
        // child manager. The dialog is then found by type, because it is looked up there without a
        // tag.
        add.findViewById(R.id.searchingForPicker).requestFocus();
        AppStart.idle();
        PickAddAutoHardwareSearchModeDialogFragment mode = (PickAddAutoHardwareSearchModeDialogFragment) tab.getChildFragmentManager().getFragments()
                .stream().filter(f -> f instanceof PickAddAutoHardwareSearchModeDialogFragment).findFirst().orElseThrow();
        // Clicking Console and then Accessories changes the chosen categories. The check below
        // expects controllers to be listed and the PlayStation 5 Console to be left out.
        AppStart.clickText(AddSteps.root(mode), "Console");
        AppStart.clickText(AddSteps.root(mode), "Accessories");
        mode.dismiss();
        EditText search = add.findViewById(R.id.searchBarMaterial);
        search.setText("controller");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertTrue(AppStart.waitFor(() -> AppStart.findText(AddSteps.root(add), "Xbox Wireless Controller") != null));
        List<String> shown = AppStart.visibleTexts(AddSteps.root(add));
        assertTrue(shown.toString(), shown.contains("DualSense Wireless Controller") && !shown.contains("PlayStation 5 Console"));
        AppStart.clickText(add, "Xbox Wireless Controller");
        AppStart.clickText(AddSteps.root(sheet(tab)), "Add to Collection");

        assertEquals(GameItemType.HARDWARE, AddSteps.stored("Xbox Wireless Controller").getGameItemType());
    }
}
