/*
 * Checks whether the adapter on a freshly opened link answers correctly, then tears the link down
 * if it does not. run clears okReceived and stnAdapter, loads the CheckAdapter list into
 * MainActivity.commandBuffer and waits for a CommandSender to send it. Reply handling such as
 * ResponseParser sets okReceived and stnAdapter. run then posts UI state 8, and when badElmCount
 * exceeds 5 it also calls disconnect and posts state 5. The static disconnect closes whichever
 * Bluetooth, network-socket and USB links are present; ConnectThread also calls it after a failed
 * check.
 */
package ru.tornevex.ffconfig3lite;

import android.os.SystemClock;

import java.io.IOException;

/**
 * Sends the "CheckAdapter" command list once, then reports to the UI. ConnectThread joins this
 * thread before it reads okReceived and isConnected.
 */
public class AdapterCheckThread extends Thread {

    /**
     * UI step code handed to UiStepRunnable: 8 once the commands are sent, 5 when the adapter is
     * rejected.
     */
    int progressState;

    @Override
    public void run() {
        // The answers of this check alone decide: nothing is carried over from an earlier link.
        AppState.okReceived = false;
        AppState.stnAdapter = false;
        AppState.commandSetName = "CheckAdapter";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
        // checking is raised before sending and cleared only at the very end of run, so it spans
        // the command run and both pauses.
        AppState.checking = true;
        Thread sendThread = new CommandSender(MainActivity.uiHandler);
        sendThread.start();
        try {
            // Blocks until the sender thread ends, so the verdict below is read after the whole
            // list has gone out; an interrupt only prints a trace.
            sendThread.join();
        } catch(InterruptedException e) {
            e.printStackTrace();
        }

        SystemClock.sleep(100);
        progressState = 8;
        MainActivity.uiHandler.post(new UiStepRunnable(progressState));

        // Six or more bad replies drop the link and post state 5 after state 8. Any later
        // okReceived check also sees isConnected == false.
        if(AppState.badElmCount > 5) {
            disconnect();
            AppState.statusText = MainActivity.resources.getString(R.string.BadElm327);
            progressState = 5;
            MainActivity.uiHandler.post(new UiStepRunnable(progressState));
        }

        // ConnectThread's join returns only after this pause, so it reads okReceived and
        // isConnected at least 500 ms after the state 8 post.
        SystemClock.sleep(500);
        AppState.checking = false;
    }

    /**
     * Never throws: every close is wrapped, and each of the three link kinds is tested on its own,
     * so one call may close more than one.
     */
    public static void disconnect() {
        if(AppState.btSocket != null) {
            try {
                // The flags go false and 100 ms pass before any stream is closed.
                AppState.isConnected = false;
                AppState.listening = false;

                try { Thread.sleep(100); } catch(InterruptedException e) { e.printStackTrace(); }

                if(AppState.outputStream != null | AppState.inputStream != null) {
                    // Input is closed before output. One catch covers this whole Bluetooth block,
                    // so an IOException here skips the socket close and the adapter re-enable.
                    if(AppState.inputStream != null) AppState.inputStream.close();
                    if(AppState.outputStream != null) AppState.outputStream.close();
                }

                try { Thread.sleep(100); } catch(InterruptedException e) { e.printStackTrace(); }

                AppState.btSocket.close();

                try { Thread.sleep(100); } catch(InterruptedException e) { e.printStackTrace(); }

                // Turns Bluetooth back on if it is off, for example after ConnectThread's retry
                // branch disabled it.
                if(!MainActivity.bluetoothAdapter.isEnabled()) {
                    MainActivity.bluetoothAdapter.enable();
                }

                try { Thread.sleep(500); } catch(InterruptedException e) { e.printStackTrace(); }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

        // The flags are cleared only when a stream exists, but the socket is closed after the 500
        // ms pause either way.
        if (AppState.socket != null) {
            if(AppState.outputStream != null | AppState.inputStream != null) {
                AppState.isConnected = false;
                AppState.socketSessionOpen = false;
                try {
                    if(AppState.inputStream != null) AppState.inputStream.close();
                    if(AppState.outputStream != null) AppState.outputStream.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(500);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            try {
                AppState.socket.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
        }

        // Each USB step has its own try, so a failing driver stop does not keep the connection or
        // BaudRate.port from closing.
        if (AppState.usbPortDriver != null) {
            AppState.usbSessionOpen = false;
            AppState.isConnected = false;
            AppState.usbReady = false;

            if(AppState.usbPortDriver != null) {
                try {
                    AppState.usbPortDriver.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(AppState.usbConnection != null) {
                try {
                    AppState.usbConnection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(BaudRate.port != null) {
                try {
                    BaudRate.port.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
