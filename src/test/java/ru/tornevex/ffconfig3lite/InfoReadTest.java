/*
 * Exercises the info screen's read against AdapterStandIn and the parsing of one CAN reply. The
 * first test connects over Wi-Fi, reads all modules and compares each of the twelve rows of
 * InfoFragment's list with the HW strings in AdapterStandIn's data file, a fixed VIN and a
 * mileage. The second test builds two CanResponseThread objects before running the first, to show
 * that each one parses the reply it was given.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class InfoReadTest {

    @Test
    public void stnAdapterReadsTheInfoOfAllTwelveModules() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            AppTestSupport.connectWifi(activity);
            assertTrue(AppState.stnAdapter);
            assertNull(AppTestSupport.dialogMessage());

            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_info));
            AppTestSupport.waitFor("info screen", () -> InfoFragment.adapter != null);
            AppTestSupport.clickOption(activity, R.id.readInfo);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The circle follows the module being read (the connect left it at 100).
            AppTestSupport.waitFor("circle moving", () -> MainActivity.circleProgressBar.getProgress() > 0
                    && MainActivity.circleProgressBar.getProgress() < 100);
            // Row 11 is the last of the twelve rows, and its " km" ending shows that the last
            // module's mileage has been parsed.
            AppTestSupport.waitFor("info read", () -> !MainActivity.waitDialog.isShowing() && row(11).endsWith(" km"));

            // Rows in module order, as the modules stand in the stand-in's memory file.
            List<String> hw = Files.readAllLines(Paths.get(AdapterStandIn.DEFAULT_DATA)).stream()
                    .filter(l -> l.startsWith("text F111 24 ")).map(l -> l.substring(13))
                    .collect(Collectors.toList());
            // Lines of the form "text F111 24 <value>" hold each module's HW string, and
            // substring(13) drops that 13-character prefix; exactly twelve must be found for the
            // loop's indexes to line up with the rows.
            assertEquals(12, hw.size());
            for (int i = 0; i < 12; i++) {
                assertTrue(row(i), row(i).startsWith("HW: " + hw.get(i)));
                assertTrue(row(i), row(i).contains("\nVIN: TESTVIN0123456789"));
                assertTrue(row(i), row(i).endsWith("\n" + AppTestSupport.text(R.string.probeg) + ": 123456 km"));
            }
        } finally {
            standIn.close();
        }
    }

    @Test
    public void aReplyIsParsedByItsOwnThreadWhenTheNextHasComeBeforeItRuns() {
        AppTestSupport.launch(null);
        AppState.infoText = "";
        // Bytes 01 E2 40 give 0x01E240 = 65536 + 57856 + 64 = 123456, the mileage asserted below.
        Thread mileage = new CanResponseThread("7D8 06 62 DD 01 01 E2 40 00", MainActivity.uiHandler);
        // This thread is constructed but never run, and it is built after the first; its negative
        // reply must not change what the first thread parses.
        new CanResponseThread("7D8 03 7F 22 31 00 00 00 00", MainActivity.uiHandler);
        // Calling run() directly parses on the test thread, so infoText is set before the assert.
        mileage.run();
        assertEquals(AppTestSupport.text(R.string.probeg) + ": 123456 km", AppState.infoText);
    }

    private static String row(int i) {
        return (String) ((Map<?, ?>) InfoFragment.listView.getItemAtPosition(i)).get("description");
    }
}
