/*
 * Reads each SYNC configuration block from AdapterStandIn and checks one row of its screen. read()
 * picks a SYNC screen from the drawer's dialog list, finds the first ListView of the fragment in
 * frame1, starts the read and waits until the chosen row has a value. The expected values follow
 * from the block bytes given in the comment below.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncReadTest {

    @Test
    public void eachSyncBlockReadShowsTheModulesBits() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            AppTestSupport.connectWifi(activity);
            // 7D0 DE00 8A 4C...: bits 6-5 of 8A; DE01 12 34...: bytes 0-1; DE02 1A...: low nibble;
            // DE03 11 22 33 B6...: bytes 1-2 (SYNC3), byte 3 (SYNC2).
            assertEquals("01", read(activity, 0, R.id.readSync3DE00, 5));
            assertEquals("1234", read(activity, 1, R.id.readSync3DE01, 0));
            assertEquals("A", read(activity, 2, R.id.readSync3DE02, 1));
            assertEquals("2233", read(activity, 3, R.id.readSync3DE03, 1));
            assertEquals("01", read(activity, 4, R.id.readSync2DE00, 5));
            assertEquals("1234", read(activity, 5, R.id.readSync2DE01, 0));
            assertEquals("B6", read(activity, 6, R.id.readSync2DE03, 3));
        } finally {
            standIn.close();
        }
    }

    /** Opens the screen at position of the drawer's SYNC list, reads it and returns a row's value. */
    private static String read(MainActivity activity, int position, int readItem, int row) {
        activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_configuration_Sync));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().setItemChecked(position, true);
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        ListView list = AppTestSupport.viewsOf(activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame1).getView(), ListView.class).get(0);
        AppTestSupport.clickOption(activity, readItem);
        AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppTestSupport.waitFor("block " + position + " read",
                () -> !AppState.readInProgress && !"".equals(((Map<?, ?>) list.getItemAtPosition(row)).get("description")));
        return (String) ((Map<?, ?>) list.getItemAtPosition(row)).get("description");
    }
}
