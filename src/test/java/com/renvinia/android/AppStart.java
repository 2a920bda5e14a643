package com.renvinia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvinia.android.activity.Main;
import com.renvinia.android.activity.MainGame;
import com.renvinia.android.service.CloudSyncServiceGames;
import com.renvinia.android.service.ConnectivityMonitorService;
import com.renvinia.android.service.GamePlatformSyncService;
import com.renvinia.stubs.CatalogServer;
import com.squareup.picasso.PicassoProvider;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the local catalog server and the app as Android starts it (the manifest's
 * launcher, followed to the main screen), and finds what the screens show.
 */
public final class AppStart {

    private static CatalogServer catalog;

    private AppStart() {
    }

    /** Starts the local catalog server once (per sandbox) and points the app's hosts at it. */
    public static synchronized CatalogServer catalog() {
        if (catalog == null) {
            catalog = CatalogServer.start(0, Paths.get("stubs/server/data/catalog.xml"));
        }
        // Each Robolectric sandbox has its own server; the property is the JVM's, so set it anew.
        System.setProperty("renvinia.baseUrl", catalog.baseUrl());
        return catalog;
    }

    /** Launches the manifest's launcher and follows the screens it starts until the main screen shows. */
    public static MainGame launch() {
        catalog();
        // Android creates the manifest's content providers before the app starts; Robolectric doesn't.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.renvinia.javamobile.android.games.com.squareup.picasso");
        // Robolectric hands a bound connection no binder unless one is registered.
        bindable(GamePlatformSyncService.class);
        bindable(CloudSyncServiceGames.class);
        bindable(ConnectivityMonitorService.class);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Main.class, launcher).setup().get();
        for (int i = 0; i < 5 && !(activity instanceof MainGame); i++) {
            activity = next(activity);
        }
        idle();
        return (MainGame) activity;
    }

    /** Registers a created instance of the service as what binding to it returns. */
    public static <T extends Service> T bindable(Class<T> cls) {
        T service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** Waits for the activity to start another one, and creates, starts and resumes that one. */
    public static Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        for (int wait = 0; next == null && wait < 200; wait++) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) classFor(next);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Runs the main looper until the condition holds, letting background threads work; false on time-out. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int wait = 0; wait < 300; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(50);
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long millis) {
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

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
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

    /** The first visible text view under the view that shows exactly this text, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the text view that shows this text, or the nearest clickable parent of it. */
    public static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the text view under the root that shows this text, or the nearest clickable parent of it. */
    public static void clickText(View root, String text) {
        TextView found = findText(root, text);
        if (found == null) {
            throw new AssertionError("No \"" + text + "\" in " + visibleTexts(root));
        }
        View target = found;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        idle();
    }

    /** Clicks the view showing this text in the dialog shown last. */
    public static void clickInDialog(String text) {
        idle();
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the shown view with exactly this text: a list row through its list, else the view or its clickable parent. */
    public static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.contentEquals(((TextView) v).getText()) || !v.isShown());
        found.sort(java.util.Comparator.comparing(v -> !v.isClickable()));
        if (found.isEmpty()) {
            throw new AssertionError("No \"" + text + "\" in " + visibleTexts(root));
        }
        View view = found.get(0);
        while (!(view.getParent() instanceof android.widget.AdapterView) && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, position);
        } else {
            view.performClick();
        }
        idle();
    }

    /** The window of the dialog shown last, or null when none shows. */
    public static View dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Whether the dialog shown last shows this text. */
    public static boolean dialogShows(String text) {
        return dialog() != null && findText(dialog(), text) != null;
    }

    /** Finishes the child activity and hands its result to the activity that started it. */
    public static void back(Activity child, Activity parent) {
        child.finish();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Opens the navigation drawer, as its toolbar button does, and clicks the item showing this text. */
    public static void clickDrawerItem(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), androidx.drawerlayout.widget.DrawerLayout.class).openDrawer(android.view.Gravity.START, false);
        idle();
        clickText(activity, text);
    }

    /** The first view under the view, itself included, that is of this class, or null. */
    public static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
