/*
 * Turns the spinner position into an adapter speed code and a baud rate, then reports the rate to
 * the UI through steps 29 and 31. It writes three AT commands to BaudRateElm.port, 200 ms apart,
 * and reopens the port at the new rate through ElmBaudRateScanner. Finally it sends ATI, waits one
 * second and posts step 33.
 */
package ru.tornevex.ffconfig3lite;

import android.os.SystemClock;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;

class ElmBaudRateThread extends Thread {
    private int stage;
    private int selectedIndex;
    private String speedCode;
    private String baudRate;
    private String command;

    @Override
    public void run() {
        selectedIndex = BaudRateElm.baudRateSpinner.getSelectedItemPosition();
        // Each spinner position maps to a code and a rate. For example, position 2 gives "23" and
        // "115200", so the command becomes "AT PP 0C SV 23\r".
        if (selectedIndex == 0) {
            speedCode = "68";
            baudRate = "38400";
        }

        if (selectedIndex == 1) {
            speedCode = "45";
            baudRate = "57600";
        }

        if (selectedIndex == 2) {
            speedCode = "23";
            baudRate = "115200";
        }

        if (selectedIndex == 3) {
            speedCode = "11";
            baudRate = "230400";
        }

        if (selectedIndex == 4) {
            speedCode = "09";
            baudRate = "460800";
        }

        command="AT PP 0C SV "+speedCode+"\r";
        stage=29;
        MainActivity.uiHandler.post(new UiStepRunnable(stage));
        // Assigned before step 31 is posted, so that step's runnable can read the new rate from
        // statusText.
        AppState.statusText=baudRate;
        stage=31;
        MainActivity.uiHandler.post(new UiStepRunnable(stage));
        //изменяем скорость программного переключателя порта
        if (AppState.debug) System.out.println("=>"+command);
        // A failed write of the speed leaves the adapter at its rate: the dialog closes and the
        // port stays as it is. Later write failures are only printed.
        try {
            BaudRateElm.port.write(command.getBytes(), 2000);
        } catch (IOException e) {
            e.printStackTrace();
            stage=33;
            MainActivity.uiHandler.post(new UiStepRunnable(stage));
            // Returning here skips the reset and the reconnect, so AppState.baudRate keeps its old
            // value.
            return;
        }

        SystemClock.sleep(200);

        command="AT PP 0C ON\r";
        try {
            BaudRateElm.port.write(command.getBytes(), 2000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (AppState.debug) System.out.println("=>"+command);
        SystemClock.sleep(200);

        command="ATZ"+"\r";
        try {
            BaudRateElm.port.write(command.getBytes(), 2000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (AppState.debug) System.out.println("=>"+command);
        SystemClock.sleep(200);

        // Stored in AppState and passed to connectPort only after the reset command, so the port
        // is reopened at the rate the adapter was just told to use.
        AppState.baudRate=Integer.parseInt(baudRate);
        new ElmBaudRateScanner().connectPort(AppState.baudRate);
        SystemClock.sleep(200);

        command = "ATI" + "\r";
        if (AppState.debug) System.out.println("=>" + command);
        // Find the 'ELM'
        try {
            // The port is read into a local and null-checked here, after connectPort may have
            // replaced it.
            UsbSerialPort port = BaudRateElm.port;
            if (port != null) {
                port.write(command.getBytes(), 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The ATI reply is not read by this thread; the one-second pause leaves time for it to
        // arrive before step 33 is posted.
        SystemClock.sleep(1000);

        // Step 33 is posted both here and on the early return, so the UI gets it whether or not
        // the first write succeeded.
        stage=33;
        MainActivity.uiHandler.post(new UiStepRunnable(stage));

    }
}
