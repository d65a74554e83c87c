/*
 * Launches with no adapter and lets the start's UsbConnectThread finish. It then attaches
 * UsbLink's device at 38400 and clicks the USB button; the connect must settle on the 38400 entry
 * of baudRates and detect an STN adapter.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbLink.class)
public class UsbConnectTest {

    @Test
    public void usbButtonScansTheRatesUntilTheAdapterAnswers() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try {
            MainActivity activity = AppTestSupport.launch(null).get();
            // Waiting first means the device attached next is taken by the button's connect and
            // not by the connect made at start.
            AppTestSupport.waitForThreadsOf(UsbConnectThread.class);
            UsbLink.attach(standIn, 38400);

            activity.findViewById(R.id.fab_usb).performClick();
            AppTestSupport.waitForConnected();
            assertEquals("38400", UsbConnectThread.baudRates[UsbConnectThread.baudIndex]);
            assertTrue(AppState.stnAdapter);
        } finally {
            standIn.close();
        }
    }
}
