/*
 * Finds the serial rate at which an ELM adapter on USB answers. For each entry of
 * R.array.baud_rate it reopens the first USB serial port at that rate, loads the BaudRate command
 * set into MainActivity.commandBuffer, and runs ElmCommandSender to completion before trying the
 * next rate. Incoming chunks go through an overridden BluetoothReaderThread, used only for its
 * reply assembly, so each '>'-terminated reply reaches ResponseReader whole. Progress goes to
 * MainActivity.uiHandler as UiStepRunnable codes, and state is shared through static fields of
 * AppState and BaudRateElm.
 */
package ru.tornevex.ffconfig3lite;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.List;

/**
 * ELM variant of BaudRateScanner: tries every rate from R.array.baud_rate on BaudRateElm.port
 * and sends the BaudRate command set; ResponseReader ends the scan at the rate that answers.
 */
class ElmBaudRateScanner extends Thread {

    public static String[] baudRates;

    public static int baudIndex;

    int progress;

    // Replies collected up to '>' as BluetoothReaderThread does, handed to ResponseReader.
    private final BluetoothReaderThread replies = new BluetoothReaderThread(null) {
        @Override
        void handle(String reply) {
            // Overriding handle() skips the ResponseParser dispatch and the '?' count, so the null
            // handler is never used.
            new ResponseReader(reply).start();
        }
    };

    /**
     * Stops the old reader before closing its port. With no driver, a null connection or an open
     * failure, BaudRateElm.port is left null.
     */
    public void connectPort(int baudRate) {
        if (BaudRateElm.port != null) {
            if (BaudRateElm.elmConnection != null) BaudRateElm.elmConnection.stop();
            try {
                BaudRateElm.port.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            BaudRateElm.port = null;
        }
        UsbManager manager = (UsbManager) MainActivity.appContext.getSystemService(Context.USB_SERVICE);
        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
        if (availableDrivers.isEmpty()) {
            return;
        }
        UsbSerialDriver driver = availableDrivers.get(0);
        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
        if (connection == null) {
            return;
        }
        BaudRateElm.port = driver.getPorts().get(0);
        try {
            BaudRateElm.port.open(connection);
        } catch (IOException e) {
            e.printStackTrace();
            BaudRateElm.port = null;
            return;
        }
        try {
            // 8 data bits, 1 stop bit, parity 0 (none); a failure here is only printed and the
            // port stays open.
            BaudRateElm.port.setParameters(baudRate, 8, 1, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BaudRateElm.elmConnection = new SerialInputOutputManager(BaudRateElm.port, new SerialInputOutputManager.Listener() {
            @Override
            public void onNewData(byte[] data) {
                // Chunks arrive in order on the reader thread, and onData joins them, so a reply
                // split as "OK\r" then "\r>" is delivered once.
                replies.onData(new String(data));
            }

            @Override
            public void onRunError(Exception e) {
                System.out.println("Error Listener");
            }
        });
        // Each open creates a new manager and thread; stopping the manager at the next open ends
        // that thread.
        new Thread(BaudRateElm.elmConnection).start();
    }

    @Override
    public void run() {
        AppState.selectedBaudIndex = 0;
        AppState.firmwareVersion = "";
        AppState.elmDetected = false;

        baudRates = MainActivity.resources.getStringArray(R.array.baud_rate);

        // As in BaudRateScanner: the USB session's reader is stopped before the scan.
        if (AppState.usbPortDriver != null) {
            AppState.usbPortDriver.stop();
            AppState.readingEnabled = false;
            AppState.pollingEnabled = false;
            progress = 25;
            MainActivity.uiHandler.post(new UiStepRunnable(progress));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        progress = 29;
        MainActivity.uiHandler.post(new UiStepRunnable(progress));

        for (baudIndex = 0; baudIndex < baudRates.length; baudIndex++) {
            AppState.statusText = baudRates[baudIndex];
            AppState.selectedBaudIndex = baudIndex;
            progress = 31;
            MainActivity.uiHandler.post(new UiStepRunnable(progress));
            progress = 32;
            MainActivity.uiHandler.post(new UiStepRunnable(progress));

            // A non-numeric entry throws here and ends run before step 30 is posted.
            AppState.baudRate = Integer.parseInt(baudRates[baudIndex]);
            connectPort(AppState.baudRate);

            AppState.commandSetName = "BaudRate";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
            ElmCommandSender elmCommandSender = new ElmCommandSender();
            elmCommandSender.start();
            try {
                // Joining keeps rates sequential: the port is not reopened until this rate's
                // commands have finished.
                elmCommandSender.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        progress = 30;
        MainActivity.uiHandler.post(new UiStepRunnable(progress));
    }
}
