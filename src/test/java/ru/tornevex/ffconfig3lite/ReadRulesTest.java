/*
 * Runs the info read against a trimmed copy of AdapterStandIn's data file, written to a temp file
 * that the finally block deletes. Before connecting, the read only shows the net_els27 toast and
 * opens no dialog. After connecting, the read of all modules still fills row 11: row 0 shows
 * noReadError, and row 1 keeps the PCM fields that answered. A read from the useful screen then
 * ends with the block_neopredelrn message.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import stubs.AdapterStandIn;

/**
 * A read without a connection, a read past a module that is gone and one that refuses a DID, and
 * a read of a module the car lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadRulesTest {

    @Test
    public void readWithoutConnectionOnlyTellsAndAReadGoesPastSilentAndRefusingModules() throws Exception {
        // The (?s) flag lets .*? and .* cross line ends: the first removal runs from "module 7E1 "
        // to the first blank line after it, and the last cuts everything from "module 720 " to the
        // end.
        String memory = new String(Files.readAllBytes(Paths.get(AdapterStandIn.DEFAULT_DATA)), StandardCharsets.UTF_8)
                .replaceAll("(?s)module 7E1 .*?\n\n", "") // TCM gone: NO DATA to all its requests
                .replace("text F188 24 PCM-SW-7E0-0002\n", "") // PCM answers 7F 22 31 to F188
                .replaceAll("(?s)module 720 .*", ""); // no cluster: its identification gets NO DATA
        Path data = Files.createTempFile("modules", ".txt");
        Files.write(data, memory.getBytes(StandardCharsets.UTF_8));
        // The edited temp file is passed to this constructor in place of DEFAULT_DATA.
        AdapterStandIn standIn = new AdapterStandIn(0, "STN1110 v4.2.0", data.toString());
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_info));
            AppTestSupport.waitFor("info screen", () -> InfoFragment.adapter != null);
            AppTestSupport.clickOption(activity, R.id.readInfo);
            assertEquals(AppTestSupport.text(R.string.net_els27), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());

            AppTestSupport.connectWifi(activity);
            AppTestSupport.clickOption(activity, R.id.readInfo);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The wait ends once the wait dialog is gone and the twelfth row has text.
            AppTestSupport.waitFor("info read", () -> !MainActivity.waitDialog.isShowing() && !row(11).isEmpty());
            assertEquals(AppTestSupport.text(R.string.noReadError), row(0));
            assertTrue(row(1), row(1).startsWith("HW: PCM-HW-7E0-0001"));
            // The SW field is missing because its F188 entry was removed, while the PN field,
            // still in the data, is shown.
            assertFalse(row(1), row(1).contains("SW: "));
            assertTrue(row(1), row(1).contains("PN: PCM-PN-7E0-0003"));

            // A useful-screen read of the missing cluster ends in "not defined", not in a hang.
            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_useful));
            AppTestSupport.waitFor("useful screen", () -> UsefulFragment.snowFlakeSwitch != null);
            activity.findViewById(R.id.buttonReadSnowFlake).performClick();
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // Waiting for the IpcReadSequence threads to end makes sure the message checked is the
            // read's final one.
            AppTestSupport.waitForThreadsOf(IpcReadSequence.class);
            assertEquals(AppTestSupport.text(R.string.block_neopredelrn), AppTestSupport.dialogMessage());
        } finally {
            standIn.close();
            // The temp file is deleted only after standIn is closed.
            Files.delete(data);
        }
    }

    private static String row(int i) {
        return (String) ((Map<?, ?>) InfoFragment.listView.getItemAtPosition(i)).get("description");
    }
}
