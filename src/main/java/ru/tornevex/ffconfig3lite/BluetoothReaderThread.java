package ru.tornevex.ffconfig3lite;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the shared input stream (Bluetooth or Wi-Fi) while the link is up and hands each reply,
 * collected up to the '>' prompt, whole to ResponseParser. UsbConnectThread and ElmBaudRateScanner
 * collect their serial data with the same onData.
 */
public class BluetoothReaderThread extends Thread {

    Handler handler;
    private String buffer = "";

    public BluetoothReaderThread(Handler handler) {
        this.handler = handler;
        // "?" replies of this connection, for AdapterCheckThread's bad-adapter test.
        AppState.badElmCount = 0;
    }

    @Override
    public void run() {
        InputStream in = AppState.inputStream;
        byte[] data = new byte[1024];
        try {
            int count;
            while (AppState.isConnected && (count = in.read(data)) >= 0) {
                onData(new String(data, 0, count));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The link is gone; PollerThread sees the cleared flag.
        AppState.isConnected = false;
    }

    /** Adds a chunk; each complete reply goes to handle() without the '>' and trimmed. */
    void onData(String chunk) {
        buffer += chunk;
        int end;
        while ((end = buffer.indexOf('>')) >= 0) {
            String reply = buffer.substring(0, end).trim();
            buffer = buffer.substring(end + 1);
            handle(reply);
        }
    }

    void handle(String reply) {
        if (reply.equals("?")) AppState.badElmCount++;
        new ResponseParser(reply, handler).start();
    }
}
