package com.renvinia.android.add;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.renvinia.android.AppStart;
import com.renvinia.android.CLZApplicationGames;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.entity.Game;
import com.renvinia.stubs.billing.BillingStandIn;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps the add tests share: a paid subscription, the drawer's add items, clicks inside dialogs, stored items. */
final class AddSteps {

    private AddSteps() {
    }

    /**
     * True owns the yearly subscription product; false owns nothing.
     */
    static void subscribe(boolean paid) {
        BillingStandIn.setOwnedProductsForTest(paid ? List.of("renvinia.clzgamessubscription.yearly.15") : List.of());
    }

    /** From the start: the drawer item, then the chooser's button; returns the add screen. */
    static AddAutoActivityGames openAdd(String drawerItem, String chooserButton) {
        return openAddScreen(drawerItem, chooserButton).get();
    }

    /** As openAdd, but returns the add screen's controller, which can recreate it. */
    static ActivityController<AddAutoActivityGames> openAddScreen(String drawerItem, String chooserButton) {
        MainGame main = AppStart.launch();
        drawer(main);
        AppStart.clickText(main, drawerItem);
        AppStart.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chooserButton);
        // Robolectric records started activities instead of launching them, so the add screen is
        // built and set up from the intent main started.
        return Robolectric.buildActivity(AddAutoActivityGames.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Opens the main screen's drawer, as the toolbar's menu button does. */
    static void drawer(MainGame main) {
        // The content view's first child is cast to the DrawerLayout. Opening it without animation
        // makes the drawer items visible after a single idle.
        View content = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ((DrawerLayout) content).openDrawer(GravityCompat.START, false);
        AppStart.idle();
    }

    static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    static View root(DialogFragment fragment) {
        return fragment.requireDialog().getWindow().getDecorView();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The first visible EditText under the view whose hint is this text. */
    static EditText field(View view, String hint) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden fields are never
        // returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A TextInputLayout carries the hint itself, so a match returns the EditText it wraps; for
        // example, hint Title matches the layout labelled Title and returns its inner field. A
        // null hint becomes the text null and matches no ordinary hint.
        if (view instanceof TextInputLayout && hint.contentEquals(String.valueOf(((TextInputLayout) view).getHint()))) {
            return ((TextInputLayout) view).getEditText();
        }
        if (view instanceof EditText && hint.contentEquals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Any database error is rethrown as an AssertionError, so tests and lambdas can call this
     * without a throws clause.
     */
    static List<Game> stored() {
        try {
            return ((CLZApplicationGames) RuntimeEnvironment.getApplication()).getDatabase().getDaoForClass(Game.class).queryForAll();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for a row with this title, looks again, and returns the first match; if the wait ends
     * without one, it fails naming the title.
     */
    static Game stored(String title) {
        AppStart.waitFor(() -> stored().stream().anyMatch(g -> title.equals(g.getTitle())));
        return stored().stream().filter(g -> title.equals(g.getTitle())).findFirst()
                .orElseThrow(() -> new AssertionError(title + " not stored"));
    }
}
