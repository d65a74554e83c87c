package ru.tornevex.ffconfig3lite;

import android.app.Activity;
import android.os.Handler;

/**
 * Watches the link of a checked connection. Once it has dropped (the reader or a teardown cleared
 * isConnected), posts status 1 and closes the connections, which starts the reconnect. After Exit
 * (the activity finishing, the links already closed) it ends without either.
 */
public class PollerThread extends Thread {

    Handler handler;
    int status;

    public PollerThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            while (AppState.isConnected) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (((Activity) MainActivity.appContext).isFinishing()) {
            return;
        }
        status = 1;
        handler.post(new UiStepRunnable(status));
        ConnectionState.closeConnections();
    }
}
