/*
 * Runs the tool screens against a connected AdapterStandIn. The BCM and PCM resets are confirmed,
 * and the test checks that their request lines reached standIn.requests. The RCM and Sync resets
 * open no dialog, show only the net_els27 toast and send nothing. The firmware run shows the
 * Dostupno_v_polnoi_platno message, and confirming it starts an intent with the market scheme.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AdapterStandIn;

/** Tool screens with a connection: resets, the purchase check, and the firmware write. */
@RunWith(RobolectricTestRunner.class)
public class ResetTest {

    @Test
    public void bcmAndPcmResetSendTheirLinesRcmAndSyncAndFirmwareStayInTheFullVersion() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            AppTestSupport.connectWifi(activity);
            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_toolbox));

            tool(activity, 0, R.id.buttonResetBcm);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // Waiting for the BcmFragment threads lets the reset finish sending before requests is
            // checked.
            AppTestSupport.waitForThreadsOf(BcmFragment.class);
            assertTrue(standIn.requests.contains("726 11 01"));
            // Back returns to the tools list so that tool() can click the next row.
            activity.onBackPressed();

            tool(activity, 2, R.id.buttonResetPcm);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            AppTestSupport.waitForThreadsOf(PcmFragment.class);
            assertTrue(standIn.requests.contains("7E0 11 01"));
            activity.onBackPressed();

            // Not purchased: no confirmation, the "no connection" toast, nothing sent.
            for (int[] gated : new int[][] {{3, R.id.buttonResetRcm}, {4, R.id.buttonResetSync}}) {
                // Clearing earlier toasts means the assert sees only the toast from this click.
                ShadowToast.reset();
                tool(activity, gated[0], gated[1]);
                // The latest dialog is the one already closed by an earlier positive tap, so
                // isShowing being false means no new confirmation opened.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertEquals(AppTestSupport.text(R.string.net_els27), ShadowToast.getTextOfLatestToast());
                activity.onBackPressed();
            }
            // The non-short-circuit | evaluates both contains calls, and either request being
            // present fails the assert.
            assertFalse(standIn.requests.contains("737 11 01") | standIn.requests.contains("7D0 11 01"));

            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_firmware));
            // Idling the main looper completes the fragment change, so buttonFirmwareRun exists
            // before it is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.buttonFirmwareRun).performClick();
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(AppTestSupport.text(R.string.Dostupno_v_polnoi_platno), AppTestSupport.dialogMessage());
            // The second positive tap confirms the full-version message, which starts the market
            // intent checked below.
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            Intent market = shadowOf(activity).getNextStartedActivity();
            assertEquals("market", market.getData().getScheme());
        } finally {
            standIn.close();
        }
    }

    /** Opens the tool of the given row of the tools list and taps one of its buttons. */
    private static void tool(MainActivity activity, int row, int button) {
        // The looper is idled before the row click, after it and after the button tap, so each
        // fragment transaction and click handler completes before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        ListView tools = activity.findViewById(R.id.listViewMenuCC);
        shadowOf(tools).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
