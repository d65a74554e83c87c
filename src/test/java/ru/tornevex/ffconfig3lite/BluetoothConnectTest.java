package ru.tornevex.ffconfig3lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;

import stubs.AdapterStandIn;

@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectTest {

    @Test
    public void bondedAdapterChosenFromTheListConnectsAndIsReportedAsStn() throws Exception {
        AdapterStandIn standIn = new AdapterStandIn(0, true);
        standIn.start();
        try (Socket link = new Socket("127.0.0.1", standIn.getPort())) {
            MainActivity activity = AppTestSupport.launch(null).get();
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
            shadowOf(device).setName("OBDII");
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

            activity.findViewById(R.id.fab_bt).performClick();
            AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("OBDII\n00:11:22:33:44:55", devices.getListView().getItemAtPosition(0));
            shadowOf(devices.getListView()).performItemClick(0);

            AppTestSupport.waitFor("RFCOMM socket", () -> AppState.btSocket != null);
            ShadowBluetoothSocket rfcomm = shadowOf(AppState.btSocket);
            pump(rfcomm.getOutputStreamSink(), link.getOutputStream());
            pump(link.getInputStream(), rfcomm.getInputStreamFeeder());
            AppTestSupport.waitForConnected();
            assertTrue(AppState.stnAdapter);
        } finally {
            standIn.close();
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
                    int count = Math.min(in.available(), bytes.length);
                    if (count == 0) {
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
        copier.setDaemon(true);
        copier.start();
    }
}
