package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectTest {

    @Test
    public void elmAdapterConnectsAndIsReportedAsElm() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, false);
        standIn.start();
        try {
            AppTestSupport.connectWifi(AppTestSupport.launch(standIn).get());
            assertFalse(AppState.stnAdapter);
            assertEquals(AppTestSupport.text(R.string.elm), AppTestSupport.dialogMessage());
        } finally {
            // Closing in finally frees the listening socket even when an assertion above fails.
            standIn.close();
        }
    }
}
