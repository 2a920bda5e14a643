/*
 * Checks the Statistics screen against games written straight into the application database.
 * openStatistics() launches MainGame, opens the drawer, follows the Statistics entry and waits
 * until the layout has built its children. texts() then lists the visible texts. drawn() renders a
 * chart view to a bitmap and reads back the strings it painted, which is how the tests read the
 * counts those views draw. One test also follows a chart heading to its full list screen.
 */
package com.renvinia.android.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.GameItemType;

import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @BeforeClass
    public static void startCatalog() {
        AppStart.catalog();
    }

    /**
     * setDefaultValues runs first, so the fields set below take the place of whatever defaults it
     * assigns. The value is parsed from text into a BigDecimal, which keeps exact cents such as
     * 39.99.
     */
    private static void store(String title, String platform, int year, String value) {
        GameDatabase db = ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase();
        Game game = (Game) db.insertNewCollectible();
        game.setDefaultValues();
        game.setTitle(title);
        game.setPlatform(platform);
        game.setReleaseYear(year);
        game.setGameItemType(GameItemType.GAME);
        game.setCurrentValueDecimal(new BigDecimal(value));
        db.saveCollectibleChanges(game, true, true);
    }

    private static String drawn(View view) {
        // A view that has not been laid out has a width or height of 0, and Bitmap.createBitmap
        // rejects zero sizes, so each side is kept at least 1.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Robolectric's legacy canvas shadow records each drawText call. The cast only works when
        // that shadow is the one in use.
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) Shadow.extract(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            // Each drawn string is followed by '|', so a label drawn just before its count reads
            // as "Nintendo Switch|3|".
            texts.append(drawn.getDrawnTextEvent(i).text).append('|');
        }
        return texts.toString();
    }

    private static List<String> texts(Activity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    private static Activity openStatistics() {
        MainGame main = AppStart.launch();
        // Opened without animation and then idled, so the Statistics entry is on screen before it
        // is clicked.
        AppStart.find(main.getWindow().getDecorView(), DrawerLayout.class).openDrawer(GravityCompat.START, false);
        AppStart.idle();
        AppStart.clickText(main, "Statistics");
        Activity statistics = AppStart.next(main);
        StatisticsLayoutView layout = AppStart.find(statistics.getWindow().getDecorView(), StatisticsLayoutView.class);
        // Polls until StatisticsLayoutView has children, and fails if waitFor gives up.
        assertTrue(AppStart.waitFor(() -> layout.getChildCount() > 0));
        return statistics;
    }

    @Test
    public void showsTheTotalsOfTheStoredCollectionAndOpensAFullList() {
        // Seven games on four platforms (PlayStation 4, Nintendo Switch, Xbox 360, PlayStation 5),
        // whose values sum to 147.49: 17.50 + 39.99 + 30.00 + 5.00 + 25.00 + 20.00 + 10.00.
        // Nintendo Switch and the year 2017 each hold three of them.
        store("Marvel's Spider-Man", "PlayStation 4", 2018, "17.50");
        store("The Legend of Zelda: Breath of the Wild", "Nintendo Switch", 2017, "39.99");
        store("Super Mario Odyssey", "Nintendo Switch", 2017, "30.00");
        store("Halo 3", "Xbox 360", 2007, "5.00");
        store("Mario Kart 8 Deluxe", "Nintendo Switch", 2017, "25.00");
        store("Gran Turismo 7", "PlayStation 5", 2022, "20.00");
        store("Bloodborne", "PlayStation 4", 2015, "10.00");
        Activity statistics = openStatistics();

        List<String> texts = texts(statistics);
        // Printed only to show the texts that were read in the test output.
        System.out.println("Statistics show: " + texts);
        assertTrue(texts.toString(), texts.containsAll(List.of("7 games in 4 platforms", "Value: $147.49 based on 7 games")));
        // The slice runs from the "Most valuable games" heading up to the next card's heading. At
        // index 3 it must hold Zelda, the highest value at 39.99. It must include Spider-Man at
        // 17.50 but not Halo 3, the lowest at 5.00.
        List<String> mostValuable = texts.subList(texts.indexOf("Most valuable games"), texts.indexOf("Most recent additions"));
        assertEquals("The Legend of Zelda: Breath of the Wild", mostValuable.get(3));
        assertTrue(mostValuable.toString(), mostValuable.contains("Marvel's Spider-Man") && !mostValuable.contains("Halo 3"));
        String platforms = drawn(AppStart.find(statistics.getWindow().getDecorView(), GamesByPlatformView.class));
        System.out.println("Games by platform: " + platforms);
        assertTrue(platforms, platforms.contains("Nintendo Switch|3|"));
        String years = drawn(AppStart.find(statistics.getWindow().getDecorView(), GamesByReleaseYearView.class));
        // 2017 holds Zelda, Super Mario Odyssey and Mario Kart 8 Deluxe; 2018 holds only
        // Spider-Man.
        assertTrue(years, years.contains("2017|3|") && years.contains("2018|1|"));

        // The heading opens a screen drawn with all platforms, so Xbox 360 with its single game
        // and PlayStation 4 with two must both appear there.
        AppStart.clickText(statistics, "Games by platform");
        AppCompatActivity all = (AppCompatActivity) AppStart.next(statistics);
        assertEquals("Games by platform", all.getSupportActionBar().getTitle());
        String allPlatforms = drawn(all.getWindow().getDecorView());
        System.out.println("All platforms: " + allPlatforms);
        assertTrue(allPlatforms, allPlatforms.contains("Xbox 360|1|") && allPlatforms.contains("PlayStation 4|2|"));
    }

    @Test
    public void toysHaveTheirOwnRecentAdditionsCard() {
        // A single toy item, saved without setDefaultValues, must bring up the toy
        // recent-additions card. No hardware is stored, so the hardware card must be absent.
        GameDatabase db = ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase();
        Game toy = (Game) db.insertNewCollectible();
        toy.setTitle("Mario");
        toy.setGameItemType(GameItemType.TOYS_TO_LIFE);
        db.saveCollectibleChanges(toy, true, true);

        List<String> texts = texts(openStatistics());
        assertTrue(texts.toString(), texts.contains("Most recent toy additions") && !texts.contains("Most recent hardware additions"));
    }
}
