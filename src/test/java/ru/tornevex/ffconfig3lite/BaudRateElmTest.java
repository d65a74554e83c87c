/*
 * Drives the ELM327 baud-rate screen against an AdapterStandIn, with UsbLink shadowed so the test
 * can inspect the commands the screen sends and the line rate it sets. The test reads the current
 * rate and then writes another one, confirming the dialog at each step.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbLink.class)
public class BaudRateElmTest {

    @Test
    public void elmScreenReadsTheRateAndSetsANewOne() throws Exception {
        // The false second argument goes with the ELM327 v1.5 firmware reply that the read is
        // expected to show.
        AdapterStandIn standIn = new AdapterStandIn(0, false);
        standIn.start();
        try {
            UsbLink.launchConnected(standIn, 38400);
            Robolectric.buildActivity(BaudRateElm.class).setup();

            BaudRateElm.readButton.performClick();
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            AppTestSupport.waitFor("rate read", () -> BaudRateElm.firmwareText.getText().toString()
                    .equals(AppTestSupport.text(R.string.Firmware) + " ELM327 v1.5"));
            assertEquals("38400", BaudRateElm.baudRateSpinner.getSelectedItem());

            BaudRateElm.baudRateSpinner.setSelection(1);
            BaudRateElm.writeButton.performClick();
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // Spinner index 1 is 57600. The set counts as done only once the link runs at that
            // rate and the screen's dialog has closed.
            AppTestSupport.waitFor("rate set", () -> UsbLink.lineRate == 57600 && !BaudRateElm.dialog.isShowing());
            assertTrue(UsbLink.sent.toString().contains("AT PP 0C SV 45\rAT PP 0C ON\rATZ\r"));
        } finally {
            standIn.close();
        }
    }
}
