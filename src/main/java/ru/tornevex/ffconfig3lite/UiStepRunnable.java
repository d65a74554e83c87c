/*
 * Turns an integer step code into one UI action. In the shown code, worker threads post instances
 * either to MainActivity.uiHandler or to their own handler. Each code is tested in a separate if
 * block against the single field, so at most one block runs per instance. The blocks fall into
 * groups: toasts; showing, titling, updating and dismissing the shared wait dialog; yes/no dialogs
 * that set the AppState scan flags and may start a read thread; the floating action button
 * animations; and the two baud-rate dialogs. Blocks read shared AppState and static view fields
 * rather than holding data of their own.
 */
package ru.tornevex.ffconfig3lite;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

// Runs on the UI thread; code selects which UI action to perform.
public class UiStepRunnable implements Runnable {


    /**
     * Code 6 and values outside 0-33 do nothing. Shared state such as AppState.statusText is
     * read when run() executes, not when the runnable is posted. A write made in between therefore
     * changes what is shown.
     */
    int code;

    /**
     * Any int is accepted without a range check.
     */
    public UiStepRunnable(int code) {
        this.code = code;


    }
    @Override
    public void run() {

        // Code 0 shows the connected toast and slides the main button down by its height plus its
        // bottom margin; for example, 56 px tall with a 16 px margin gives a move of 72 px.
        if (code == 0) {
            MainActivity.toast.setText(R.string.Soedinenie_ustanovleno);
            MainActivity.toast.show();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) MainActivity.fabMain.getLayoutParams();
            int margin = params.bottomMargin;
            MainActivity.fabMain.animate().translationY(MainActivity.fabMain.getHeight() + margin).setInterpolator(new LinearInterpolator()).start();

            // When fabsHidden is true, the three buttons and the labels get the open animation,
            // the buttons are made unclickable and the flag is cleared. Code 28 does the same
            // without the check.
            if (AppState.fabsHidden) {
                MainActivity.fabUsb.startAnimation(MainActivity.fabOpenAnimation);
                MainActivity.fabUsb.setClickable(false);
                MainActivity.fabBluetooth.startAnimation(MainActivity.fabOpenAnimation);
                MainActivity.fabBluetooth.setClickable(false);
                MainActivity.fabWifi.startAnimation(MainActivity.fabOpenAnimation);
                MainActivity.fabWifi.setClickable(false);
                MainActivity.fabLabels.startAnimation(MainActivity.fabOpenAnimation);

                AppState.fabsHidden = false;
            }

        }
        // Code 1 shows the not-connected toast and returns the main button to translation 0, as
        // code 25 does.
        if (code == 1){
            MainActivity.toast.setText(R.string.net_els27);
            MainActivity.toast.show();
            MainActivity.fabMain.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();

        }
        if (code == 2){
            // Code 2 shows the toast with whatever text was last set on it elsewhere.
            MainActivity.toast.show();
        }
        if (code == 3){
            MainActivity.toast.setText(R.string.fail_kopii_neveren);
            MainActivity.toast.show();
        }
        if (code == 4){
            MainActivity.toast.setText(R.string.Prochitayte_Konfig);
            MainActivity.toast.show();
        }
        if (code == 5) {
            // One-button message box for AppState.statusText. Yes only closes it.
            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.appContext)
                    .setMessage(AppState.statusText)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
        }

        // Code 7 opens the wait dialog. Its title is set only while programming or reading;
        // otherwise it keeps its previous title.
        if (code == 7) {
            // If show throws, the trace is printed and the progress-bar lookup below still runs.
            try {

                if (AppState.programmingActive | AppState.readingActive) {
                    MainActivity.waitDialog.setTitle(R.string.wait_please);
                }
                MainActivity.waitDialog.show();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The bar is looked up again in the dialog's window on each use and stored in the
            // shared static.
            MainActivity.circleProgressBar = MainActivity.waitDialog.getWindow().findViewById(R.id.progressBar);
            // The bar is zeroed in a read phase combined with an error phase when none of reset,
            // check or wipe is set, and also whenever programming or reading is active.
            if(AppState.readPhase & AppState.errorPhase & !AppState.resetPhase & !AppState.checkPhase & !AppState.wipePhase){MainActivity.circleProgressBar.setProgress(0);}
            if(AppState.programmingActive | AppState.readingActive) {MainActivity.circleProgressBar.setProgress(0);}

        }
        if (code == 8){
            MainActivity.waitDialog.dismiss();
        }
        // Code 9 refreshes progress. The blocks below are not exclusive, so when several phase
        // flags are set, more than one of them writes the bar and the last write wins.
        if (code == 9) {
            if (AppState.readPhase & AppState.isConnected) {
                MainActivity.waitDialog.setTitle(R.string.wait_please);
                // For info reads, progress counts modules through InfoReadThread's counter, not
                // commands.
                AppState.progressValue = InfoReadThread.moduleIndex;
                MainActivity.circleProgressBar = MainActivity.waitDialog.getWindow().findViewById(R.id.progressBar);
                // Integer division: module 3 of 8 gives 300 / 8 = 37. An empty moduleIds throws
                // ArithmeticException.
                int progress = (AppState.progressValue * 100) / AppState.moduleIds.length;
                MainActivity.circleProgressBar.setProgress(progress);
            }
            if (AppState.errorPhase & AppState.isConnected) {
                MainActivity.waitDialog.setTitle(R.string.wait_please);
                if (AppState.commandSetName.equals("EraseError")) {
                }
                // Only ReadError copies ErrorReadThread.moduleIndex; any other set name keeps the
                // previous progressValue, including EraseError.
                if (AppState.commandSetName.equals("ReadError")) {
                    AppState.progressValue = ErrorReadThread.moduleIndex;
                }
                MainActivity.circleProgressBar = MainActivity.waitDialog.getWindow().findViewById(R.id.progressBar);
                // Same integer formula as the info-read block, also taken over moduleIds.length.
                int progress = (AppState.progressValue * 100) / AppState.moduleIds.length;
                MainActivity.circleProgressBar.setProgress(progress);
            }
            // In command phases, the title comes from progressTitle only while programming or
            // reading.
            if (AppState.programPhase | AppState.calibPhase | AppState.resetPhase | AppState.checkPhase | AppState.wipePhase | AppState.adapterPhase) {
                if(AppState.programmingActive | AppState.readingActive) { MainActivity.waitDialog.setTitle(AppState.progressTitle);}
                else {MainActivity.waitDialog.setTitle(R.string.wait_please);}
                // progressValue only ever rises here, so a commandIndex that restarts lower leaves
                // the bar where it was until the index passes the old value.
                if (CommandSender.commandIndex > AppState.progressValue) {
                    AppState.progressValue = CommandSender.commandIndex;
                }
                MainActivity.circleProgressBar = MainActivity.waitDialog.getWindow().findViewById(R.id.progressBar);
                // The division is done in int, so the result is truncated:
                // command 7 of 12 gives 700 / 12 = 58. An empty commands array throws
                // ArithmeticException.
                int progress = AppState.progressValue * 100 / CommandSender.commands.length;
                MainActivity.circleProgressBar.setProgress(progress);
            }
            // For CheckAdapter the index is copied without the rise-only check, so the bar can
            // move backwards.
            if (AppState.commandSetName.equals("CheckAdapter")) {
                MainActivity.waitDialog.setTitle(R.string.wait_please);
                AppState.progressValue = CommandSender.commandIndex;
                MainActivity.circleProgressBar = MainActivity.waitDialog.getWindow().findViewById(R.id.progressBar);
                int progress = AppState.progressValue * 100 / CommandSender.commands.length;
                MainActivity.circleProgressBar.setProgress(progress);
            }
        }

        if (code == 10) {
            // Codes 10 and 11 differ only in which of readMode and restartScan yes sets before
            // starting ErrorReadThread. Codes 16 and 17 do the same with InfoReadThread.
            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.appContext)
                    .setMessage(AppState.statusText)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppState.readMode = true;
                            AppState.restartScan = false;
                            // The thread is started from the dialog's click handler on the UI
                            // thread and is given the shared uiHandler.
                            Thread thr1 = new ErrorReadThread(MainActivity.uiHandler);
                            thr1.start();

                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
        }
        if (code == 11) {
            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.appContext)
                    .setMessage(AppState.statusText)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppState.readMode = false;
                            AppState.restartScan = true;
                            Thread thr1 = new ErrorReadThread(MainActivity.uiHandler);
                            thr1.start();
                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
        }
        // Codes 12 and 13 set the same flags as codes 10 and 11 but start no thread. In all four
        // codes, No does nothing.
        if (code == 12) {
            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.appContext)
                    .setMessage(AppState.statusText)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppState.readMode = true;
                            AppState.restartScan = false;
                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
        }
        if (code == 13) {
            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.appContext)
                    .setMessage(AppState.statusText)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppState.readMode = false;
                            AppState.restartScan = true;
                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
        }
        // Code 14 resets the wait dialog title and leaves the progress bar alone.
        if (code == 14) {
            MainActivity.waitDialog.setTitle(R.string.wait_please);
        }
        if (code == 15) {
            // The title is AppState.statusText with a "Baudrate=" prefix. Codes 22 and 31 do
            // the same for the two baud-rate dialogs.
            MainActivity.waitDialog.setTitle("Baudrate="+AppState.statusText);
        }
        if (code == 16) {
            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.appContext)
                    .setMessage(AppState.statusText)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppState.readMode = true;
                            AppState.restartScan = false;
                            Thread thr1 = new InfoReadThread(MainActivity.uiHandler);
                            thr1.start();

                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
        }
        if (code == 17) {
            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.appContext)
                    .setMessage(AppState.statusText)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AppState.readMode = false;
                            AppState.restartScan = true;
                            Thread thr1 = new InfoReadThread(MainActivity.uiHandler);
                            thr1.start();

                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
        }
        // Code 18 shows the read-first toast.
        if (code == 18) {
            MainActivity.toast.setText(R.string.read_first);
            MainActivity.toast.show();

        }
        // Code 19 is a one-button dialog in which only Yes runs the calibration write.
        if (code == 19) {
            final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.appContext)
                    .setMessage(AppState.statusText)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The waits and the join below run on their own thread, not the UI's.
                            new Thread() { @Override public void run() {
                            // wiperCalibrate is cleared before anything is sent.
                            AppState.wiperCalibrate = false;
                            AppState.commandSetName = "WriteBcmWiperCalibration";
                            // The list is loaded on the worker thread and must hold at least 12
                            // entries for the overwrite of entry 11.
                            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
                            MainActivity.commandBuffer[11] = "ATE0 \r";
                            int x = 0;
                            // wait for the adapter to become idle, at most about 300 ms
                            while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy)
                            {
                                SystemClock.sleep(1);
                                x++;
                                if (x == 300)
                                {
                                    if (AppState.debug) {System.out.println("Ждал WriteBcmWiperCalibration 300");}
                                    break;

                                }
                            }

                            Thread thr1 = new CommandSender(MainActivity.uiHandler);
                            thr1.start();
                            try {
                                thr1.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // This writes the code field of the outer instance, which has already
                            // run. The newly posted instance carries 8 and dismisses the wait
                            // dialog.
                            code = 8;
                            MainActivity.uiHandler.post(new UiStepRunnable(code));
                            // x is reset so that the second idle wait gets its own 300 ms limit.
                            x = 0;
                            while (AppState.adapterStopped | AppState.securityPending | AppState.readerBusy)
                            {
                                SystemClock.sleep(1);
                                x++;
                                if (x == 300)
                                {
                                    if (AppState.debug) {System.out.println("Ждал WriteBcmWiperCalibration 300");}
                                    break;

                                }
                            }
                            // busy is cleared only after the second idle wait has ended.
                            AppState.busy = false;
                            }}.start();
                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
        }

        // Code 20 shows BaudRate.dialog and stores its progress bar in BaudRate.progressBar.
        if (code == 20) {
            BaudRate.dialog.show();
            BaudRate.progressBar = BaudRate.dialog.getWindow().findViewById(R.id.progressBar);
        }
        // The dialog is always dismissed. Firmware, serial number and spinner are filled only when
        // both elmDetected and sendComplete are true.
        if (code == 21) {
            BaudRate.dialog.dismiss();
            if (AppState.elmDetected & AppState.sendComplete) {
                String firmware = MainActivity.resources.getString(R.string.Firmware) + " " + AppState.firmwareVersion;
                BaudRate.firmwareText.setText(firmware);
                String sn = MainActivity.resources.getString(R.string.Sn) + " " + AppState.serialNumber;
                BaudRate.snText.setText(sn);
                BaudRate.baudRateSpinner.setSelection(AppState.selectedBaudIndex);
            }
        }
        if (code == 22) {
            BaudRate.dialog.setTitle("Baudrate="+AppState.statusText);
        }
        // Code 23 uses integer progress over the baud list; for example, index 2 of 5 rates gives
        // 200 / 5 = 40. An empty list throws ArithmeticException.
        if (code == 23) {
            AppState.progressValue = BaudRateScanner.baudIndex;
            BaudRate.progressBar = BaudRate.dialog.getWindow().findViewById(R.id.progressBar);
            int progress = AppState.progressValue * 100 / BaudRateScanner.baudRates.length;
            BaudRate.progressBar.setProgress(progress);
        }
        // Code 24 dismisses the dialog without filling any fields, unlike code 21.
        if (code == 24) {
            BaudRate.dialog.dismiss();
        }
        // Code 25 returns the main button to translation 0 without showing a toast.
        if (code == 25) {
            MainActivity.fabMain.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
        }
        // Code 26 draws the USB baud search on the main wait dialog's bar, using the same integer
        // formula as code 23.
        if (code == 26) {
            AppState.progressValue = UsbConnectThread.baudIndex;
            MainActivity.circleProgressBar = MainActivity.waitDialog.getWindow().findViewById(R.id.progressBar);
            int progress = AppState.progressValue * 100 / UsbConnectThread.baudRates.length;
            MainActivity.circleProgressBar.setProgress(progress);
        }
        // Code 27 toggles the buttons. When fabsHidden is true it plays the open animation and
        // disables clicks; when false it plays the close animation and enables clicks. The flag is
        // flipped either way.
        if (code == 27) {
            if (AppState.fabsHidden) {
                MainActivity.fabUsb.startAnimation(MainActivity.fabOpenAnimation);
                MainActivity.fabUsb.setClickable(false);
                MainActivity.fabBluetooth.startAnimation(MainActivity.fabOpenAnimation);
                MainActivity.fabBluetooth.setClickable(false);
                MainActivity.fabWifi.startAnimation(MainActivity.fabOpenAnimation);
                MainActivity.fabWifi.setClickable(false);
                MainActivity.fabLabels.startAnimation(MainActivity.fabOpenAnimation);
                AppState.fabsHidden = false;
            } else {
                MainActivity.fabUsb.startAnimation(MainActivity.fabCloseAnimation);
                MainActivity.fabUsb.setClickable(true);
                MainActivity.fabBluetooth.startAnimation(MainActivity.fabCloseAnimation);
                MainActivity.fabBluetooth.setClickable(true);
                MainActivity.fabWifi.startAnimation(MainActivity.fabCloseAnimation);
                MainActivity.fabWifi.setClickable(true);
                MainActivity.fabLabels.startAnimation(MainActivity.fabCloseAnimation);
                AppState.fabsHidden = true;
            }

        }
        // Code 28 always plays the open animation, whatever fabsHidden holds.
        if (code == 28) {
            MainActivity.fabUsb.startAnimation(MainActivity.fabOpenAnimation);
            MainActivity.fabUsb.setClickable(false);
            MainActivity.fabBluetooth.startAnimation(MainActivity.fabOpenAnimation);
            MainActivity.fabBluetooth.setClickable(false);
            MainActivity.fabWifi.startAnimation(MainActivity.fabOpenAnimation);
            MainActivity.fabWifi.setClickable(false);
            MainActivity.fabLabels.startAnimation(MainActivity.fabOpenAnimation);
            AppState.fabsHidden = false;
        }
        // Codes 29 to 33 mirror codes 20 to 24 for BaudRateElm.dialog, except for the firmware
        // handling in code 30.
        if (code == 29) {
            BaudRateElm.dialog.show();
            BaudRateElm.progressBar = BaudRateElm.dialog.getWindow().findViewById(R.id.progressBar);
        }
        if (code == 30) {
            BaudRateElm.dialog.dismiss();

            // Unlike code 21, the firmware line is written even without firmware info. Only the
            // spinner depends on elmDetected.
            String firmware = MainActivity.resources.getString(R.string.Firmware) + " " + AppState.firmwareVersion;
            BaudRateElm.firmwareText.setText(firmware);

            if (AppState.elmDetected) {
                BaudRateElm.baudRateSpinner.setSelection(AppState.selectedBaudIndex);
            }
        }
        if (code == 31) {
            BaudRateElm.dialog.setTitle("Baudrate="+AppState.statusText);
        }
        // Same formula as code 23, using ElmBaudRateScanner's index and rate list.
        if (code == 32) {
            AppState.progressValue = ElmBaudRateScanner.baudIndex;
            BaudRateElm.progressBar = BaudRateElm.dialog.getWindow().findViewById(R.id.progressBar);
            int progress = AppState.progressValue * 100 / ElmBaudRateScanner.baudRates.length;
            BaudRateElm.progressBar.setProgress(progress);
        }
        // Code 33 only dismisses the dialog.
        if (code == 33) {
            BaudRateElm.dialog.dismiss();
        }

    }
}
