package com.renvinia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvinia.android.AppStart;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's application and launcher, created as Android creates them, with the
 * local catalog server standing in for the outside hosts. Prints what the main screen shows and
 * saves a picture of it as target/start.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    @Test
    public void startsIntoTheMainScreen() throws Exception {
        Activity main = AppStart.launch();
        assertEquals(MainGame.class, main.getClass());

        View root = main.getWindow().getDecorView();
        List<String> texts = AppStart.visibleTexts(root);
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
