/*
 * Checks the language menu and the About dialog. Choosing a language finishes MainActivity, and
 * the test builds the activity that it started; the title of the Exit drawer item shows which
 * language is in effect. The About dialog must show the app name in its R.id.email view.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void languageSwitchesToRussianAndBack() {
        MainActivity activity = AppTestSupport.launch(null).get();
        assertEquals("Exit", exitTitle(activity));

        activity = chooseAndRestart(activity, "Русский");
        assertEquals("Выход", exitTitle(activity));

        activity = chooseAndRestart(activity, "English");
        assertEquals("Exit", exitTitle(activity));
    }

    @Test
    public void aboutShowsTheProgramDialog() {
        AppTestSupport.launch(null);
        AppTestSupport.clickMainMenu(AppTestSupport.text(R.string.title_about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(AppTestSupport.text(R.string.app_name),
                ((TextView) about.findViewById(R.id.email)).getText().toString());
    }

    /** Chooses a language item; the activity finishes and the one it starts is created. */
    private static MainActivity chooseAndRestart(MainActivity activity, String item) {
        AppTestSupport.clickMainMenu(item);
        assertTrue(activity.isFinishing());
        // The new activity exists only as the intent the old one started, so the test builds it
        // from that intent and sets it up before reading the title.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get();
    }

    private static String exitTitle(MainActivity activity) {
        // The Exit item reads "Exit" in English and "Выход" in Russian, so its title tells which
        // language is active.
        return AppTestSupport.menuItem(activity, R.id.exit).getTitle().toString();
    }
}
