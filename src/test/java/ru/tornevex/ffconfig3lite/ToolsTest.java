/*
 * Opens each of the five tool screens from rows 0 to 4 of the tools list, pressing back after each
 * one. It checks that frame1 holds the expected screen class and then ToolsMenuFragment again.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void eachToolScreenOpensFromTheListAndBackReturnsToIt() {
        MainActivity activity = AppTestSupport.launch(null).get();
        activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_toolbox));
        shadowOf(Looper.getMainLooper()).idle();

        Class<?>[] screens = {BcmFragment.class, IpcFragment.class, PcmFragment.class, RcmFragment.class, SyncFragment.class};
        for (int row = 0; row < screens.length; row++) {
            // The list is taken from the fragment now in frame1 on each pass, so the click goes to
            // the view shown after back.
            ListView tools = screen(activity).getView().findViewById(R.id.listViewMenuCC);
            shadowOf(tools).performItemClick(row);
            // Idling runs the queued fragment transaction before frame1 is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("row " + row, screens[row].isInstance(screen(activity)));

            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("back from row " + row, screen(activity) instanceof ToolsMenuFragment);
        }
    }

    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame1);
    }
}
