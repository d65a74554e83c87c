package ru.tornevex.ffconfig3lite;

import android.os.SystemClock;

/**
 * Reads the fast-start setting from the PCM (7E0/7E8) for UsefulFragment, reporting through
 * MainActivity.uiHandler. The 7E8 decoder leaves the answer in AppState.pcmConfigResponse; its
 * first bit is shown on the fast-start switch. A PCM that does not answer ends in the
 * "no response" message.
 */
public class FastStartReadThread extends Thread {

    int stepCode;

    @Override
    public void run() {

        AppState.busy = true;
        AppState.pcmConfigResponse = "";

        AppState.commandSetName = "ReadPcmFastStart";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
        MainActivity.commandBuffer[11] = "ATSH7E0\r";

        Thread commandSender = new CommandSender(MainActivity.uiHandler);
        commandSender.start();
        try {
            commandSender.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // At most 300 polls of 1 ms for the exchange to settle and the answer to arrive.
        int waitCounter = 0;
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy | AppState.pcmConfigResponse.length() < 2) {
            SystemClock.sleep(1);
            waitCounter++;
            if (waitCounter == 300) {
                if (AppState.debug) System.out.println("Ждал ReadPcmFastStart 300");
                break;
            }
        }

        if (AppState.pcmConfigResponse.length() >= 2) {
            AppState.fastStartChecked = (Integer.parseInt(AppState.pcmConfigResponse.substring(0, 2), 16) & 0x01) != 0;
            MainActivity.uiHandler.post(() -> UsefulFragment.fastStartSwitch.setChecked(AppState.fastStartChecked));
        } else {
            AppState.statusText = MainActivity.resources.getString(R.string.noReadError);
            stepCode = 5;
            MainActivity.uiHandler.post(new UiStepRunnable(stepCode));
        }

        stepCode = 8;
        MainActivity.uiHandler.post(new UiStepRunnable(stepCode));
        AppState.busy = false;
    }
}
