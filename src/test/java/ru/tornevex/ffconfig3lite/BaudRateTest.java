/*
 * Exercises the STN baud-rate screen. A confirmed read fills the serial number, firmware and
 * current rate from an AdapterStandIn that answers as an STN1110. A confirmed write of a new rate
 * is then checked on the shadowed UsbLink.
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
public class BaudRateTest {

    @Test
    public void stnScreenReadsTheRateAndSetsANewOne() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            UsbLink.launchConnected(standIn, 38400);
            Robolectric.buildActivity(BaudRate.class).setup();

            BaudRate.readButton.performClick();
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The wait ends once the serial number shows. The firmware and rate checks below
            // expect the same read to have filled them.
            AppTestSupport.waitFor("rate read", () -> BaudRate.snText.getText().toString()
                    .equals(AppTestSupport.text(R.string.Sn) + " 215000000001"));
            assertEquals(AppTestSupport.text(R.string.Firmware) + " STN1110 v4.2.0",
                    BaudRate.firmwareText.getText().toString());
            assertEquals("38400", BaudRate.baudRateSpinner.getSelectedItem());

            BaudRate.baudRateSpinner.setSelection(1);
            BaudRate.writeButton.performClick();
            AppTestSupport.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            AppTestSupport.waitFor("rate set", () -> UsbLink.lineRate == 57600 && !BaudRate.dialog.isShowing());
            // The STN command carries the rate in decimal, 57600 from spinner index 1, and is
            // followed by ATZ in the sent log.
            assertTrue(UsbLink.sent.toString().contains("STSBR 57600\rATZ\r"));
        } finally {
            standIn.close();
        }
    }
}
