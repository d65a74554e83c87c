/*
 * Worker thread that reads four numeric settings from a module and shows them in four spinners. It
 * resets the shared ipc flags and data, sends the "Define_Ipc" command set through CommandSender,
 * joins it, and waits up to about 300 ms for the adapter flags to clear. Only when the exchange
 * leaves the second, third or fourth type flag set does it send "ReadIpcConfigOne", with slot 13
 * set to a request that depends on whether the fourth type was found. The numbers at indexes 0 to
 * 3 of the reply go into AppState and are then applied to the spinners on the UI thread. Status 8
 * is always posted before ipcReadRunning is cleared.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

public class ReadIpcComp1Thread extends Thread{

    Handler handler;
    int statusCode;
    int waitCount=0;

    public ReadIpcComp1Thread(Handler h) {
        handler = h;
    }

    public void run(){

        // Held true for the whole of run and cleared only on its last line.
        AppState.ipcReadRunning = true;

        // Reset before sending so results from an earlier read cannot satisfy the type check
        // below.
        AppState.ipcFirstTypeFound = false;
        AppState.ipcSecondTypeFound = false;
        AppState.ipcThirdTypeFound = false;
        AppState.ipcFourthTypeFound = false;
        AppState.ipcData1 ="";
        AppState.ipcData2 ="";
        AppState.ipcData3 ="";
        AppState.ipcData4 ="";
        AppState.ipcData5 ="";
        AppState.ipcData6 ="";
        AppState.ipcData7 ="";
        AppState.ipcData8 ="";
        AppState.ipcData9 ="";
        AppState.ipcData12 ="";

        AppState.commandSetName="Define_Ipc";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);

        if (AppState.stnAdapter) {

            MainActivity.commandBuffer[10]= "ST P53 \r";

        } else {

            // Slot 10 is overwritten after loading according to the adapter kind, so the stored
            // set needs at least 11 lines.
            MainActivity.commandBuffer[10]= "AT SPB \r";

        }

        Thread ts = new CommandSender(handler);
        ts.start();
        try {
            // Blocks until the sender thread ends, so the next step sees the flags that this
            // exchange set.
            ts.join();
        } catch (InterruptedException e) {
                e.printStackTrace();
        }

        //Ждём окончания обмена, но не более 300 итераций

        while (AppState.adapterStopped|AppState.securityPending|AppState.readerBusy) {
            // About 1 ms per pass; after 300 passes the loop breaks and the thread continues
            // whatever the flags say.
            SystemClock.sleep(1);

            waitCount=waitCount+1;
            if (waitCount==300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcComp1 300");
                break;
            }

        }

        //Процедура для получения всех конфигурационных бит
        if (AppState.ipcSecondTypeFound|AppState.ipcThirdTypeFound|AppState.ipcFourthTypeFound) {
            // A module where only the first type flag is set takes the else branch and gets status
            // 5.
            AppState.commandSetName = "ReadIpcConfigOne";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);

            if (AppState.stnAdapter) {
                MainActivity.commandBuffer[10]= "ST P53 \r";
            } else {
                MainActivity.commandBuffer[10]= "AT SPB \r";
            }

            // Slot 13 carries the request; the buffer therefore needs at least 14 lines.
            MainActivity.commandBuffer[13] = "03 22 DE 03 00 00 00 00 \r";
            if (AppState.ipcFourthTypeFound) {
                MainActivity.commandBuffer[13] = "03 22 DE 40 00 00 00 00 \r";
            }

            Thread ts1 = new CommandSender(handler);
            ts1.start();
            try {
                ts1.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // At least eight characters are required before the numbers at indexes 0 to 3 are
            // read; a shorter reply leaves both the stored selections and the spinners unchanged.
            if (AppState.ipcConfigResponse.length() >= 8) {
                AppState.comp1ASelection = IpcSettingReader.number(AppState.ipcConfigResponse, 0);
                AppState.comp1BSelection = IpcSettingReader.number(AppState.ipcConfigResponse, 1);
                AppState.comp1CSelection = IpcSettingReader.number(AppState.ipcConfigResponse, 2);
                AppState.comp1DSelection = IpcSettingReader.number(AppState.ipcConfigResponse, 3);
                // A single posted runnable sets all four spinners on the UI thread, because views
                // cannot be touched from this worker thread.
                handler.post(() -> {
                    UsefulFragment.comp1ASpinner.setSelection(AppState.comp1ASelection);
                    UsefulFragment.comp1BSpinner.setSelection(AppState.comp1BSelection);
                    UsefulFragment.comp1CSpinner.setSelection(AppState.comp1CSelection);
                    UsefulFragment.comp1DSpinner.setSelection(AppState.comp1DSelection);
                });
            }
        } else {
            AppState.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
            statusCode = 5;
            handler.post(new UiStepRunnable(statusCode));
        }

        statusCode = 8;
        // Posted whether or not the config read took place.
        handler.post(new UiStepRunnable(statusCode));

        //Ждём окончания обмена, но не более 300 итераций
        waitCount=0;
        // Same bounded wait of about 300 ms, started from a reset counter.
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
            SystemClock.sleep(1);

            waitCount = waitCount + 1;
            if (waitCount == 300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcComp1 300");
                break;
            }
        }

        AppState.ipcReadRunning = false;
    }
}
