/*
 * Finds out which IPC type answers and then reads one config response whose bit 0 sets the comp2On
 * switch, all off the UI thread. It clears the shared AppState ipc fields and loads the Define_Ipc
 * command set into MainActivity.commandBuffer, which a CommandSender thread sends. The type flags
 * left by that exchange choose the read request for the second set, ReadIpcConfigOne. Results
 * reach the UI only through handler posts, and ipcReading stays true for the whole run.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

public class ReadIpcComp2OnThread extends Thread {
    Handler handler;
    int stage;
    int waitCount = 0;

    public ReadIpcComp2OnThread(Handler handlerT) {
        this.handler = handlerT;
    }

    public void run() {
        // Cleared before anything is sent, so flags and strings from an earlier read cannot steer
        // the branch below.
        AppState.ipcReading = true;
        AppState.ipcFirstTypeFound = false;
        AppState.ipcSecondTypeFound = false;
        AppState.ipcThirdTypeFound = false;
        AppState.ipcFourthTypeFound = false;
        AppState.ipcAnswer = "";
        AppState.ipcConfigText = "";
        AppState.ipcPartNumber = "";
        AppState.ipcSoftware = "";
        AppState.ipcHardware = "";
        AppState.ipcSerial = "";
        AppState.ipcCalibration = "";
        AppState.ipcStrategy = "";
        AppState.ipcVersion = "";
        AppState.ipcVin = "";

        AppState.commandSetName = "Define_Ipc";
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
        // Entry 10 of each loaded set is replaced by the command for the adapter kind, so the
        // stored database line at that index is not the one sent.
        if (AppState.stnAdapter) {
            MainActivity.commandBuffer[10] = "ST P53 \r";
        } else {
            MainActivity.commandBuffer[10] = "AT SPB \r";
        }

        Thread sender = new CommandSender(handler);
        sender.start();

        // join blocks until the whole set is sent, so the flags checked next reflect the finished
        // exchange; an interrupt only prints the trace and the run goes on.
        try {
            sender.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        //ждем завершения обмена, не дольше 300 циклов
        while (AppState.adapterStopped|AppState.securityPending|AppState.readerBusy) {
            // Each pass sleeps at least 1 ms, so the 300-pass cap bounds the wait at roughly 300
            // ms or more; after that the run continues with flags still set.
            SystemClock.sleep(1);
            waitCount++;
            if (waitCount == 300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcComp2On 300");
                break;
            }
        }

        // With no type flag set after the first exchange, no config is read and stage 5 posts the
        // status text. If several flags are set, the later checks win, so ipcFourthTypeFound overrides
        // the others in entry 13.
        if (AppState.ipcSecondTypeFound|AppState.ipcThirdTypeFound|AppState.ipcFourthTypeFound) {
            AppState.commandSetName = "ReadIpcConfigOne";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
            if (AppState.stnAdapter) {
                MainActivity.commandBuffer[10] = "ST P53 \r";
            } else {
                MainActivity.commandBuffer[10] = "AT SPB \r";
            }
            if (AppState.ipcSecondTypeFound) {
                MainActivity.commandBuffer[13] = "03 22 DE 02 00 00 00 00 \r";
            }
            if (AppState.ipcThirdTypeFound) {
                MainActivity.commandBuffer[13] = "03 22 DE 21 00 00 00 00 \r";
            }
            if (AppState.ipcFourthTypeFound) {
                MainActivity.commandBuffer[13] = "03 22 DE 13 00 00 00 00 \r";
            }
            Thread configSender = new CommandSender(handler);
            configSender.start();
            try {
                configSender.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            // A response under two characters leaves comp2OnChecked and the switch as they were;
            // the lambda reads comp2OnChecked when it runs on the UI thread.
            if (AppState.ipcConfigResponse.length() >= 2) {
                AppState.comp2OnChecked = IpcSettingReader.bit(AppState.ipcConfigResponse, 0);
                handler.post(() -> UsefulFragment.comp2OnSwitch.setChecked(AppState.comp2OnChecked));
            }
        } else {
            AppState.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
            stage = 5;
            handler.post(new UiStepRunnable(stage));
        }

        stage = 8;
        handler.post(new UiStepRunnable(stage));

        waitCount = 0;
        while (AppState.adapterStopped|AppState.securityPending|AppState.readerBusy) {
            SystemClock.sleep(1);
            waitCount++;
            if (waitCount == 300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcComp2On 300");
                break;
            }
        }
        // Cleared only after the second wait, so the read counts as running until the adapter
        // flags settle or the cap runs out.
        AppState.ipcReading = false;
    }
}
