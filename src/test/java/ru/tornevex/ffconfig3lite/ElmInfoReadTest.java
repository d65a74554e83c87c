/*
 * Reads module information through an AdapterStandIn that answers as a plain ELM327. The test
 * confirms the read and answers each switch-bus question as it appears. It then checks the order
 * of those questions and the hardware rows of three modules.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.AdapterStandIn;

/** A plain ELM327 reads the high- and medium-speed buses apart, asking the user to switch. */
@RunWith(RobolectricTestRunner.class)
public class ElmInfoReadTest {

    @Test
    public void elmAdapterReadsBothBusesAfterTheSwitchQuestions() throws Exception {
        // The false second argument gives the plain ELM327 replies that lead to the switch
        // questions.
        AdapterStandIn standIn = new AdapterStandIn(0, false);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(standIn).get();
            AppTestSupport.connectWifi(activity);
            activity.onNavigationItemSelected(AppTestSupport.menuItem(activity, R.id.nav_info));
            AppTestSupport.waitFor("info screen", () -> InfoFragment.adapter != null);
            AppTestSupport.clickOption(activity, R.id.readInfo);
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);

            List<String> asked = new ArrayList<>();
            String hs = AppTestSupport.text(R.string.perekluchite_na_hs);
            String ms = AppTestSupport.text(R.string.perekluchite_na_ms);
            // Each poll also acts as the user: a switch question it sees is recorded and
            // confirmed. The wait ends when the wait dialog is gone and row 11 ends in km.
            AppTestSupport.waitFor("info read", () -> {
                String message = AppTestSupport.dialogMessage();
                if (hs.equals(message) || ms.equals(message)) {
                    asked.add(message);
                    AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
                }
                return !MainActivity.waitDialog.isShowing() && row(11).endsWith(" km");
            });

            // High-speed must be asked before medium-speed, and each exactly once.
            assertEquals(Arrays.asList(hs, ms), asked);
            // The row text is passed as the message so a failure shows what was read.
            assertTrue(row(0), row(0).startsWith("HW: TCM-HW-7E1-0001"));
            assertTrue(row(6), row(6).startsWith("HW: BCM-HW-726-0001"));
            assertTrue(row(7), row(7).startsWith("HW: FCDIM-HW-7A5-0001"));
        } finally {
            standIn.close();
        }
    }

    private static String row(int i) {
        return (String) ((Map<?, ?>) InfoFragment.listView.getItemAtPosition(i)).get("description");
    }
}
