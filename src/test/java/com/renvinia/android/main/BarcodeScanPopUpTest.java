/*
 * Tests the main screen's barcode scan pop-up by feeding it a picture instead of a camera image.
 * store puts games with barcodes in the database, frame draws a UPC-A code into a grey-scale Image
 * that the capture fragment decodes, and dropDownShown walks the view tree for the quick search
 * list. The test scans one of two stored barcodes and checks that only the matching game is listed
 * and that the quick search drop-down stays hidden. frame is public because the Check Value tests
 * use it too.
 */
package com.renvinia.android.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.Image;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAWriter;
import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.GameItemType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's scan button: a picture of a barcode fed to the scanner finds the own item. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanPopUpTest {

    /**
     * Saves a game with the given title and barcode straight to the application's database, before
     * the app is launched.
     */
    private static void store(String title, String barcode) {
        GameDatabase db = ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase();
        Game game = (Game) db.insertNewCollectible();
        game.setTitle(title);
        game.setBarcode(barcode);
        game.setGameItemType(GameItemType.GAME);
        db.saveCollectibleChanges(game, true, true);
    }

    /** A grey-scale camera frame (Y plane) showing the barcode, with a white margin. */
    public static Image frame(String barcode) {
        // ZXing draws the UPC-A bars into a matrix of at least 400 by 120 pixels; the matrix comes
        // out wider if the code needs more room.
        BitMatrix bars = new UPCAWriter().encode(barcode, BarcodeFormat.UPC_A, 400, 120);
        // A white margin of 40 pixels goes on every side. For example, a 400 by 120 matrix gives a
        // 480 by 200 frame, which is 96000 bytes of Y data.
        int width = bars.getWidth() + 80, height = bars.getHeight() + 80;
        ByteBuffer y = ByteBuffer.allocate(width * height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // Frame pixel (col, row) maps to matrix pixel (col - 40, row - 40). The bounds
                // checks keep the margin white and keep every matrix lookup in range.
                boolean black = row >= 40 && col >= 40 && row < height - 40 && col < width - 40 && bars.get(col - 40, row - 40);
                // One byte per pixel: 0 for black, 255 for white.
                y.put((byte) (black ? 0 : 255));
            }
        }
        // The buffer is packed with no padding, so the row stride equals the width and the pixel
        // stride is one byte.
        Image.Plane plane = new Image.Plane() {
            @Override public int getRowStride() { return width; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return y; }
        };
        // Only the Y plane is supplied. close has nothing to release, since the Image holds
        // nothing but the buffer.
        return new Image() {
            @Override public int getFormat() { return android.graphics.ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return new Plane[] {plane}; }
            @Override public void close() { }
        };
    }

    /** Whether the quick search drop-down shows under the view. */
    private static boolean dropDownShown(MainGame main, View view) {
        // Finds the list by its adapter being the quick search adapter, then reports whether the
        // list and its ancestors are visible. Any other view is searched through its children.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == main.getQuickSearchAdapter()) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (dropDownShown(main, ((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scannedBarcodeFindsTheOwnItem() {
        // Two games are stored, so the result must show the scanned one and leave out the other.
        store("Marvel's Spider-Man", "711719506935");
        store("Halo 3", "885370701449");
        MainGame main = AppStart.launch();
        ArrayList<View> found = new ArrayList<>();
        // The scan button is found by its content description, not by visible text.
        main.getWindow().getDecorView().findViewsWithText(found, "Scan barcode", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        AppStart.idle();
        // Clicking the button shows the pop-up under the tag FRAGMENT_TAG_BARCODE_SCAN.
        BarcodeScanPopUpFragmentGames popUp = (BarcodeScanPopUpFragmentGames) main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_BARCODE_SCAN");

        popUp.getCaptureFragment().decodeFrame(frame("711719506935"));

        // A successful scan must remove the pop-up.
        assertTrue(AppStart.waitFor(() -> !popUp.isAdded()));
        // Polls up to ten times, about 500 ms in all, so the drop-down has time to reappear before
        // the assertion below.
        for (int i = 0; i < 10 && !dropDownShown(main, main.getWindow().getDecorView()); i++) {
            AppStart.sleep(50);
            AppStart.idle();
        }
        assertFalse("the quick search drop-down came back over the list", dropDownShown(main, main.getWindow().getDecorView()));
        List<String> texts = AppStart.visibleTexts(main.getWindow().getDecorView());
        // The list must show the scanned barcode with its title, and the other stored game must be
        // absent.
        assertTrue(texts.toString(), texts.contains("711719506935") && texts.contains("Marvel's Spider-Man"));
        assertFalse(texts.contains("Halo 3"));
    }
}
