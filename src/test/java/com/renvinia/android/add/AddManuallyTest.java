package com.renvinia.android.add;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.renvinia.android.AppStart;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.edit.EditActivityGames;
import com.renvinia.android.enums.GameItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Adding an item without Core: the empty edit form of the item's type. */
@RunWith(RobolectricTestRunner.class)
public class AddManuallyTest {

    @Test
    public void unsubscribedUserAddsHardwareManually() {
        MainGame main = AppStart.launch();
        AddSteps.drawer(main);
        AppStart.clickText(main, "Add Hardware");
        AddSteps.click(AddSteps.root(ShadowDialog.getLatestDialog()), "Add hardware manually");
        EditActivityGames edit = (EditActivityGames) AppStart.next(main);
        assertEquals("Add Manually", edit.getSupportActionBar().getTitle());
        assertEquals("", AddSteps.field(AddSteps.root(edit), "Title").getText().toString());

        AddSteps.field(AddSteps.root(edit), "Title").setText("Atari 2600");
        shadowOf(edit).clickMenuItem(1);

        assertEquals(GameItemType.HARDWARE, AddSteps.stored("Atari 2600").getGameItemType());
    }
}
