package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Runs the Define_Bcm command set and, when the BCM was identified and let us in, the ReadBcmData
 * set whose answer the 72E decoder turns into the 104-character block (AppState.bcmData) that
 * BcmFragment shows, and UsefulFragment its first group.
 * Always ends by posting step 8 and clearing the run flags.
 */
public class BcmDataReader extends Thread {

    int stepCode;
    Handler handler;

    public BcmDataReader(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {

        AppState.busy = true;

        AppState.lastModuleName = "";
        AppState.bcmData = "";

        // Cleared before the first command set, so the check after it sees only what this run set.
        AppState.bcmIdentified = false;
        AppState.notSupported = false;
        AppState.remoteFlagZ = false;
        AppState.remoteFlagA = false;
        AppState.remoteFlagB = false;
        AppState.remoteFlagC = false;
        AppState.bcmAccessGranted = false;

        AppState.commandSetName = "Define_Bcm";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
        MainActivity.commandBuffer[21] = "02 10 03 00 00 00 00 00" + "\r";
        MainActivity.commandBuffer[22] = "02 27 03 00 00 00 00 00" + "\r";
        send(false);

        if (AppState.notSupported | AppState.remoteFlagA | AppState.remoteFlagC | AppState.remoteFlagZ | AppState.remoteFlagB | AppState.bcmIdentified) {

            if (AppState.bcmAccessGranted) {
                AppState.commandSetName = "ReadBcmData";
                MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
                send(true);

                if (AppState.bcmData.length() != 104) {
                    AppState.statusText = MainActivity.resources.getString(R.string.noReadError);
                    stepCode = 5;
                    handler.post(new UiStepRunnable(stepCode));
                } else if (AppState.fragmentVisible) {
                    // the useful screen's group: bits 0 and 1 of the first byte, the second byte
                    AppState.autoHeatingChecked = IpcSettingReader.bit(AppState.bcmData, 0);
                    AppState.washerLevelChecked = IpcSettingReader.bit(AppState.bcmData, 1);
                    AppState.sweepWipeSelection = IpcSettingReader.number(AppState.bcmData, 1);
                    handler.post(() -> {
                        UsefulFragment.autoHeatingSwitch.setChecked(AppState.autoHeatingChecked);
                        UsefulFragment.washerLevelSwitch.setChecked(AppState.washerLevelChecked);
                        UsefulFragment.sweepWipeSpinner.setSelection(AppState.sweepWipeSelection);
                    });
                }
            } else {
                AppState.statusText = MainActivity.resources.getString(R.string.accessSeedNo);
                stepCode = 5;
                handler.post(new UiStepRunnable(stepCode));
            }
        } else {

            // An empty lastModuleName means no block was identified. Otherwise the name is shown
            // with the ne_podderjivaetsy text.
            if (AppState.lastModuleName.length() == 0) {
                AppState.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
            } else {
                AppState.statusText = AppState.lastModuleName + " " + MainActivity.resources.getString(R.string.ne_podderjivaetsy);
            }
            stepCode = 5;
            handler.post(new UiStepRunnable(stepCode));
        }

        // Posted on every path, after step 5 whenever that was posted.
        stepCode = 8;
        handler.post(new UiStepRunnable(stepCode));

        AppState.bcmAccessGranted = false;
        AppState.busy = false;
    }

    /**
     * Sends the loaded set and waits at most 300 polls of 1 ms for the exchange to settle; with
     * forBlock it also waits for the decoder to deliver the 104-character block.
     */
    private void send(boolean forBlock) {
        Thread commandSender = new CommandSender(handler);
        commandSender.start();
        try {
            commandSender.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int waitCounter = 0;
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy | (forBlock & AppState.bcmData.length() != 104)) {
            SystemClock.sleep(1);
            waitCounter++;
            if (waitCounter == 300) {
                if (AppState.debug) System.out.println("Ждал BcmDataReader 300");
                break;
            }
        }
    }
}
