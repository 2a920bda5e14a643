/*
 * Checks end to end that a cover found online ends up on a game. The test stores a game with no
 * cover and opens its detail page from the main list. It then follows the page's find-cover link,
 * picks the first result in the activity that opens, and checks both the stored game and the
 * reloaded page. The detail page is a DetailWebView, so the assertions read the last HTML it
 * loaded through its Robolectric shadow rather than its views. recyclerIn digs the result list out
 * of the finder's view tree.
 */
package com.renvinia.android.findcover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.database.GameDatabase;
import com.renvinia.android.entity.Game;
import com.renvinia.android.enums.GameItemType;
import com.renvinia.android.fragment.CollectibleDetailFragment;
import com.renvinia.android.view.DetailWebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Runs under native graphics, as the README's start does, so the chosen cover is decoded for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindCoverTest {

    @BeforeClass
    public static void startCatalog() {
        // Runs once for the class, before any test launches the app.
        AppStart.catalog();
    }

    /**
     * Searches depth-first in child order: returns the view itself if it is a RecyclerView,
     * otherwise the first one found among its children, or null when there is none. A plain View
     * has no children, so the loop ends at once.
     */
    private static RecyclerView recyclerIn(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recyclerIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void coverFoundOnlineIsShownOnTheGame() {
        GameDatabase db = ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase();
        // A fresh game with only a title and a type, so it starts with no front cover.
        Game game = (Game) db.insertNewCollectible();
        game.setTitle("Halo 3");
        game.setGameItemType(GameItemType.GAME);
        db.saveCollectibleChanges(game, true, true);
        MainGame main = AppStart.launch();
        AppStart.clickText(main, "Halo 3");
        CollectibleDetailFragment detail = (CollectibleDetailFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CollectibleDetailFragment).findFirst().get();
        DetailWebView page = (DetailWebView) detail.getView();
        // Before any search, the page must already offer the find-cover link that the next step
        // follows.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(DetailWebView.FIND_COVER_URL));

        // Feeds the link to the fragment's handler as if the page had been tapped; the activity it
        // starts is what AppStart.next returns.
        detail.handleLinkUrl(page, DetailWebView.FIND_COVER_URL);
        Activity finder = AppStart.next(main);
        RecyclerView covers = recyclerIn(finder.getWindow().getDecorView());
        // Results may come after the link is handled, so this waits until the adapter holds at
        // least one cover.
        assertTrue(AppStart.waitFor(() -> covers.getAdapter().getItemCount() > 0));
        // A 960 by 960 pixel measure and layout make the list create its child views; without them
        // getChildAt(0) would have nothing to click.
        covers.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        covers.layout(0, 0, 960, 960);
        covers.getChildAt(0).performClick();
        // Choosing a cover must finish the finder; going back then returns to the detail page.
        assertTrue(AppStart.waitFor(finder::isFinishing));
        AppStart.back(finder, main);

        // The cover is checked in the database and in the page, which must have been reloaded with
        // an img tag of class cover.
        assertTrue(((Game) db.getCollectible(game.getId())).hasFrontCover());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img class=\"cover\""));
    }
}
