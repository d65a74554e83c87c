/*
 * Reads the fordLogoChecked setting and sets its switch from a worker thread. The order is the
 * same as in the cruise reader: Define_Ipc is sent and joined, and a wait of up to 300
 * one-millisecond passes lets the adapter flags clear. Then ReadIpcConfigOne is sent with a DE 05
 * request in slot 13. Only AppState.ipcSecondTypeFound enables that read; any other result posts
 * the undefined-block status with step 5. Step 8 follows, and ipcReadRunning is cleared after a
 * second bounded wait.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

public class ReadIpcFordLogoThread extends Thread {
    Handler handler;
    int step;
    int time = 0;

    public ReadIpcFordLogoThread(Handler handler){
        this.handler = handler;
    }
    public void run(){
        AppState.ipcReadRunning = true;
        // Only the first two type flags are reset here, and only the second one is checked below.
        AppState.ipcFirstTypeFound = false;
        AppState.ipcSecondTypeFound = false;

        // Cleared before the read so that no value from an earlier read is left behind.
        AppState.ipcValue1 = "";
        AppState.ipcValue2 = "";
        AppState.ipcValue3 = "";
        AppState.ipcValue4 = "";
        AppState.ipcValue6 = "";
        AppState.ipcValue7 = "";
        AppState.ipcValue8 = "";
        AppState.ipcValue9 = "";
        AppState.ipcValue10 = "";

        AppState.commandSetName = "Define_Ipc";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
        if (AppState.stnAdapter) {
            MainActivity.commandBuffer[10] = "ST P53 \r";
        } else {
            MainActivity.commandBuffer[10] = "AT SPB \r";
        }
        Thread thread = new CommandSender(handler);
        thread.start();

        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Таймаут выхода из цикла = 300 проходов с минимальной паузой в цикле: 1 мсек.
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
            SystemClock.sleep(1);

            time = time + 1;
            if (time == 300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcFordLogo" + " " + time);
                break;
            }
        }

        if ( AppState.ipcSecondTypeFound) {
            //читаем текущую конфигурацию
            AppState.commandSetName = "ReadIpcConfigOne";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
            if (AppState.stnAdapter) {
                MainActivity.commandBuffer[10] = "ST P53 \r";
            } else {
                MainActivity.commandBuffer[10] = "AT SPB \r";
            }
            // Slot 13 always gets this one request, since only one type is handled here.
            MainActivity.commandBuffer[13] = "03 22 DE 05 00 00 00 00 \r";

            Thread thread1 = new CommandSender(handler);
            thread1.start();
            try {
                thread1.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The setting comes from bit 0 of the response, and only when it has at least two
            // characters; otherwise the switch keeps its state.
            if (AppState.ipcConfigResponse.length() >= 2) {
                AppState.fordLogoChecked = IpcSettingReader.bit(AppState.ipcConfigResponse, 0);
                handler.post(() -> UsefulFragment.fordLogoSwitch.setChecked(AppState.fordLogoChecked));
            }
        } else {
            AppState.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
            step = 5;
            handler.post(new UiStepRunnable(step));
        }
        step = 8;
        handler.post(new UiStepRunnable(step));

        // Reset so the second wait gets its own 300-pass limit; a count left at 300 by the first
        // wait would never match again.
        time = 0;
        // Таймаут выхода из цикла = 300 проходов с минимальной паузой в цикле: 1 мсек.
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
            SystemClock.sleep(1);

            time = time + 1;
            if (time == 300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcFordLogo" + " " + time);
                break;
            }

        }
        AppState.ipcReadRunning = false;
    }
}
