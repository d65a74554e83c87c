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
 * ELM variant of BaudRate. It uses BaudRateScanner for reading, ElmBaudRateThread for writing, and
 * has no serial number field.
 */
public class BaudRateElm extends e {
    public static d_2 dialog;
    public static d_2.a_2 dialogBuilder;
    public static View progressView;
    public static CircleProgressBar progressBar;
    public static Spinner baudRateSpinner;
    public static Button readButton;
    public static Button writeButton;
    public static TextView firmwareText;
    public static UsbSerialPort port;
    public static b.c.a.a.a.a_2 elmConnection;
    int status;

    private void onReadClicked(View view) {
        // Reading needs an attached USB device. Otherwise step 1 is posted.
        if (AppState.usbAttached) {
            final d_2 baudrateReadDialog = new d_2.a_2(this)
                    .o(R.string.Prochitat)
                    .i(android.R.string.no, null)
                    .l(android.R.string.yes, (dialog, which) -> new Thread() { // read
                        @Override
                        public void run() {
                            super.run();
                            // Joined off the UI thread so step 8 follows the scan's end. An
                            // interrupt still posts 8.
                            Thread baudRateScanner = new BaudRateScanner();
                            baudRateScanner.start();
                            try {
                                baudRateScanner.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            status = 8;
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

    private void onWriteClicked(View view) {
        // A null port refuses the write with step 18. The write thread reports nothing back here.
        if (port != null) {
            final d_2 baudrateWriteDialog = new d_2.a_2(BaudRateElm.this).o(R.string.Zapisat)
                    .i(android.R.string.no, null)
                    .l(android.R.string.yes, (dialog, which) -> new Thread() { // write
                        @Override
                        public void run() {
                            new ElmBaudRateThread().start();
                        }
                    }.start()).a();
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
        setContentView(R.layout.setting_baudrate_elm);
        A().s(true);
        A().t(true);
        dialogBuilder = new d_2.a_2(this);
        dialogBuilder.p(getString(R.string.wait_please));
        progressView = (LinearLayout) getLayoutInflater().inflate(R.layout.progress_bar, null);
        dialogBuilder.q(progressView);
        dialog = dialogBuilder.a();
        // Keeps the wait dialog open until code dismisses it.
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
        // Every menu item, including up navigation, finishes the screen.
        BaudRateElm.super.finish();
        return true;
    }

    @Override
    protected void onStop() {
        // Closing on stop means a later write is refused until the port is set again. A close
        // error is logged and the reference still cleared.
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
