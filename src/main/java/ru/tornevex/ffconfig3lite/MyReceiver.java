/*
 * Reacts to USB attach and detach broadcasts. On a detach that carries a device extra, it clears
 * four `AppState` connection flags and posts status 1 to `MainActivity.uiHandler`. It then stops
 * the port driver, closes the USB connection and closes `BaudRate.port`, each in its own try, so
 * one failure does not skip the rest. On attach it sets `usbAttached` and starts
 * `UsbConnectThread` with `MainActivity`'s context, device list and handler.
 */
package ru.tornevex.ffconfig3lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.IOException;

public class MyReceiver extends BroadcastReceiver {
    int state;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice != null) {
                System.out.println("Потерян ELM327_USB ");
                AppState.isConnected = false;
                AppState.usbReady = false;
                AppState.usbSessionOpen = false;
                AppState.usbAttached = false;
                // Status 1 is the same code `BaudRate` posts when a read is tried with no USB
                // attached.
                state = 1;
                MainActivity.uiHandler.post(new UiStepRunnable(state));

                if (AppState.usbPortDriver != null) {
                    try {
                        AppState.usbPortDriver.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (AppState.usbConnection != null) {
                    try {
                        AppState.usbConnection.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (BaudRate.port != null) {
                    try {
                        BaudRate.port.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The two actions are distinct strings, so at most one branch runs for a given broadcast.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            AppState.usbAttached = true;
            new UsbConnectThread(MainActivity.appContext, MainActivity.usbDevices, MainActivity.uiHandler).start();
        }
    }
}
