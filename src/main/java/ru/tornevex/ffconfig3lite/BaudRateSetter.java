package ru.tornevex.ffconfig3lite;

import android.os.SystemClock;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;

/**
 * STN variant of ElmBaudRateThread: sets the baud rate chosen in the spinner with STSBR, resets
 * the adapter, reopens the port at that rate and sends STI.
 */
class BaudRateSetter extends Thread {
    private int stage;
    private String baudRate;

    @Override
    public void run() {
        baudRate = BaudRate.baudRateSpinner.getSelectedItem().toString();
        stage = 20;
        MainActivity.uiHandler.post(new UiStepRunnable(stage));
        AppState.statusText = baudRate;
        stage = 22;
        MainActivity.uiHandler.post(new UiStepRunnable(stage));

        if (!write("STSBR " + baudRate + "\r")) { // the adapter keeps its rate: nothing to reopen
            stage = 24;
            MainActivity.uiHandler.post(new UiStepRunnable(stage));
            return;
        }
        SystemClock.sleep(200);
        write("ATZ\r");
        SystemClock.sleep(200);

        AppState.baudRate = Integer.parseInt(baudRate);
        new BaudRateScanner().openPort(AppState.baudRate);
        SystemClock.sleep(200);

        write("STI\r");
        // Leaves 1 s for the STI reply before the dialog closes.
        SystemClock.sleep(1000);

        stage = 24;
        MainActivity.uiHandler.post(new UiStepRunnable(stage));
    }

    /** False when the command could not be written: no open port (the reopen found none) or an I/O error. */
    private boolean write(String command) {
        if (AppState.debug) System.out.println("=>" + command);
        UsbSerialPort port = BaudRate.port;
        if (port == null) return false;
        try {
            port.write(command.getBytes(), 2000);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
