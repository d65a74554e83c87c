package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.AdapterStandIn;

/** Starts the app as the launcher does, against the adapter stand-in on 127.0.0.1. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Points the Wi-Fi settings at the stand-in, as Settings saves them, and launches the app. */
    static ActivityController<MainActivity> launch(AdapterStandIn standIn) {
        if (standIn != null) {
            RuntimeEnvironment.getApplication()
                    .getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.PREF_IP, "127.0.0.1")
                    .putInt(MainActivity.PREF_PORT, standIn.getPort())
                    .commit();
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launcher).setup();
        waitFor("database opened", () -> MainActivity.database != null);
        return controller;
    }

    /** Taps the Wi-Fi button and waits for the "connected" status. */
    static void connectWifi(MainActivity activity) {
        activity.findViewById(R.id.fab_wifi).performClick();
        waitForConnected();
    }

    /** Waits for the "connected" status of a connect (Wi-Fi, Bluetooth or USB). */
    static void waitForConnected() {
        waitFor("connected", () -> AppState.isConnected && !AppState.checking
                && text(R.string.Soedinenie_ustanovleno).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the dialog shown last, or null when none is showing. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** A drawer item, for MainActivity.onNavigationItemSelected. */
    static MenuItem menuItem(MainActivity activity, int id) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** Chooses an options-menu item, as a tap on it does. */
    static void clickOption(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an item of the toolbar's main menu by its title, as a tap does (its android:onClick runs). */
    static void clickMainMenu(String title) {
        MenuBuilder menu = (MenuBuilder) MainActivity.toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performItemAction(menu.getItem(i), 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the dialog shown last. */
    static void tapDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every view of the given type under root. */
    static <T extends View> List<T> viewsOf(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the main looper until no thread of the given class, or of a class inside it, is alive. */
    static void waitForThreadsOf(Class<?> owner) {
        waitFor(owner.getSimpleName() + " to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && (t.getClass().getName() + "$").startsWith(owner.getName() + "$")));
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
