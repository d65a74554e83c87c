/*
 * Identifies the connected instrument cluster and then reads one setting from it, on a worker
 * thread. It fills the shared command buffer from the "Define_Ipc" command set, runs a
 * CommandSender and waits for it to finish. If a second, third or fourth type flag was set during
 * that run, it loads "ReadIpcConfigOne", picks the request in entry 13 by type, and parses the
 * reply into the compass spinner. Results and progress reach the UI through the handler, as
 * UiStepRunnable stages and a spinner selection.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Runs the Define_Ipc command set and, if one of the IPC type flags gets set, reads the
 * configuration. readInProgress stays true for the whole sequence.
 */
public class IpcReaderThread extends Thread {

    /**
     * Passed to both CommandSender runs and used to post the spinner selection and UI stages to
     * the thread that owns it.
     */
    Handler handler;

    /**
     * Counts 1 ms polls in the wait loops; an instance field, so it must be reset before the
     * second loop.
     */
    int waitCount = 0;
    int stage;

    public IpcReaderThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Thread CommandSenderThread;

        AppState.readInProgress = true;

        // Cleared before the first command run so that only replies from this run can set them.
        AppState.ipcFirstTypeFound = false;
        AppState.ipcSecondTypeFound = false;
        AppState.ipcThirdTypeFound = false;
        AppState.ipcFourthTypeFound = false;

        AppState.ipcResponse = "";
        AppState.ipcConfigResponse = "";

        AppState.commandSetName = "Define_Ipc";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);

        // Entry 10 of every loaded command set is replaced by the adapter-specific command,
        // overriding whatever the database holds there.
        if (AppState.stnAdapter) {
            MainActivity.commandBuffer[10] = "ST P53 \r";
        } else {
            MainActivity.commandBuffer[10] = "AT SPB \r";
        }

        CommandSenderThread = new CommandSender(handler);
        CommandSenderThread.start();
        try {
            CommandSenderThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Polls the three busy flags, sleeping at least 1 ms per turn; after 300 turns (about 300
        // ms or more) it stops waiting and goes on even if a flag is still set.
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
            SystemClock.sleep(1);
            waitCount++;
            if (waitCount == 300) {
                if (AppState.debug) {
                    System.out.println("Ждал ReadIpcCompass 300");
                }
                break;
            }
        }

        // The first type flag alone does not lead here; it falls to the else branch like no match.
        if (AppState.ipcSecondTypeFound | AppState.ipcThirdTypeFound | AppState.ipcFourthTypeFound) {
            AppState.commandSetName = "ReadIpcConfigOne";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);

            if (AppState.stnAdapter) {
                MainActivity.commandBuffer[10] = "ST P53 \r";
            } else {
                MainActivity.commandBuffer[10] = "AT SPB \r";
            }

            if (AppState.ipcSecondTypeFound) {
                MainActivity.commandBuffer[13] = "03 22 DE 07 00 00 00 00 \r";
            }
            // Checked after the second type, so if both flags are set the DE 02 request replaces
            // the DE 07 one.
            if (AppState.ipcThirdTypeFound | AppState.ipcFourthTypeFound) {
                MainActivity.commandBuffer[13] = "03 22 DE 02 00 00 00 00 \r";
            }

            CommandSenderThread = new CommandSender(handler);
            CommandSenderThread.start();
            try {
                CommandSenderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Needs at least two characters before IpcSettingReader.number reads from offset 0; an
            // empty or one-character reply leaves compassSelection as it was.
            if (AppState.ipcConfigResponse.length() >= 2) {
                AppState.compassSelection = IpcSettingReader.number(AppState.ipcConfigResponse, 0);
                handler.post(() -> UsefulFragment.compassSpinner.setSelection(AppState.compassSelection));
            }

        } else {

            AppState.statusText = MainActivity.appContext.getString(R.string.block_neopredelrn);
            stage = 5;
            handler.post(new UiStepRunnable(stage));
        }

        // Stage 8 is posted on both branches, after stage 5 when the type was not found.
        stage = 8;
        handler.post(new UiStepRunnable(stage));

        // Without this reset, a first loop that broke at 300 would leave the count at 300, so the
        // second loop's count would start at 301 and its == 300 test would never end the wait.
        waitCount = 0;
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
            SystemClock.sleep(1);
            waitCount++;
            if (waitCount == 300) {
                if (AppState.debug) {
                    System.out.println("Ждал ReadIpcCompass 300");
                }
                break;
            }
        }
        AppState.readInProgress = false;
    }
}
