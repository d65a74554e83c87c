package ru.tornevex.ffconfig3lite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.d_2;
import androidx.appcompat.app.e;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.io.IOException;

/**
 * Screen for reading and writing the baud rate. Views and port are static, so MyReceiver can reach
 * BaudRate.port. onCreate replaces them each time.
 */
public class BaudRate extends e {
    public static d_2 dialog;
    public static d_2.a_2 dialogBuilder;
    public static View progressView;
    public static CircleProgressBar progressBar;
    public static Spinner baudRateSpinner;
    public static TextView snText;
    public static TextView firmwareText;
    public static Button readButton;
    public static Button writeButton;
    public static UsbSerialPort port;
    public static b.c.a.a.a.a_2 elmConnection;
    int status;

    /**
     * Reading needs an attached USB device. Without one, step 1 is posted to the UI handler.
     */
    private void onReadClicked(View view) {
            if (AppState.usbAttached) {
                final d_2 baudrateReadDialog = new d_2.a_2(this)
                        .o(R.string.Prochitat)
                        .i(android.R.string.no, null)
                        .l(android.R.string.yes, (dialog, which) -> new Thread() { // read
                            @Override
                            public void run() {
                                super.run();
                                // The outer thread blocks on join so the UI thread stays free.
                                // Step 8 is posted only after the scanner ends, even if the join
                                // is interrupted.
                                Thread baudRateScanner = new BaudRateScanner2();
                                baudRateScanner.start();
                                try {
                                    baudRateScanner.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                status = 8;
                                // status is copied into the runnable when posted, so a later write
                                // to the field does not change it.
                                MainActivity.uiHandler.post(new UiStepRunnable(status));
                            }
                        }.start()).a();
                baudrateReadDialog.show();
                baudrateReadDialog.e(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                baudrateReadDialog.e(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else {
                status = 1;
                MainActivity.uiHandler.post(new UiStepRunnable(status));
            }
    }

    /**
     * Writing needs an open port, otherwise step 18 is posted. Unlike reading, no step is posted
     * when BaudRateSetter finishes.
     */
    private void onWriteClicked(View view) {
        if (port != null) {
            final d_2 baudrateWriteDialog = new d_2.a_2(this)
                    .o(R.string.Zapisat)
                    .i(android.R.string.no, null)
                    .l(android.R.string.yes, (dialog, which) -> new Thread() { // write
                        @Override
                        public void run() {
                            new BaudRateSetter().start();
                        }
                    }.start())
                    .a();
            baudrateWriteDialog.show();
            baudrateWriteDialog.e(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            baudrateWriteDialog.e(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        else {
            status = 18;
            MainActivity.uiHandler.post(new UiStepRunnable(status));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.setting_baudrate);
        A().s(true);
        A().t(true);
        dialogBuilder = new d_2.a_2(BaudRate.this);
        dialogBuilder.p(getString(R.string.wait_please));
        progressView = (LinearLayout) getLayoutInflater().inflate(R.layout.progress_bar, null);
        dialogBuilder.q(progressView);
        dialog = dialogBuilder.a();
        // The wait dialog cannot be dismissed by back or by touching outside.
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
        // Any options item, including the home button, closes the screen.
        BaudRate.super.finish();
        return true;
    }

    @Override
    protected void onStop() {
        // The port is closed and cleared on every stop, so writing is refused until the port is
        // set again. A failed close is only logged, and port is still cleared.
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
