/*
 * Clears the shared AppState detection flags, loads MainActivity.commandBuffer from the database
 * helper and runs a CommandSender thread to completion, then reads the flags that sender and the
 * reply readers left behind to choose the next stage. Between stages it polls adapterStopped,
 * securityPending and readerBusy for a bounded time. AppState.busy stays true from the first line
 * of run() to the last. Status text goes into AppState.statusText before the matching step code is
 * posted to the handler.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Runs the Define_Bcm command set and, when a remote flag is found and bcmAccessGranted is set, the
 * ReadBcmRemoteControl set. Always ends by posting step 8 and clearing the run flags.
 */
public class BcmReadThread extends Thread {

    int stepCode;
    Handler handler;
    int waitCounter = 0;

    public BcmReadThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {

        // Set before any other state is touched, so the whole run, both waits included, counts as
        // busy.
        AppState.busy=true;

        AppState.lastModuleName="";
        AppState.bcmReply = "";

        // Reset here so only replies from this run can set them; a flag left true by an earlier
        // run would otherwise lead straight to the remote-control read.
        AppState.bcmIdentified=false;
        AppState.notSupported=false;
        AppState.remoteFlagZ=false;
        AppState.remoteFlagA=false;
        AppState.remoteFlagB=false;
        AppState.remoteFlagC=false;
        AppState.bcmAccessGranted=false;

        AppState.commandSetName = "Define_Bcm";//определяем тип БСМ
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);

        // Entries 21 and 22 are replaced after loading, so the Define_Bcm set must yield at least
        // 23 lines. Each command ends with a carriage return.
        MainActivity.commandBuffer[21] = "02 10 03 00 00 00 00 00" + "\r";
        MainActivity.commandBuffer[22] = "02 27 03 00 00 00 00 00" + "\r";

        Thread commandSender = new CommandSender(handler);
        commandSender.start();
        try {
            // join() blocks until every command in the buffer has been sent, so the flags below
            // are read only after the whole set has gone out.
            commandSender.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Replies can still be in flight after the sender ends. The non-short-circuit | tests all
        // three flags; the loop gives up after 300 sleeps of 1 ms, about 300 ms at least, and
        // carries on with whatever the flags hold then.
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
            SystemClock.sleep(1);
            waitCounter++;
            if (waitCounter == 300) {
                if (AppState.debug)
                    System.out.println("Ждал ReadBcmRemoteControl 300");
                break;
            }
        }

        // Any one of the six flags counts as an answer from the module, notSupported included;
        // only when all are false does the run report an undefined or unsupported block.
        if (AppState.notSupported | AppState.remoteFlagA | AppState.remoteFlagC | AppState.remoteFlagZ | AppState.remoteFlagB | AppState.bcmIdentified) {

            if (AppState.bcmAccessGranted) {   // читаем таблицу управления
                AppState.commandSetName = "ReadBcmRemoteControl";
                MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);

                commandSender = new CommandSender(handler);
                commandSender.start();
                try {
                    commandSender.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Both spinner indexes come from bcmReply, so a reply shorter than four characters
                // leaves the spinners and the stored selections unchanged.
                if (AppState.bcmReply.length() >= 4) {
                    AppState.remoteUpSelection = IpcSettingReader.number(AppState.bcmReply, 0);
                    AppState.remoteDownSelection = IpcSettingReader.number(AppState.bcmReply, 1);
                    // The spinners are set inside a posted runnable, so the views change on the
                    // handler's thread, not this worker.
                    handler.post(() -> {
                        UsefulFragment.remoteControlUpSpinner.setSelection(AppState.remoteUpSelection);
                        UsefulFragment.remoteControlDownSpinner.setSelection(AppState.remoteDownSelection);
                    });
                }
                // Reset so the second wait gets its own 300 ms.
                waitCounter = 0;
                while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
                    SystemClock.sleep(1);
                    waitCounter++;
                    if (waitCounter == 300) {
                        if (AppState.debug) System.out.println("Ждал ReadBcmRemoteControl 300");
                        break;
                    }
                }
            } else {
                AppState.statusText = MainActivity.resources.getString(R.string.accessSeedNo);
                stepCode = 5;
                handler.post(new UiStepRunnable(stepCode));
            }
        }
        else {

            // With no module name recorded, the generic block_neopredelrn text is shown; otherwise
            // the name is prefixed to ne_podderjivaetsy.
            if (AppState.lastModuleName.length()==0)  {
                AppState.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
            }
                else AppState.statusText=AppState.lastModuleName +" "+MainActivity.resources.getString(R.string.ne_podderjivaetsy);

            stepCode = 5;
            handler.post(new UiStepRunnable(stepCode));
        }

        // Posted on every path and after any step 5, so the handler always receives 5 before 8
        // when both occur.
        stepCode = 8;
        handler.post(new UiStepRunnable(stepCode));

        // Cleared last, with busy after the others, so the next run starts with no leftover
        // requests.
        AppState.bcmAccessGranted=false;
        AppState.sync3Pending=false;
        AppState.sync2Pending=false;
        AppState.busy=false;
    }
}
