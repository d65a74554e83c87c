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
 * Tries every rate from R.array.baud_rate in order. At each rate it reopens the USB port and runs
 * the BaudRate command set before moving on.
 */
class BaudRateScanner extends Thread {

    public static String[] baudRates;

    public static int baudIndex;

    String buffer="";
    String incoming;
    int progress;

    private final SerialInputOutputManager.Listener readListener = new SerialInputOutputManager.Listener() {

        @Override
        public void onNewData(byte[] data) {
            // Handled on the reader's thread, one chunk after another, in the order they came.
            handleData(data);
        }

        @Override
        public void onRunError(Exception e) {
            System.out.println("Error Listener");
        }
    };

    private void handleData(byte[] data) {

        incoming = new String(data);

        if (incoming.length() > 0) {

            buffer = buffer + incoming;

            try {


                // A reply is complete only when the accumulated text ends with '>'. Until then,
                // chunks keep appending. Every '>' is then removed, not only the last.
                if (buffer.substring(buffer.length() - 1, buffer.length()).equals(">")) {

                    buffer = buffer.replace(">", "");

                    buffer = buffer.trim();

                    AppState.responseReceived = true;

                    ReplyReader readerReply = new ReplyReader(buffer);

                    readerReply.start();

                    AppState.waitingForResponse = false;
                    // Cleared after handing the reply off, so the next reply starts from empty
                    // text.
                    buffer = "";
                    incoming = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void openPort(int baudRate) {

        //закрыть старый порт

        if (BaudRate.port != null) {

            // The old port's reader stops before its port closes.
            if (BaudRate.elmConnection != null) BaudRate.elmConnection.stop();
            try {
                BaudRate.port.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            BaudRate.port = null;
        }

        //получить доступ к usb

        UsbManager manager = (UsbManager) MainActivity.appContext.getSystemService(Context.USB_SERVICE);

        //получить список устройств

        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);

        // With no device, or when openDevice returns null, nothing is opened. The previous port is
        // already closed and cleared at this point.
        if (availableDrivers.isEmpty()) {
            return;
        }

        //открыть соединение

        UsbSerialDriver driver = availableDrivers.get(0);
        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
        if (connection == null) {
            return;
        }

        //идем дальше

        BaudRate.port = driver.getPorts().get(0);

        try {
            BaudRate.port.open(connection);
        } catch (IOException e) {
            e.printStackTrace();
            BaudRate.port = null;
            return;
        }

        try {
            // 8 data bits, 1 stop bit and parity 0, which is none in usb-serial-for-android. The
            // rate comes from the argument.
            BaudRate.port.setParameters(baudRate, 8, 1, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        BaudRate.elmConnection = new SerialInputOutputManager(BaudRate.port, readListener);
        // A new connection object and thread are created on every open; the thread ends with the
        // reader.
        new Thread(BaudRate.elmConnection).start();
    }

    @Override

    public void run() {

        AppState.selectedBaudIndex= 0;

        AppState.firmwareVersion="";
        AppState.serialNumber= "";
        AppState.elmDetected=false;
        AppState.sendComplete=false;

        //получить список скоростей

        baudRates = MainActivity.resources.getStringArray(R.array.baud_rate);

        // An existing usbPortDriver is shut off first, and reading and polling are disabled,
        // followed by a 100 ms pause before the scan.
        if (AppState.usbPortDriver != null) {
            AppState.usbPortDriver.stop();

            //запрет снова слушать порт

            AppState.readingEnabled = false;
            AppState.pollingEnabled = false;

            progress=25;
            MainActivity.uiHandler.post(new UiStepRunnable(progress));

            //ждем

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        progress=20;
        MainActivity.uiHandler.post(new UiStepRunnable(progress));


        // baudIndex is public and static so other code can read the current index. It is also
        // copied to AppState.selectedBaudIndex.
        for (baudIndex=0; baudIndex<baudRates.length; baudIndex++) {

            AppState.requestsAllowed=false;

            // Each array entry must be a decimal integer. parseInt below throws otherwise, which
            // ends the scan.
            AppState.statusText = baudRates[baudIndex];
            AppState.selectedBaudIndex=baudIndex;

            progress=22;
            MainActivity.uiHandler.post(new UiStepRunnable(progress));


            progress=23;
            MainActivity.uiHandler.post(new UiStepRunnable(progress));


            //open usb with current baud rate

            AppState.baudRate = Integer.parseInt(baudRates[baudIndex]);

            if (AppState.debug) {
                System.out.println("speed=" + AppState.baudRate);
                AppState.log("speed=" + AppState.baudRate);
            }

            openPort(AppState.baudRate);

            AppState.commandSetName="BaudRate";

            //get commands for baud rate detection

            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);

            //send commands

            BaudRateCommandSender baudRateCommandSender = new BaudRateCommandSender();

            baudRateCommandSender.start();

            try {
                // join keeps the rates strictly sequential: the next port open waits until the
                // sender for this rate has finished.
                baudRateCommandSender.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        progress=21;
        MainActivity.uiHandler.post(new UiStepRunnable(progress));

    }
}
