/*
 * Worker thread that reads one bit setting from a module in two command exchanges and shows it on
 * a switch. It resets the shared ipc flags and data, sends the "Define_Ipc" command set through
 * CommandSender and waits for it to finish. If that exchange leaves any of the four type flags
 * set, it sends "ReadIpcConfigOne" with a type-specific request in slot 13 and copies bit 0 of the
 * reply into AppState and the switch; otherwise it posts status 5. Status 8 is posted in both
 * cases, and then ipcReadRunning is cleared.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

public class ReadIpcChimeBeltLampThread extends Thread{

    Handler handler;
    int statusCode;
    int waitCount=0;

    public ReadIpcChimeBeltLampThread(Handler h) {
        handler = h;
    }

    public void run(){

        AppState.ipcReadRunning = true;

        // Cleared first so flags or data left from an earlier read cannot pass the type check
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
        AppState.ipcData10 ="";
        AppState.ipcData11 ="";

        AppState.commandSetName="Define_Ipc";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);


        if (AppState.stnAdapter) {

            // Slot 10 of the freshly loaded buffer is overwritten according to the adapter kind,
            // so the stored command set needs at least 11 lines.
            MainActivity.commandBuffer[10]= "ST P53 \r";

        } else {

            MainActivity.commandBuffer[10]= "AT SPB \r";

        }

        Thread ts = new CommandSender(handler);
        ts.start();
        try {
            // join blocks this thread until the sender ends, so the buffer is not replaced while
            // it is still being sent.
            ts.join();
        } catch (InterruptedException e) {
                e.printStackTrace();
        }

        //Ждём окончания обмена, но не более 300 итераций

        while (AppState.adapterStopped|AppState.securityPending|AppState.readerBusy) {
            // Each pass sleeps about 1 ms, so the cap of 300 passes limits the wait to roughly 300
            // ms; after that the code goes on even if a flag is still set.
            SystemClock.sleep(1);

            waitCount=waitCount+1;
            if (waitCount==300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcChimeBeltLamp 300");
                break;
            }

        }

        //Процедура для получения всех конфигурационных бит
        if (AppState.ipcFirstTypeFound|AppState.ipcSecondTypeFound|AppState.ipcThirdTypeFound|AppState.ipcFourthTypeFound) {
            AppState.commandSetName = "ReadIpcConfigOne";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);

            if (AppState.stnAdapter) {
                MainActivity.commandBuffer[10]= "ST P53 \r";
            } else {
                MainActivity.commandBuffer[10]= "AT SPB \r";
            }

            MainActivity.commandBuffer[13] = "03 22 DE 10 00 00 00 00 \r";
            if (AppState.ipcFourthTypeFound) {
                MainActivity.commandBuffer[13] = "03 22 DE 44 00 00 00 00 \r";
            }

            Thread ts1 = new CommandSender(handler);
            ts1.start();
            try {
                ts1.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A reply shorter than two characters leaves the stored setting and the switch as they
            // were.
            if (AppState.ipcConfigResponse.length() >= 2) {
                AppState.chimeBeltLampChecked = IpcSettingReader.bit(AppState.ipcConfigResponse, 0);
                // The switch is a view, so it is set through the handler rather than from this
                // thread.
                handler.post(() -> UsefulFragment.chimeBeltLampSwitch.setChecked(AppState.chimeBeltLampChecked));
            }
        } else {
            AppState.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
            statusCode = 5;
            handler.post(new UiStepRunnable(statusCode));
        }

        statusCode = 8;
        handler.post(new UiStepRunnable(statusCode));

        //Ждём окончания обмена, но не более 300 итераций
        waitCount=0;
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
            SystemClock.sleep(1);

            waitCount = waitCount + 1;
            if (waitCount == 300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcChimeBeltLamp 300");
                break;
            }
        }

        AppState.ipcReadRunning = false;
    }
}
