/*
 * Reads the cruise and repeater settings on a worker thread and sets two switches to match. It
 * loads the Define_Ipc command set into MainActivity.commandBuffer, runs it on a CommandSender
 * thread and joins it. It then waits up to 300 one-millisecond passes for the adapter, security
 * and reader flags to clear. If any of the four type flags is set, it runs ReadIpcConfigOne with a
 * type-specific request in slot 13 and decodes AppState.ipcConfigResponse; otherwise it posts an
 * undefined-block status. AppState.ipcReadRunning stays true until the end of run.
 */
package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

public class ReadIpcCruiseRepeaterThread extends Thread {
    Handler handler;
    /**
     * Step code handed to UiStepRunnable: 5 when no type is found, then 8 in both branches.
     */
    int step;
    /**
     * Counts the 1 ms passes; both wait loops share it, so it is reset between them.
     */
    int time = 0;

    public ReadIpcCruiseRepeaterThread(Handler handler){
        this.handler = handler;
    }
    public void run(){
        AppState.ipcReadRunning = true;
        // The type flags are cleared before sending, so a flag left by an earlier read cannot
        // choose the request below.
        AppState.ipcFirstTypeFound = false;
        AppState.ipcSecondTypeFound = false;
        AppState.ipcThirdTypeFound = false;
        AppState.ipcFourthTypeFound = false;

        AppState.ipcValue2 = "";
        AppState.ipcValue5 = "";
        AppState.ipcValue10 = "";
        AppState.ipcValue3 = "";

        AppState.commandSetName = "Define_Ipc";
        // The loaded list is patched in place: slot 10 gets the ST command when
        // AppState.stnAdapter is set, otherwise the AT form.
        MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
        if (AppState.stnAdapter) {
            MainActivity.commandBuffer[10] = "ST P53 \r";
        } else {
            MainActivity.commandBuffer[10] = "AT SPB \r";
        }
        Thread thread = new CommandSender(handler);
        thread.start();

        try {
            // join blocks until the sender finishes, so the type flags are checked only after the
            // whole Define_Ipc set has run; an interrupt is only printed and the run goes on.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Таймаут выхода из цикла = 300 проходов с минимальной паузой в цикле: 1 мсек.
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
            SystemClock.sleep(1);

            time = time + 1;
            if (time == 300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcComp2On" + " " + time);
                break;
            }
        }

        if (AppState.ipcSecondTypeFound | AppState.ipcThirdTypeFound | AppState.ipcFirstTypeFound | AppState.ipcFourthTypeFound) {
            //читаем текущую конфигурацию
            AppState.commandSetName = "ReadIpcConfigOne";
            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
            if (AppState.stnAdapter) {
                MainActivity.commandBuffer[10] = "ST P53 \r";
            } else {
                MainActivity.commandBuffer[10] = "AT SPB \r";
            }

            // These ifs are not exclusive: if several flags are set, the last true one wins, so
            // the fourth type overrides the third, the third the second, and so on.
            if (AppState.ipcFirstTypeFound) MainActivity.commandBuffer[13] = "03 22 DE 04 00 00 00 00 \r";
            if (AppState.ipcSecondTypeFound) MainActivity.commandBuffer[13] = "03 22 DE 1B 00 00 00 00 \r";
            if (AppState.ipcThirdTypeFound) MainActivity.commandBuffer[13] = "03 22 DE 09 00 00 00 00 \r";
            if (AppState.ipcFourthTypeFound) MainActivity.commandBuffer[13] = "03 22 DE 03 00 00 00 00 \r";

            Thread thread1 = new CommandSender(handler);
            thread1.start();
            try {
                thread1.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A response shorter than two characters is not decoded, and the switches keep their
            // previous state.
            if (AppState.ipcConfigResponse.length() >= 2) {
                // cruise and repeater share the answer: bits 0 and 1 of its first byte
                AppState.cruiseChecked = IpcSettingReader.bit(AppState.ipcConfigResponse, 0);
                AppState.repeaterChecked = IpcSettingReader.bit(AppState.ipcConfigResponse, 1);
                // The switch update is posted to the handler's thread because this code runs on a
                // worker thread.
                handler.post(() -> {
                    UsefulFragment.cruiseSwitch.setChecked(AppState.cruiseChecked);
                    UsefulFragment.repeaterSwitch.setChecked(AppState.repeaterChecked);
                });
            }
        } else {
            AppState.statusText = MainActivity.resources.getString(R.string.block_neopredelrn);
            step = 5;
            handler.post(new UiStepRunnable(step));
        }
        // Reached from both branches, so with no type found the UI gets step 5 and then step 8.
        step = 8;
        handler.post(new UiStepRunnable(step));

        // Without this reset, a first wait that stopped at 300 would leave time at 300. The second
        // loop would then count 301, 302 and so on, never match time == 300, and spin until the
        // flags clear.
        time = 0;
        // Таймаут выхода из цикла = 300 проходов с минимальной паузой в цикле: 1 мсек.
        while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy) {
            SystemClock.sleep(1);

            time = time + 1;
            if (time == 300) {
                if (AppState.debug) System.out.println("Ждал ReadIpcCruise" + " " + time);
                break;
            }

        }
        AppState.ipcReadRunning = false;
    }
}
