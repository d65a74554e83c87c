package ru.tornevex.ffconfig3lite;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.SystemClock;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Opens the USB serial adapter, takes the first rate of R.array.baud_rate at which ATI is
 * answered, then checks the adapter as the Wi-Fi connect does. The port stays in BaudRate.port,
 * the I/O manager in usbPortDriver. Without a USB adapter it ends at once (it runs at every start).
 */
public class UsbConnectThread extends Thread {

    public static int baudIndex;
    public static String[] baudRates;
    Context context;
    Handler handler;
    int status;

    public UsbConnectThread(Context context, HashMap<String, UsbDevice> devices, Handler handler) {
        // The device map is not needed: the prober lists the attached adapters itself.
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
        if (drivers.isEmpty()) {
            return;
        }
        UsbDeviceConnection connection = manager.openDevice(drivers.get(0).getDevice());
        if (connection == null) {
            return;
        }
        AppState.usbAttached = true;
        if (AppState.usbPortDriver != null) {
            AppState.usbPortDriver.stop();
        }
        if (BaudRate.port != null) {
            try {
                BaudRate.port.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppState.usbConnection = connection;
        BaudRate.port = drivers.get(0).getPorts().get(0);
        try {
            BaudRate.port.open(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        BluetoothReaderThread reader = new BluetoothReaderThread(handler);
        AppState.usbPortDriver = new SerialInputOutputManager(BaudRate.port, new SerialInputOutputManager.Listener() {
            @Override
            public void onNewData(byte[] data) {
                reader.onData(new String(data));
            }

            @Override
            public void onRunError(Exception e) {
                System.out.println("Error Listener");
            }
        });
        Executors.newSingleThreadExecutor().submit(AppState.usbPortDriver);

        baudRates = context.getResources().getStringArray(R.array.baud_rate);
        status = 7;
        handler.post(new UiStepRunnable(status));
        for (baudIndex = 0; baudIndex < baudRates.length; baudIndex++) {
            AppState.statusText = baudRates[baudIndex];
            status = 15;
            handler.post(new UiStepRunnable(status));
            status = 26;
            handler.post(new UiStepRunnable(status));
            AppState.readerBusy = true;
            try {
                BaudRate.port.setParameters(Integer.parseInt(baudRates[baudIndex]), 8, 1, 0);
                BaudRate.port.write("ATI\r".getBytes(), 2000);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // ResponseParser clears readerBusy once a reply has come at this rate.
            try {
                for (int i = 0; AppState.readerBusy & i < 1000; i++) Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!AppState.readerBusy) break;
        }
        status = 14;
        handler.post(new UiStepRunnable(status));
        if (baudIndex == baudRates.length) { // no rate answered
            AppState.usbPortDriver.stop();
            try {
                BaudRate.port.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            status = 8;
            handler.post(new UiStepRunnable(status));
            status = 1;
            handler.post(new UiStepRunnable(status));
            return;
        }
        // Without an output stream CommandSender writes to BaudRate.port.
        AppState.outputStream = null;
        AppState.inputStream = null;
        AppState.isConnected = true;
        AppState.usbSessionOpen = true;
        // The check reads its list from the database, which DatabaseLoadThread opens at the start.
        while (MainActivity.database == null) SystemClock.sleep(10);
        WifiConnectThread.checkAdapter(handler);
    }
}
