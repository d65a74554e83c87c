package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

/**
 * The two-step cluster read shared by UsefulFragment's IPC setting readers: Define_Ipc identifies
 * the cluster, then ReadIpcConfigOne sends the subclass's request in slot 13. The 728 decoder
 * leaves the answer's data bytes in AppState.ipcConfigResponse, and show() turns them into the
 * state the screen shows. Posts 5 with "not identified" or "no response" when that fails, and
 * always 8 at the end.
 */
class IpcSettingReader extends Thread {

    Handler handler;
    String request;
    int statusCode;

    IpcSettingReader(Handler handler, String request) {
        this.handler = handler;
        this.request = request;
    }

    @Override
    public void run() {

        AppState.busy = true;

        // Cleared first so that only this run's answers can set them.
        AppState.ipcFirstTypeFound = false;
        AppState.ipcSecondTypeFound = false;
        AppState.ipcThirdTypeFound = false;
        AppState.ipcFourthTypeFound = false;
        AppState.ipcConfigResponse = "";

        send("Define_Ipc", false);

        if (AppState.ipcFirstTypeFound | AppState.ipcSecondTypeFound | AppState.ipcThirdTypeFound | AppState.ipcFourthTypeFound) {
            send("ReadIpcConfigOne", true);
            if (AppState.ipcConfigResponse.length() >= 8) {
                show(AppState.ipcConfigResponse);
            } else {
                AppState.statusText = MainActivity.resources.getString(R.string.noReadError);
                statusCode = 5;
                handler.post(new UiStepRunnable(statusCode));
            }
        } else {
            AppState.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
            statusCode = 5;
            handler.post(new UiStepRunnable(statusCode));
        }

        // Posted on both paths, including after status 5.
        statusCode = 8;
        handler.post(new UiStepRunnable(statusCode));

        AppState.busy = false;
    }

    /** Sets the screen state from the answer's data bytes (hex, at least 8 digits). */
    void show(String data) {
    }

    /** True when bit n (0 = lowest) of the first answer byte is set. */
    static boolean bit(String data, int n) {
        return (Integer.parseInt(data.substring(0, 2), 16) >> n & 1) == 1;
    }

    /** Byte i of the answer as a number (0-255). */
    static int number(String data, int i) {
        return Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
    }

    /**
     * Loads the set, selects the cluster's bus in slot 10 (and the request in slot 13 for the
     * config read), sends it and waits at most 300 polls of 1 ms for the exchange to settle; for
     * the config read also for the answer to arrive.
     */
    private void send(String commandSetName, boolean configRead) {
        AppState.commandSetName = commandSetName;
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
        if (AppState.stnAdapter) {
            MainActivity.commandBuffer[10] = "ST P53 \r";
        } else {
            MainActivity.commandBuffer[10] = "AT SPB \r";
        }
        if (configRead) MainActivity.commandBuffer[13] = request;

        Thread commandSender = new CommandSender(handler);
        commandSender.start();
        try {
            commandSender.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int waitCount = 0;
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy | (configRead & AppState.ipcConfigResponse.length() < 8)) {
            SystemClock.sleep(1);
            waitCount++;
            if (waitCount == 300) {
                if (AppState.debug) System.out.println("Ждал " + commandSetName + " 300");
                break;
            }
        }
    }
}
