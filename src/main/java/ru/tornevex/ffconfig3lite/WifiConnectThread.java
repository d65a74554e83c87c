package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects to the adapter over TCP at MainActivity.defaultIp:defaultPort (the Settings values),
 * then runs like ConnectThread: reader, adapter check, poller, status codes. Also the reconnect
 * that ConnectionState.closeConnections starts.
 */
public class WifiConnectThread extends Thread {

    Handler handler;
    int resultCode;

    public WifiConnectThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            AppState.socket = new Socket();
            AppState.socket.connect(new InetSocketAddress(MainActivity.defaultIp, MainActivity.defaultPort), 5000);
            AppState.outputStream = AppState.socket.getOutputStream();
            AppState.inputStream = AppState.socket.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            // No session: closeConnections must not take this socket for one to reconnect.
            AppState.socket = null;
            resultCode = 1;
            handler.post(new UiStepRunnable(resultCode));
            return;
        }
        AppState.isConnected = true;
        AppState.socketSessionOpen = true;
        new BluetoothReaderThread(handler).start();
        SystemClock.sleep(100);
        checkAdapter(handler);
    }

    /**
     * The check after a connect, as in ConnectThread: AdapterCheckThread; a working adapter gets
     * the ELM warning (5) unless it is an STN, PollerThread and status 0; otherwise the link is
     * closed and status 1.
     * UsbConnectThread uses it too.
     */
    static void checkAdapter(Handler handler) {
        Thread checkThread = new AdapterCheckThread();
        checkThread.start();
        try {
            checkThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (AppState.okReceived & AppState.isConnected) {
            if (!AppState.stnAdapter) {
                AppState.statusText = MainActivity.resources.getString(R.string.elm);
                handler.post(new UiStepRunnable(5));
            }
            new PollerThread(handler).start();
            handler.post(new UiStepRunnable(0));
        } else {
            AdapterCheckThread.disconnect();
            handler.post(new UiStepRunnable(1));
        }
    }
}
