/*
 * Identifies the IPC block and reads two of its settings back into the UI. run clears the ipc
 * fields, then sends the Define_Ipc list with slot 10 chosen by adapter type and waits up to about
 * 300 ms for replies to finish. If ipcIdentified or ipcConfigB is then set, it sends
 * ReadIpcConfigOne with slots 10, 13 and 14 overwritten. It parses ipcConfigResponse into pumpText
 * and accumulatorText and shows them in UsefulFragment. Otherwise it posts state 5 with the
 * block_neopredelrn text. Both paths post state 8, wait again and clear checking.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

public class IpcReadThread extends Thread {

    /**
     * Shared by both wait loops and reset to 0 before the second, so each loop gets its own
     * 300-round limit.
     */
    int waitCount = 0;
    Handler handler;
    int stage;

    public IpcReadThread(Handler handler) {
        this.handler = handler;
    }

    public void run() {
        // checking stays true for the whole run, including both wait loops.
        AppState.checking = true;
        // Results from an earlier run are cleared first, so only this run's replies can set them.
        AppState.ipcIdentified = false;
        AppState.ipcConfigB = false;
        AppState.ipcValue1 = "";
        AppState.ipcValue2 = "";
        AppState.ipcValue3 = "";
        AppState.ipcValue4 = "";
        AppState.ipcValue5 = "";
        AppState.ipcValue6 = "";
        AppState.ipcValue7 = "";
        AppState.ipcValue8 = "";
        AppState.ipcValue9 = "";
        AppState.ipcValue10 = "";

        AppState.commandSetName = "Define_Ipc";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);

        if(AppState.stnAdapter) {
            // Slot 10 depends on the adapter type. The list from getDataLines must have at
            // least 11 entries.
            MainActivity.commandBuffer[10] = "ST P53 \r";
        } else {
            MainActivity.commandBuffer[10] = "AT SPB \r";
        }

        Thread sendThread = new CommandSender(handler);
        sendThread.start();
        try {
            sendThread.join();
        } catch(InterruptedException e) {
            e.printStackTrace();
        }

        // Polls every 1 ms while any of the three flags is set. After 300 rounds, about 300 ms
        // plus sleep overshoot, it stops waiting and goes on with whatever has arrived.
        while(AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) { // ждём окончания ответов насоса
            SystemClock.sleep(1);
            waitCount += 1;
            if(waitCount == 300) {
                if(AppState.debug) System.out.println("Ждал ReadIpcPump 300");
                break;
            }
        }

        // Either flag counts as identified; both were cleared at the start, so a value left over
        // from an earlier run does not count.
        if(AppState.ipcIdentified | AppState.ipcConfigB) { // блок определён
            AppState.commandSetName = "ReadIpcConfigOne";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);

            if(AppState.stnAdapter) {
                MainActivity.commandBuffer[10] = "ST P53 \r";
            } else {
                MainActivity.commandBuffer[10] = "AT SPB \r";
            }

            // Slots 13 and 14 are also overwritten, so the ReadIpcConfigOne list must have at
            // least 15 entries.
            MainActivity.commandBuffer[13] = "03 22 DC 75 00 00 00 00 \r";
            MainActivity.commandBuffer[14] = "AT E0 \r";

            sendThread = new CommandSender(handler);
            sendThread.start();
            try {
                sendThread.join();
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            // Parsing needs at least 4 characters. IpcSettingReader.number is called with index 0
            // for the pump value and index 1 for the accumulator value.
            if (AppState.ipcConfigResponse.length() >= 4) {
                AppState.pumpText = String.valueOf(IpcSettingReader.number(AppState.ipcConfigResponse, 0));
                AppState.accumulatorText = String.valueOf(IpcSettingReader.number(AppState.ipcConfigResponse, 1));
                // The text fields are set inside a posted runnable, because Android views may only
                // be changed on the thread that owns them.
                handler.post(() -> {
                    UsefulFragment.pumpInput.setText(AppState.pumpText);
                    UsefulFragment.accumulatorInput.setText(AppState.accumulatorText);
                });
            }

        } else { // блок не определён
            AppState.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
            stage = 5;
            handler.post(new UiStepRunnable(stage));
        }

        // State 8 is posted on both paths; on failure it follows the state 5 post.
        stage = 8;
        handler.post(new UiStepRunnable(stage));

        waitCount = 0;
        while(AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) { // ждём окончания ответов насоса
            SystemClock.sleep(1);
            waitCount += 1;
            if(waitCount == 300) {
                if(AppState.debug) System.out.println("Ждал ReadIpcPump 300");
                break;
            }
        }
        AppState.checking = false;
    }
}
