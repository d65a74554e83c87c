// A small stand-in for usb-serial-for-android's I/O manager, which no registry here serves.
// Written from this app's calls: submitted to an Executor, it reads the port and hands each chunk
// to its listener until stop() is called or a read fails.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    // Short read timeout, so a stop() is seen within this time, well before the 100 ms the callers wait
    // after it (a read still running then would take the next reply from the port).
    private static final int READ_TIMEOUT_MILLIS = 20;

    private final UsbSerialPort port;
    private final Listener listener;
    private volatile boolean stopped;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (!stopped) {
                int count = port.read(buffer, READ_TIMEOUT_MILLIS);
                if (count > 0 && !stopped) {
                    listener.onNewData(Arrays.copyOf(buffer, count));
                }
            }
        } catch (Exception e) {
            // After stop() the callers close the port, so a failed read then is the expected end.
            if (!stopped) {
                listener.onRunError(e);
            }
        }
    }

    public void stop() {
        stopped = true;
    }
}
