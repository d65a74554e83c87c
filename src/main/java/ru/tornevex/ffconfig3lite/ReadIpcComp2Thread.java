/*
 * Runs a two-stage exchange on a background thread and reports through the handler. It resets the
 * shared IPC flags and values, loads the Define_Ipc commands into MainActivity.commandBuffer and
 * runs a CommandSender to completion. If the second or fourth type flag is then set, it loads
 * ReadIpcConfigOne with a type-specific request in slot 13, runs it the same way and parses four
 * selections for the comp2 spinners; otherwise it posts step 5 with a status text. Step 8 is
 * posted in both cases, and ipcSyncRunning stays true until the very end.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

public class ReadIpcComp2Thread extends Thread {
    Handler handler;

    public ReadIpcComp2Thread(Handler handlerLocal) {
        handler = handlerLocal;
    }

    int step;

    int waitCount = 0;

    public void run() {

        Variables.ipcSyncRunning = true;
        Variables.ipcFirstTypeFound = false;
        Variables.ipcSecondTypeFound = false;
        Variables.ipcThirdTypeFound = false;
        Variables.ipcFourthTypeFound = false;
        Variables.ipcValue1 = "";
        Variables.ipcValue2 = "";
        Variables.ipcValue3 = "";
        Variables.ipcValue4 = "";
        Variables.ipcValue5 = "";
        Variables.ipcValue6 = "";
        Variables.ipcValue7 = "";
        Variables.ipcValue8 = "";
        Variables.ipcValue9 = "";
        Variables.ipcValue10 = "";
        Variables.commandSetName = "Define_Ipc";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(Variables.commandSetName);
        if (Variables.stnAdapter) {
            // Slot 10 of the command list holds the adapter-specific command, chosen by
            // stnAdapter.
            MainActivity.commandBuffer[10] = "ST P53 \r";
        } else {
            MainActivity.commandBuffer[10] = "AT SPB \r";
        }

        Thread Sync1 = new CommandSender(handler);
        Sync1.start();
        try {
            // join makes each exchange finish before the flags are checked. An interrupt only
            // prints the trace, and the run goes on.
            Sync1.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Wait up to ~300 ms for the adapter exchange to finish
        while (Variables.adapterStopped | Variables.securityPending | Variables.readerBusy) {
            SystemClock.sleep(1);
            waitCount = waitCount + 1;
            if (waitCount == 300) {
                if (Variables.debug) {
                    System.out.println("Ждал ReadIpcComp2 300");
                }
                break;
            }

        }

        if (Variables.ipcSecondTypeFound | Variables.ipcFourthTypeFound) {
            Variables.commandSetName = "ReadIpcConfigOne";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(Variables.commandSetName);
            if (Variables.stnAdapter) {
                MainActivity.commandBuffer[10] = "ST P53 \r";
            } else {
                MainActivity.commandBuffer[10] = "AT SPB \r";
            }
            // This default request is replaced when the fourth type was found, so if both flags
            // are set the fourth type's request is used.
            MainActivity.commandBuffer[13] = "03 22 DE 04 00 00 00 00" + " \r";
            if (Variables.ipcFourthTypeFound) {
                MainActivity.commandBuffer[13] = "03 22 DE 41 00 00 00 00" + " \r";
            }

            Thread Sync2 = new CommandSender(handler);
            Sync2.start();
            try {
                Sync2.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // At least 8 characters are required before indexes 0 to 3 are read. A shorter
            // response leaves the previous selections and the spinners untouched.
            if (Variables.ipcConfigResponse.length() >= 8) {
                Variables.comp2ASelection = IpcSettingReader.number(Variables.ipcConfigResponse, 0);
                Variables.comp2BSelection = IpcSettingReader.number(Variables.ipcConfigResponse, 1);
                Variables.comp2CSelection = IpcSettingReader.number(Variables.ipcConfigResponse, 2);
                Variables.comp2DSelection = IpcSettingReader.number(Variables.ipcConfigResponse, 3);
                // Spinner changes are posted to the handler instead of being made from this worker
                // thread.
                handler.post(() -> {
                    UsefulFragment.comp2ASpinner.setSelection(Variables.comp2ASelection);
                    UsefulFragment.comp2BSpinner.setSelection(Variables.comp2BSelection);
                    UsefulFragment.comp2CSpinner.setSelection(Variables.comp2CSelection);
                    UsefulFragment.comp2DSpinner.setSelection(Variables.comp2DSelection);
                });
            }
        } else {
            Variables.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
            step = 5;
            handler.post(new UiStepRunnable(step));
        }

        // Posted whether or not the configuration was read.
        step = 8;
        handler.post(new UiStepRunnable(step));

        // This reset is needed because if the first wait stopped at 300, the counter would never
        // equal 300 again and this loop would have no bound.
        waitCount =0;
        while (Variables.adapterStopped | Variables.securityPending | Variables.readerBusy) {
            SystemClock.sleep(1);
            waitCount = waitCount + 1;
            if (waitCount == 300) {
                if (Variables.debug) {
                    System.out.println("Ждал ReadIpcComp2 300");
                }
                break;
            }

        }

        Variables.ipcSyncRunning = false;

    }

}
