/*
 * Checks what a launch without an adapter leaves: an action bar, SplashFragment in frame1, a
 * DrawerLayout and all four floating buttons visible. It also reads the CheckAdapter command list
 * through MainActivity.databaseHelper, expecting ATZ\r as the first line and STI\r as the last.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchShowsSplashDrawerButtonsAndOpensTheDatabase() {
        MainActivity activity = AppTestSupport.launch(null).get();

        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame1) instanceof SplashFragment);
        assertTrue(activity.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        for (int fab : new int[] {R.id.fab, R.id.fab_wifi, R.id.fab_bt, R.id.fab_usb}) {
            assertEquals(View.VISIBLE, activity.findViewById(fab).getVisibility());
        }
        // The database was unpacked from res/raw and opened: a command list reads back whole.
        String[] lines = MainActivity.databaseHelper.getDataLines("CheckAdapter");
        assertEquals("ATZ\r", lines[0]);
        // Checking both the first and last lines shows that the list was read from start to end.
        assertEquals("STI\r", lines[lines.length - 1]);
    }
}
