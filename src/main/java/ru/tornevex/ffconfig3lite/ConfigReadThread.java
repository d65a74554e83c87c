package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Reads the BCM configuration (726/72E) for ConfigFragment. The 72E decoder assembles the
 * 1024-character AppState.configBackup and fills the list byte by byte; a module that does not
 * answer ends in the "no response" message. Always ends by posting step 8 and clearing busy.
 */
public class ConfigReadThread extends Thread {

    Handler handler;
    int stepCode;

    public ConfigReadThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {

        AppState.busy = true;
        // The warning before this read has been seen once; onDestroy brings it back.
        AppState.warningSuppressed = true;
        AppState.configBackup = "";

        AppState.commandSetName = "ReadBcmConfig";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
        MainActivity.commandBuffer[11] = "ATSH726\r";

        Thread commandSender = new CommandSender(handler);
        commandSender.start();
        try {
            commandSender.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // At most 300 polls of 1 ms for the exchange to settle and the decoder to finish configBackup.
        int waitCounter = 0;
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy | AppState.configBackup.length() != 1024) {
            SystemClock.sleep(1);
            waitCounter++;
            if (waitCounter == 300) {
                if (AppState.debug) System.out.println("Ждал ReadBcmConfig 300");
                break;
            }
        }

        if (AppState.configBackup.length() != 1024) {
            AppState.statusText = MainActivity.resources.getString(R.string.noReadError);
            stepCode = 5;
            handler.post(new UiStepRunnable(stepCode));
        }

        stepCode = 8;
        handler.post(new UiStepRunnable(stepCode));
        AppState.busy = false;
    }
}
