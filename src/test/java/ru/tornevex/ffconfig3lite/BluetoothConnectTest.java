/*
 * Tests Bluetooth connection with Robolectric's Bluetooth shadows. A bonded device is exposed
 * through the shadowed adapter, and pump threads bridge its RFCOMM socket streams to a TCP socket
 * on the AdapterStandIn. The first test also covers AdapterCheckThread.disconnect and the report
 * shown when the check gets no answer. The second test checks that the device list opens while
 * switching Bluetooth on is refused.
 */
package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.UUID;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectTest {

    @Test
    public void aSilentAdapterIsReportedAndLetGoThenABondedOneConnectsAsStn() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        // The try-with-resources closes this link when the test ends, which makes the pump
        // threads' stream calls fail and stop.
        try (Socket link = new Socket("127.0.0.1", standIn.getPort())) {
            MainActivity activity = AppTestSupport.launch(null).get();
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
            shadowOf(device).setName("OBDII");
            // Only this one device is bonded, so it is position 0 of the device dialog.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

            // A teardown of links of which only one stream is set still closes them.
            BluetoothSocket oneStream = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
            oneStream.connect();
            AppState.btSocket = oneStream;
            // A never-connected Socket must still report closed once disconnect has run.
            Socket tcp = AppState.socket = new Socket();
            AppState.outputStream = new ByteArrayOutputStream();
            AppState.inputStream = null;
            AdapterCheckThread.disconnect();
            assertFalse(oneStream.isConnected());
            assertTrue(tcp.isClosed());
            AppState.socket = null;

            // Nothing answers the check: the adapter is named and its socket closed.
            activity.findViewById(R.id.fab_bt).performClick();
            // The first pick happens before any pump is set up for the new socket, so the adapter
            // check gets no reply.
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            // The threads are waited for before the dialog and socket state are asserted.
            AppTestSupport.waitForThreadsOf(ConnectThread.class);
            assertEquals(AppTestSupport.text(R.string.Scorost_els27_BT), AppTestSupport.dialogMessage());
            assertFalse(AppState.btSocket.isConnected());

            activity.findViewById(R.id.fab_bt).performClick();
            AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("OBDII\n00:11:22:33:44:55", devices.getListView().getItemAtPosition(0));
            shadowOf(devices.getListView()).performItemClick(0);

            // The RFCOMM socket exists only after the app creates it, so its shadow streams can be
            // bridged only then.
            AppTestSupport.waitFor("RFCOMM socket", () -> AppState.btSocket != null);
            ShadowBluetoothSocket rfcomm = shadowOf(AppState.btSocket);
            // The app's writes to the socket reach the AdapterStandIn, and the AdapterStandIn's
            // replies become the socket's input.
            pump(rfcomm.getOutputStreamSink(), link.getOutputStream());
            pump(link.getInputStream(), rfcomm.getInputStreamFeeder());
            AppTestSupport.waitForConnected();
            // With true as the second argument, the replies lead the app to flag the adapter as
            // STN.
            assertTrue(AppState.stnAdapter);
        } finally {
            standIn.close();
        }
    }

    /** Bluetooth off, and switching it on refused: the device list still opens, after a short wait. */
    @Test(timeout = 30000)
    @Config(shadows = RefusingBluetoothAdapter.class)
    public void withBluetoothOffAndSwitchingOnRefusedTheListStillOpens() {
        MainActivity activity = AppTestSupport.launch(null).get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The click must return within ten seconds, so any wait for Bluetooth is bounded. The
        // 30-second timeout stops a hang.
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.fab_bt).performClick();
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // enable() returned false, so Bluetooth is still off while the list shows.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /** A Bluetooth adapter that refuses to be switched on. */
    @Implements(BluetoothAdapter.class)
    public static class RefusingBluetoothAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            return false;
        }
    }

    /**
     * Copies bytes from in to out as they come, until the link to the stand-in closes. Polled: a
     * pipe's reader otherwise wakes only once a second when the writer doesn't flush.
     */
    private static void pump(InputStream in, OutputStream out) {
        Thread copier = new Thread(() -> {
            byte[] bytes = new byte[1024];
            try {
                while (true) {
                    // available() does not block, so each pass reads only what is already there,
                    // at most 1024 bytes.
                    int count = Math.min(in.available(), bytes.length);
                    if (count == 0) {
                        // A 5 ms pause between empty polls keeps the copy prompt without busy
                        // spinning.
                        Thread.sleep(5);
                        continue;
                    }
                    out.write(bytes, 0, in.read(bytes, 0, count));
                    out.flush();
                }
            } catch (IOException | InterruptedException e) {
                // the link closed: the test is over
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if the copy never ends.
        copier.setDaemon(true);
        copier.start();
    }
}
