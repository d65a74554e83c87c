/*
 * ELM settings screen, with the same flow as `BaudRate` but its own static fields and layout ids.
 * A confirmed Read runs `ElmBaudRateScanner` on a thread that waits for it and then posts status
 * 8. A confirmed Write starts `ElmBaudRateThread` without waiting or posting. Read requires
 * `AppState.usbAttached` and Write requires the static `port`; otherwise status 1 or 18 goes to
 * `MainActivity.uiHandler`. `onStop` closes `port` and sets it to null.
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

/**
 * ELM variant of BaudRate. It uses ElmBaudRateScanner for reading, ElmBaudRateThread for writing, and
 * has no serial number field.
 */
public class BaudRateElm extends AppCompatActivity {
    public static AlertDialog dialog;
    public static AlertDialog.Builder dialogBuilder;
    public static View progressView;
    public static CircleProgressBar progressBar;
    public static Spinner baudRateSpinner;
    public static Button readButton;
    public static Button writeButton;
    public static TextView firmwareText;
    public static UsbSerialPort port;
    public static com.hoho.android.usbserial.util.SerialInputOutputManager elmConnection;
    /**
     * Assigned right before each post, so the runnable receives 8, 1 or 18.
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
                            // The join below keeps status 8 from being posted before the scanner
                            // thread finishes, even when the wait is interrupted.
                            Thread baudRateScanner = new ElmBaudRateScanner();
                            baudRateScanner.start();
                            try {
                                baudRateScanner.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            status = 8;
                            MainActivity.uiHandler.post(new UiStepRunnable(status));
                        }
                    }.start()).create();
            baudrateReadDialog.show();
            // Button colours can only be set after `show()`, when `getButton` returns the created
            // buttons.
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
            final AlertDialog baudrateWriteDialog = new AlertDialog.Builder(BaudRateElm.this).setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> new Thread() { // write
                        @Override
                        public void run() {
                            // Fire and forget: the outer thread exits at once and no result status
                            // is posted from here.
                            new ElmBaudRateThread().start();
                        }
                    }.start()).create();
            baudrateWriteDialog.show();
            baudrateWriteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            baudrateWriteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        else {
            // With no open port nothing is written and status 18 is shown.
            status = 18;
            MainActivity.uiHandler.post(new UiStepRunnable(status));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setting_baudrate_elm);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.wait_please));
        progressView = (LinearLayout) getLayoutInflater().inflate(R.layout.progress_bar, null);
        dialogBuilder.setView(progressView);
        // The wait dialog cannot be dismissed by tapping outside or pressing Back.
        dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        baudRateSpinner = (Spinner) findViewById(R.id.spinerBaudrateElm);
        readButton = (Button) findViewById(R.id.buttonReadBaudrateElm);
        writeButton = (Button) findViewById(R.id.buttonWriteBaudrateElm);
        firmwareText = (TextView) findViewById(R.id.textViewBaudrateFirmwareElm);
        readButton.setOnClickListener(view -> onReadClicked(view));
        writeButton.setOnClickListener(view -> onWriteClicked(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, including Up, just finishes the screen.
        BaudRateElm.super.finish();
        return true;
    }

    @Override
    protected void onStop() {
        // After close, `port` is nulled so a later Write click reports status 18.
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
