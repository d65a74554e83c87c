/*
 * Checks that choosing Exit in the navigation drawer and confirming the dialog finishes
 * MainActivity and leaves AppState's socket closed and isConnected false. It waits for the
 * PollerThread and WifiConnectThread threads to end first, so the asserts see the state those
 * threads leave behind.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitFromTheDrawerClosesTheConnection() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            AppTestSupport.connectWifi(activity);

            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.exit));
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The link watcher sees the cleared flag; the connection stays closed after it.
            AppTestSupport.waitForThreadsOf(PollerThread.class);
            AppTestSupport.waitForThreadsOf(WifiConnectThread.class);

            assertTrue(activity.isFinishing());
            assertTrue(AppState.socket.isClosed());
            assertFalse(AppState.isConnected);
        } finally {
            // Closing AdapterStandIn in finally releases its port even when an assert fails.
            standIn.close();
        }
    }
}
