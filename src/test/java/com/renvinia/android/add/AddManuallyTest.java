/*
 * Adds items through the empty edit form instead of the catalog. One item comes from the Add
 * Hardware chooser for a user without a subscription, and one from the end of a toy line's list
 * with a subscription. The stored item's type must match where the form was opened from: HARDWARE
 * or TOYS_TO_LIFE.
 */
package com.renvinia.android.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvinia.android.AppStart;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.edit.EditActivityGames;
import com.renvinia.android.enums.GameItemType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding an item without Core: the empty edit form of the item's type. */
@RunWith(RobolectricTestRunner.class)
public class AddManuallyTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    @Test
    public void unsubscribedUserAddsHardwareManually() {
        MainGame main = AppStart.launch();
        AddSteps.drawer(main);
        AppStart.clickText(main, "Add Hardware");
        // The chooser is a plain Dialog rather than a fragment, so it is taken as the latest
        // dialog Robolectric has shown.
        AppStart.clickText(AddSteps.root(ShadowDialog.getLatestDialog()), "Add hardware manually");
        EditActivityGames edit = (EditActivityGames) AppStart.next(main);
        assertEquals("Add Manually", edit.getSupportActionBar().getTitle());
        assertEquals("", AddSteps.field(AddSteps.root(edit), "Title").getText().toString());

        AddSteps.field(AddSteps.root(edit), "Title").setText("Atari 2600");
        // Clicks the menu item with id 1, which must store the item for the check below.
        shadowOf(edit).clickMenuItem(1);

        assertEquals(GameItemType.HARDWARE, AddSteps.stored("Atari 2600").getGameItemType());
    }

    @Test
    public void toyAddedManuallyFromAToyLineIsAToy() {
        AddSteps.subscribe(true);
        AddAutoActivityGames add = AddSteps.openAdd("Add Toys-to-Life", "by searching the list");
        // The line is shown by its owned count out of its size. Clicking it opens the line's list
        // in the family fragment, which is found by tag under the tab.
        assertTrue(AppStart.waitFor(() -> AppStart.findText(AddSteps.root(add), "0 / 5") != null));
        AppStart.clickText(add, "0 / 5");
        Fragment tab = add.getCurrentAddTab().getFragment();
        assertTrue(AppStart.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_FAMILY") != null));
        RecyclerView toys = ((TtlFamilyFragment) tab.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_FAMILY")).recyclerView;
        // The manual-add entry comes after the last toy, so the list is scrolled to its end and
        // laid out before the text is clicked.
        toys.scrollToPosition(toys.getAdapter().getItemCount() - 1);
        AppStart.idle();
        AppStart.clickText(add, "Can't find it? Add it manually");
        EditActivityGames edit = (EditActivityGames) AppStart.next(add);

        AddSteps.field(AddSteps.root(edit), "Title").setText("Mystery Figure");
        shadowOf(edit).clickMenuItem(1);

        assertEquals(GameItemType.TOYS_TO_LIFE, AddSteps.stored("Mystery Figure").getGameItemType());
        AddSteps.subscribe(false);
    }
}
