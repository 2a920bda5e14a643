package com.renvinia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.service.GamePlatformSyncService;
import com.renvinia.stubs.CatalogServer;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's application and launcher, created as Android creates them, with the
 * local catalog server standing in for the outside hosts. Prints what the main screen shows and
 * saves a picture of it as target/start.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static CatalogServer catalog;

    @BeforeClass
    public static void startCatalog() {
        catalog = CatalogServer.start(0, Paths.get("stubs/server/data/catalog.xml"));
        System.setProperty("renvinia.baseUrl", catalog.baseUrl());
    }

    @AfterClass
    public static void stopCatalog() {
        catalog.stop();
    }

    /** Launches the manifest's launcher and follows the screens it starts until the main screen shows. */
    static Activity launch() {
        // Android creates the manifest's content providers before the app starts; Robolectric doesn't.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renvinia.javamobile.android.games.com.squareup.picasso");
        GamePlatformSyncService sync = Robolectric.buildService(GamePlatformSyncService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GamePlatformSyncService.class), sync.onBind(null));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Main.class, launcher).setup().get();
        for (int i = 0; i < 5 && !(activity instanceof MainGame); i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            for (int wait = 0; next == null && wait < 100; wait++) {
                // the maintenance tasks run in the background before the main screen starts
                sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) classFor(next);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Class<?> classFor(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void mainListShowsStoredGames() {
        GameDatabase db = ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase();
        Game game = (Game) db.insertNewCollectible();
        game.setTitle("Halo 3");
        game.setPlatform("Xbox 360");
        game.setGameItemType(GameItemType.GAME);
        db.saveCollectibleChanges(game, true, true);

        List<String> texts = visibleTexts(launch().getWindow().getDecorView());

        assertTrue(texts.toString(), texts.contains("Halo 3"));
    }

    @Test
    public void startsIntoTheMainScreen() throws Exception {
        Activity main = launch();
        assertEquals(MainGame.class, main.getClass());

        View root = main.getWindow().getDecorView();
        List<String> texts = visibleTexts(root);
        System.out.println("Main screen shows: " + texts);
        assertTrue(texts.size() > 0);

        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: " + png.getAbsolutePath());
    }
}
