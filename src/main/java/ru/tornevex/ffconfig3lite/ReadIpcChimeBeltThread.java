/*
 * Reads the chime-belt setting on a background thread and reports progress through the handler. A
 * first command set runs and may set one of four type flags in AppState. If any flag is set, a
 * second command set runs and bit 0 of its response drives the switch; if none is, step 5 is
 * posted. MainActivity.commandBuffer is filled before each CommandSender starts, and each sender
 * is joined before the next step. Short waits on the adapter flags follow, then step 8 is posted.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Runs the IPC read sequence off the UI thread and reports progress by posting UiStepRunnable
 * objects to the handler.
 */
public class ReadIpcChimeBeltThread extends Thread {
    Handler handler;
    /**
     * Step code handed to UiStepRunnable: 5 when no type flag was found, 8 at the end.
     */
    int state;
    /**
     * Poll counter for the wait loops; it is reset before the second loop so that loop also gets
     * 300 ticks.
     */
    int i = 0;

    public ReadIpcChimeBeltThread(Handler handler) {
        this.handler = handler;
    }
    @Override
    public void run() {
        // The type flags are cleared first, so only flags set during this run decide the branch
        // below.
        AppState.ipcRunning = true;
        AppState.ipcFirstTypeFound = false;
        AppState.ipcSecondTypeFound = false;

        AppState.ipcThirdTypeFound = false;
        AppState.ipcFourthTypeFound = false;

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

        //Читаем СО шины ИПЦ
            AppState.commandSetName = "Define_Ipc";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
            if (AppState.stnAdapter){
                // Slot 10 of the loaded command list is replaced by the line for the adapter
                // chosen by stnAdapter.
                MainActivity.commandBuffer[10] = "ST P53 " + '\r';
            } else {
                MainActivity.commandBuffer[10] = "AT SPB " + '\r';
            }
            Thread commandSender1 = new CommandSender(handler);
            commandSender1.start();
            try {
                // Joining holds this thread until the first command set has finished, so the type
                // flags are checked only after it.
                commandSender1.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Polls every 1 ms while any adapter flag is set and gives up after 300 passes,
            // roughly 300 ms.
            while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy){
                SystemClock.sleep(1);
                i++;
                if (i == 300) {
                    if (AppState.debug) System.out.println("Ждал ReadIpcChimeBelt 300");
                    break;
                }
            }

            if (AppState.ipcFirstTypeFound | AppState.ipcSecondTypeFound | AppState.ipcThirdTypeFound | AppState.ipcFourthTypeFound) {
            AppState.commandSetName = "ReadIpcConfigOne";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
            //Выбираем адаптер
            if (AppState.stnAdapter){
                MainActivity.commandBuffer[10] = "ST P53 " + '\r';
            } else {
                MainActivity.commandBuffer[10] = "AT SPB " + '\r';
            }

            MainActivity.commandBuffer[13] = "03 22 DE 11 00 00 00 00 " + '\r';
            // When ipcFourthTypeFound is set, it overrides the default request in slot 13.
            if (AppState.ipcFourthTypeFound) MainActivity.commandBuffer[13] = "03 22 DE 0E 00 00 00 00 " + '\r';

            Thread commandSender2 = new CommandSender(handler);
            commandSender2.start();
            try {
                commandSender2.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A reply shorter than two characters leaves chimeBeltChecked and the switch
            // unchanged.
            if (AppState.ipcConfigResponse.length() >= 2) {
                AppState.chimeBeltChecked = IpcSettingReader.bit(AppState.ipcConfigResponse, 0);
                handler.post(() -> UsefulFragment.chimeBeltSwitch.setChecked(AppState.chimeBeltChecked));
            }
            }else {
                AppState.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
                state = 5;
                handler.post(new UiStepRunnable(state));
            }

        // Step 8 is posted on both branches, so after a failure the UI receives step 5 and then
        // step 8.
        state = 8;
        handler.post(new UiStepRunnable(state));

        i = 0;
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy){
            SystemClock.sleep(1);
            i++;
            if (i == 300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcChimeBelt 300");
                break;
            }
        }
        // ipcRunning is cleared only after the final wait, so it spans the whole sequence.
        AppState.ipcRunning = false;
    }
}
