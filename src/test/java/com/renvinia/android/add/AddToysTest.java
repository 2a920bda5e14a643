/*
 * Adds toys-to-life through the add screen: from a toy line's list, by typed barcode, and by NFC
 * tags held to the phone. It also checks that, without a subscription, the drawer item opens the
 * subscription screen. A paid subscription is set before every test and cleared after it. NFC
 * tests switch on Robolectric's NFC hardware, feature and adapter, fill the static memory of
 * ToyTagStandIn (registered as a shadow for the class), then dispatch a mock tag while in reader
 * mode.
 */
package com.renvinia.android.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.renvinia.android.AppStart;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.iap.IAPActivityGame;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Adding toys-to-life from the Core catalog's toy list, by barcode and by NFC tag, behind the subscription check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToyTagStandIn.class)
public class AddToysTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    @Before
    public void subscribe() {
        AddSteps.subscribe(true);
    }

    @After
    public void unsubscribe() {
        AddSteps.subscribe(false);
    }

    /**
     * Waits for the detail sheet under the ModalBottomSheet tag and clicks its add button; the tab
     * is passed in because the sheet lives in the tab's child manager.
     */
    private static void addFromSheet(Fragment tab) {
        assertTrue(AppStart.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("ModalBottomSheet") != null));
        AppStart.clickText(AddSteps.root((BaseDetailBottomSheet) tab.getChildFragmentManager().findFragmentByTag("ModalBottomSheet")), "Add to Collection");
    }

    @Test
    public void addsAToyFromTheListOfItsLine() {
        AddAutoActivityGames add = AddSteps.openAdd("Add Toys-to-Life", "by searching the list");
        assertTrue(AppStart.waitFor(() -> AppStart.findText(AddSteps.root(add), "0 / 5") != null));
        AppStart.clickText(add, "0 / 5");
        assertTrue(AppStart.waitFor(() -> AppStart.findText(AddSteps.root(add), "Link") != null));
        AppStart.clickText(add, "Link");
        addFromSheet(add.getCurrentAddTab().getFragment());

        assertEquals(GameItemType.TOYS_TO_LIFE, AddSteps.stored("Link").getGameItemType());
        TtlFamilyFragment family = (TtlFamilyFragment) add.getCurrentAddTab().getFragment().getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_FAMILY");
        // After the add, the open line's own counter must move from 0 / 5 to 1 / 5, and going back
        // must show the same count on the list of lines.
        assertTrue("line's own count", AppStart.waitFor(() -> "1 / 5".contentEquals(family.ownedTextView.getText())));
        add.onBackPressed();
        assertTrue(AppStart.visibleTexts(AddSteps.root(add)).toString(), AppStart.waitFor(() -> AppStart.findText(AddSteps.root(add), "1 / 5") != null));
    }

    @Test
    public void withoutSubscriptionToysOpenTheSubscriptionScreen() {
        // Overrides the subscription that the Before method set, for this test alone; the After
        // method clears it again.
        AddSteps.subscribe(false);
        MainGame main = AppStart.launch();
        AddSteps.drawer(main);
        AppStart.clickText(main, "Add Toys-to-Life");

        // Without a subscription, the drawer item leads straight to the subscription screen rather
        // than the chooser.
        assertEquals(IAPActivityGame.class, AppStart.next(main).getClass());
    }

    @Test
    public void addsAToyByTypedBarcode() {
        AddAutoActivityGames add = AddSteps.openAdd("Add Toys-to-Life", "by scanning\nthe barcode");
        AppStart.clickText(add, "Type Barcode");
        AddSteps.field(AddSteps.root(add), "Barcode").setText("045496531010");
        AppStart.clickText(add, "Search");
        addFromSheet(add.getCurrentAddTab().getFragment());

        assertEquals(GameItemType.TOYS_TO_LIFE, AddSteps.stored("Pikachu").getGameItemType());
    }

    private static AddAutoActivityGames openNfcTab() {
        // Sets hardware present, the system feature reported and the adapter enabled, all before
        // the NFC tab is opened.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
        return AddSteps.openAdd("Add Toys-to-Life", "by NFC");
    }

    /** Holds a tag with these NFC-A answers and a second technology to the phone. */
    private static void holdTag(AddAutoActivityGames add, int atqa0, int atqa1, int sak, int tech) {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(add));
        assertTrue(nfc.isInReaderMode());
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) sak);
        nfcA.putByteArray("atqa", new byte[] {(byte) atqa0, (byte) atqa1});
        nfc.dispatchTagDiscovered(Tag.createMockTag(new byte[] {4, 1, 2, 3, 4, 5, 6}, new int[] {1, tech}, new Bundle[] {nfcA, new Bundle()}, 0));
    }

    @Test
    public void findsAnAmiiboByItsNfcTag() {
        AddAutoActivityGames add = openNfcTab();
        // 0x19 * 4 gives 100 zero bytes. The eight given bytes go to offset 0x15 * 4 = 84, filling
        // indexes 84 to 91.
        ToyTagStandIn.memory = new byte[0x19 * 4];
        System.arraycopy(new byte[] {0, 0, 0, 0, 0, 0x34, 1, 2}, 0, ToyTagStandIn.memory, 0x15 * 4, 8);
        holdTag(add, 0x44, 0, 0, 9);

        assertTrue(AppStart.waitFor(() -> AppStart.findText(AddSteps.root(add), "Mario found.") != null));
        addFromSheet(add.getCurrentAddTab().getFragment());
        assertEquals(GameItemType.TOYS_TO_LIFE, AddSteps.stored("Mario").getGameItemType());
    }

    @Test
    public void nfcTurnedOnFromThePromptShowsAsEnabled() {
        // NFC exists but starts disabled, so opening the NFC tab prompts to turn it on, and
        // answering Yes starts an activity for a result.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(false);
        AddAutoActivityGames add = AddSteps.openAdd("Add Toys-to-Life", "by NFC");
        AppStart.clickInDialog("Yes");
        // The adapter is enabled before RESULT_OK is handed back, so the tab finds NFC on when it
        // handles the result and enters reader mode.
        shadowOf(adapter).setEnabled(true);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);

        assertTrue(shadowOf(adapter).isInReaderMode());
        assertTrue(AppStart.visibleTexts(AddSteps.root(add)).toString(), AppStart.visibleTexts(AddSteps.root(add)).contains("NFC enabled, scan the amiibo or Skylander by holding it on the back of your device"));
    }

    @Test
    public void findsASkylanderByItsNfcTag() {
        AddAutoActivityGames add = openNfcTab();
        // The memory is static, so each test replaces it. Here it is 64 zero bytes with only index
        // 16 set.
        ToyTagStandIn.memory = new byte[64];
        ToyTagStandIn.memory[16] = 0x1c;
        holdTag(add, 0x01, 0x0f, 1, 8);

        assertTrue(AppStart.waitFor(() -> AppStart.findText(AddSteps.root(add), "Spyro found.") != null));
    }
}
