/*
 * Drives MainActivity under Robolectric through four steps: launch, Wi-Fi connect, the Info drawer
 * item and the info read. After each step it prints the toolbar, the fragment in frame1, every
 * list row, the latest toast and the dialog message. Each wait runs the main looper and fails
 * after 20 s.
 */
package ru.tornevex.ffconfig3lite;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AdapterStandIn;

/**
 * Starts the app under Robolectric against the adapter stand-in, as a user would: launcher, the
 * Wi-Fi button, the drawer's Info screen and its read. Prints what the screen shows at each step.
 * Not a test; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // getProperty returns null when the property is unset, so the flag is false only for
        // "-Dadapter=elm". An unset property or any other value gives true.
        AdapterStandIn standIn = new AdapterStandIn(0, !"elm".equals(System.getProperty("adapter")));
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            show("started", activity);
            AppTestSupport.connectWifi(activity);
            show("Wi-Fi button, adapter at 127.0.0.1:" + standIn.getPort(), activity);
            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_info));
            // A non-null InfoFragment.adapter is taken as proof that the Info screen has built its
            // list.
            AppTestSupport.waitFor("info screen", () -> InfoFragment.adapter != null);
            show("drawer: Info", activity);
            AppTestSupport.clickOption(activity, R.id.readInfo);
            show("menu: read info", activity);
            // Confirms the dialog that the read-info menu item opens.
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // A plain ELM327 reads the high- and medium-speed buses apart: the app asks to switch.
            AppTestSupport.waitFor("info read", () -> {
                String message = AppTestSupport.dialogMessage();
                if (AppTestSupport.text(R.string.perekluchite_na_hs).equals(message)
                        || AppTestSupport.text(R.string.perekluchite_na_ms).equals(message)) {
                    show("asked to switch the bus", activity);
                    AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
                }
                return !MainActivity.waitDialog.isShowing()
                        && !InfoFragment.infoItems.get(11).get("description").equals("");
            });
            show("info read", activity);
        } finally {
            // close runs in finally, so the adapter's port is released even when a wait times out.
            standIn.close();
        }
    }

    private static void show(String step, MainActivity activity) {
        System.out.println("== " + step);
        System.out.println("toolbar: " + MainActivity.toolbar.getTitle() + " / " + MainActivity.toolbar.getSubtitle());
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.frame1);
        System.out.println("screen: " + (screen == null ? "-" : screen.getClass().getSimpleName()));
        // getView is null while the fragment has no view, so only then are rows skipped.
        if (screen != null && screen.getView() != null) {
            for (ListView list : AppTestSupport.viewsOf(screen.getView(), ListView.class)) {
                for (int i = 0; i < list.getCount(); i++) {
                    System.out.println("  row " + i + ": " + list.getItemAtPosition(i));
                }
            }
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("dialog: " + AppTestSupport.dialogMessage());
    }
}
