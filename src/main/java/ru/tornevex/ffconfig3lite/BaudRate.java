/*
 * Screen for reading and writing a baud rate over a USB serial link, with serial-number and
 * firmware fields. `onCreate` builds a non-cancelable "wait" dialog and stores the views in public
 * static fields that other classes can reach. When `AppState.usbAttached` is set, Read confirms
 * and then, on a background thread, runs `BaudRateScanner`, waits for it and posts status 8 to
 * `MainActivity.uiHandler`. Write confirms and starts `BaudRateSetter` only when the static `port`
 * is set. Otherwise status 1 or 18 is posted, and `onStop` closes and clears `port`.
 */
package ru.tornevex.ffconfig3lite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.io.IOException;

public class BaudRate extends AppCompatActivity {
    public static AlertDialog dialog;
    public static AlertDialog.Builder dialogBuilder;
    public static View progressView;
    public static CircleProgressBar progressBar;
    public static Spinner baudRateSpinner;
    public static TextView snText;
    public static TextView firmwareText;
    public static Button readButton;
    public static Button writeButton;
    public static UsbSerialPort port;
    public static com.hoho.android.usbserial.util.SerialInputOutputManager elmConnection;
    /**
     * Set just before each post; each `UiStepRunnable` is built with the value current at that
     * moment.
     */
    int status;

    private void onReadClicked(View view) {
            if (AppState.usbAttached) {
                final AlertDialog baudrateReadDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.Prochitat)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> new Thread() { // read
                            @Override
                            public void run() {
                                super.run();
                                Thread baudRateScanner = new BaudRateScanner();
                                baudRateScanner.start();
                                try {
                                    // The outer thread waits for the scanner, so status 8 is
                                    // posted only after scanning ends; an interrupt is printed and
                                    // the post still happens.
                                    baudRateScanner.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                status = 8;
                                MainActivity.uiHandler.post(new UiStepRunnable(status));
                            }
                        }.start()).create();
                baudrateReadDialog.show();
                // `getButton` returns the buttons only after `show()`, so the colours must be set
                // after it.
                baudrateReadDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                baudrateReadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else {
                status = 1;
                MainActivity.uiHandler.post(new UiStepRunnable(status));
            }
    }

    private void onWriteClicked(View view) {
        if (port != null) {
            final AlertDialog baudrateWriteDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> new Thread() { // write
                        @Override
                        public void run() {
                            // The wrapper thread only starts the setter and ends; nothing waits
                            // for it and no status is posted here.
                            new BaudRateSetter().start();
                        }
                    }.start())
                    .create();
            baudrateWriteDialog.show();
            baudrateWriteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            baudrateWriteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        else {
            // No open port: the write is refused and status 18 is shown instead.
            status = 18;
            MainActivity.uiHandler.post(new UiStepRunnable(status));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setting_baudrate);
        // Shows an Up arrow; `onOptionsItemSelected` finishes the screen for any item.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        dialogBuilder = new AlertDialog.Builder(BaudRate.this);
        dialogBuilder.setTitle(getString(R.string.wait_please));
        progressView = (LinearLayout) getLayoutInflater().inflate(R.layout.progress_bar, null);
        dialogBuilder.setView(progressView);
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        baudRateSpinner = (Spinner) findViewById(R.id.spinerBaudrate);
        readButton = (Button) findViewById(R.id.buttonReadBaudrate);
        writeButton = (Button) findViewById(R.id.buttonWriteBaudrate);
        snText = (TextView) findViewById(R.id.textViewBaudrateSn);
        firmwareText = (TextView) findViewById(R.id.textViewBaudrateFirmware);
        readButton.setOnClickListener(view -> onReadClicked(view));
        writeButton.setOnClickListener(view -> onWriteClicked(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        BaudRate.super.finish();
        return true;
    }

    @Override
    protected void onStop() {
        // Closing on stop and then nulling makes a later Write click report status 18 until
        // something assigns `port` again.
        if (port != null) {
            try {
                port.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            port = null;
        }
        super.onStop();
    }
}
