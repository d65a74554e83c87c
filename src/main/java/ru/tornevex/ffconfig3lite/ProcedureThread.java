/*
 * Runs a two-stage module query on a worker thread and holds AppState.busy for the whole run. It
 * clears the shared result flags, sends the "Define_Bcm" command list through a CommandSender and
 * waits for it to finish, then tests those flags. If any flag is set and access was granted, it
 * sends "ReadDataRearWipe" and copies bit 0 of the reply to the rear-wipe switch; otherwise it
 * posts step 5 with a status message. Step 8 is posted on every path, after which the access and
 * pending flags are cleared and the adapter gets up to about 300 ms to go idle.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

public class ProcedureThread extends Thread {

    /**
     * Handed on to each CommandSender and used for every post this thread makes.
     */
    Handler handler;
    /**
     * Step code of the most recent post.
     */
    int msg;
    /**
     * Counts the 1 ms sleeps in the idle waits.
     */
    int waitCount=0;

    public ProcedureThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // The flags are reset before sending, so any value seen after the join comes from this
        // run.
        AppState.busy = true;
        AppState.lastModuleName = "";
        AppState.bcmReply = "";
        AppState.bcmIdentified = false;
        AppState.notSupported = false;
        AppState.notSupported = false;
        AppState.remoteFlagZ = false;
        AppState.remoteFlagA = false;
        AppState.remoteFlagB = false;
        AppState.remoteFlagC = false;
        AppState.bcmAccessGranted = false;
        AppState.commandSetName = "Define_Bcm";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
        // These two entries replace what getDataLines returned, so the list must hold at least 23
        // commands or this throws.
        MainActivity.commandBuffer[21] = "02 10 03 00 00 00 00 00\r";
        MainActivity.commandBuffer[22] = "02 27 03 00 00 00 00 00\r";
        // join makes the flag tests below wait until the whole command list has been sent.
        Thread thr1 = new CommandSender(handler);
        thr1.start();
        try {
            thr1.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // wait for the adapter to become idle, at most about 300 ms
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy)
        {
            SystemClock.sleep(1);
            waitCount++;
            if (waitCount == 300)
            {
                if (AppState.debug) {System.out.println("Ждал ReadDataRearWipe 300");}
                break;

            }
        }
        // Uses non-short-circuit |, so every flag is read. Any single true flag counts as a
        // recognised module.
        if (AppState.notSupported | AppState.remoteFlagA | AppState.remoteFlagC | AppState.remoteFlagZ | AppState.remoteFlagB | AppState.bcmIdentified)
        {
            if (AppState.bcmAccessGranted)
            {
                AppState.commandSetName = "ReadDataRearWipe";
                MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
                Thread thr2 = new CommandSender(handler);
                thr2.start();
                try {
                    thr2.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A reply shorter than two characters leaves the switch untouched.
                if (AppState.bcmReply.length() >= 2) {
                    AppState.rearWipeChecked = IpcSettingReader.bit(AppState.bcmReply, 0);
                    // The view is changed through handler.post, not directly from this thread.
                    handler.post(() -> UsefulFragment.rearWipeSwitch.setChecked(AppState.rearWipeChecked));
                }
            }
            else
            {
                AppState.statusText = MainActivity.resources.getString(R.string.accessSeedNo);
                msg = 5;
                handler.post(new UiStepRunnable(msg));
            }
        }
        else
        {
            // When no module name was recorded, a generic message is shown; otherwise the name is
            // placed before the not-supported text.
            AppState.statusText = (AppState.lastModuleName.length() == 0) ?
                    (MainActivity.resources.getString(R.string.block_neopredelrn)) : (AppState.lastModuleName + " " + MainActivity.resources.getString(R.string.ne_podderjivaetsy));
            msg = 5;
            handler.post(new UiStepRunnable(msg));
        }
        // Step 8 is queued after any step 5, so the wait dialog is dismissed after the message
        // dialog has been queued.
        msg = 8;
        handler.post(new UiStepRunnable(msg));
        // Access and both pending flags are cleared so that the next run starts without them.
        AppState.bcmAccessGranted = false;
        AppState.sync3Pending = false;
        AppState.sync2Pending = false;
        // Without this reset, a first loop that stopped at 300 leaves waitCount above 300, and this loop
        // would never reach its limit.
        waitCount=0;
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy)
        {
            SystemClock.sleep(1);
            waitCount++;
            if (waitCount == 300)
            {
                if (AppState.debug) {System.out.println("Ждал ReadDataRearWipe 300");}
                break;

            }
        }
        AppState.busy = false;
    }
}
