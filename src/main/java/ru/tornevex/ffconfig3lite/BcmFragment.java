/*
 * Builds a tools screen with a configuration text field and three action buttons. Each button asks
 * for confirmation only while AppState.isConnected is true; otherwise it sets stage to 1 and posts
 * UiStepRunnable(1) to MainActivity.uiHandler. Only the reset button sends anything: it loads the
 * "Reset" command set into MainActivity.commandBuffer, patches one entry, waits for the adapter
 * flags, then runs a CommandSender thread and posts step 8. The other two buttons open a second
 * dialog that can launch a store page. The field's text is saved to AppState.bcmConfigText in
 * onPause and put back in onResume.
 */
package ru.tornevex.ffconfig3lite;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class BcmFragment extends Fragment {

    /**
     * These static fields are reassigned on every onCreateView, so they point at the widgets of
     * the most recently inflated view.
     */
    public static EditText configEdit;
    public static Button wiperCalibrationButton;
    public static Button resetButton;
    public static Button bmsResetButton;

    /**
     * Last step posted to the UI handler: 1 when a button is pressed while disconnected, 8 after
     * the reset worker's sender thread has ended.
     */
    int stage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bcm, container, false);

        // Needed so that onCreateOptionsMenu is called and menu_bcm is inflated.
        setHasOptionsMenu(true);

        // Sets "72E" as AppState.ecuAddress every time this view is created.
        AppState.ecuAddress = "72E";

        MainActivity.toolbar.setTitle(MainActivity.resources.getString(R.string.instrumenty));
        // Uses only the first three characters of the string as the subtitle; the resource must be
        // at least three characters long, or substring throws.
        final String module = MainActivity.resources.getString(R.string.bcm).substring(0, 3);
        MainActivity.toolbar.setSubtitle(module);

        configEdit = view.findViewById(R.id.editTextBcmConfig);

        resetButton = view.findViewById(R.id.buttonResetBcm);
        // Each listener also gets the root view, whose context the dialogs use.
        resetButton.setOnClickListener(v -> onResetClicked(view, v));

        wiperCalibrationButton = view.findViewById(R.id.buttonBcmWiperCalibration);
        wiperCalibrationButton.setOnClickListener(v -> onWiperCalibrationClicked(view, v));

        bmsResetButton = view.findViewById(R.id.buttonBcmResetBMS);
        bmsResetButton.setOnClickListener(v -> onBmsResetClicked(view, v));

        return view;
    }

    /**
     * When connected, asks first, then runs the "Reset" command set on a background thread.
     * When not connected, only UiStepRunnable(1) is posted and nothing is sent.
     */
    private void onResetClicked(View view, View view1) {
        if (AppState.isConnected) {
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.Vipolnit)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Set on the UI thread before the worker starts and cleared only at
                            // the worker's end, so it stays true through the wait, the send and
                            // the step post.
                            AppState.busy = true;
                            AppState.commandSetName = "Reset";
                            // The stored Reset set must have at least twelve lines, because index
                            // 11 is overwritten next; a shorter set throws
                            // ArrayIndexOutOfBoundsException inside this click handler.
                            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
                            // Replaces the twelfth command with a fixed string, whatever the
                            // database held there.
                            MainActivity.commandBuffer[11] = "ATSH726\r";
                            Thread resetThread = new Thread() {
                                @Override
                                public void run() {
                                    int i = 0;
                                    // Polls every 1 ms until securityPending, adapterStopped and readerBusy are all
                                    // clear. After 300 polls (at least about 300 ms) it sends
                                    // anyway.
                                    while (true) {
                                        // The non-short-circuit | reads all three flags on each
                                        // poll; the result is the same as with ||.
                                        if (!(AppState.securityPending | AppState.adapterStopped | AppState.readerBusy))
                                            break;
                                        SystemClock.sleep(1);
                                        i += 1;
                                        if (i == 300) {
                                            // Only debug mode logs the timeout; the timed-out path
                                            // and the flags-cleared path reach the same send code.
                                            if (AppState.debug) {
                                                System.out.println("Ждал FragmenBcm 300");
                                            }
                                            break;
                                        }
                                    }
                                    Thread sendCommandThread = new CommandSender(MainActivity.uiHandler);
                                    sendCommandThread.start();
                                    try {
                                        // join makes this worker wait until the sender thread
                                        // ends, so step 8 is posted only after it; the UI thread
                                        // is not blocked because this runs on resetThread.
                                        sendCommandThread.join();
                                    } catch (InterruptedException e) {
                                        // If interrupted, the trace is printed and the worker goes
                                        // on to post step 8 without waiting further.
                                        e.printStackTrace();
                                    }
                                    stage = 8;
                                    MainActivity.uiHandler.post(new UiStepRunnable(8));
                                    // UiStepRunnable(8) is only queued, so it may run before or
                                    // after busy is cleared 300 ms later.
                                    SystemClock.sleep(300);
                                    AppState.busy = false;
                                }
                            };
                            resetThread.start();
                        }
                    })
                    .create();
            dialog.show();
            // Colours are set after show(), because getButton returns the buttons only once the
            // dialog has been created.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
        } else {
            stage = 1;
            MainActivity.uiHandler.post(new UiStepRunnable(1));
        }
    }

    /**
     * Two confirmations in a row. The first asks whether to run; the second offers to open a store
     * listing. No command is sent on either answer.
     */
    private void onWiperCalibrationClicked(View view, View view1) {
        if (AppState.isConnected) {
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.Vipolnit)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // This inner dialog keeps its default button colours, unlike the outer
                            // one.
                            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                                    .setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            // The market: scheme needs an installed app that
                                            // handles it; with none, startActivity throws
                                            // ActivityNotFoundException.
                                            intent.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                            startActivity(intent);
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }
                    })
                    .create();
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
        } else {
            stage = 1;
            MainActivity.uiHandler.post(new UiStepRunnable(1));
        }
    }

    /**
     * Same two-dialog flow as the wiper button, ending in the same store intent and sending
     * nothing to the adapter.
     */
    private void onBmsResetClicked(View view, View view1) {
        if (AppState.isConnected) {
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.Vipolnit)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            AlertDialog dialog = new AlertDialog.Builder(MainActivity.appContext)
                                    .setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                            startActivity(intent);
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }
                    })
                    .create();
            dialog.show();
            // These colours come from requireContext(), which throws IllegalStateException if the
            // fragment is no longer attached.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(requireContext().getColor(R.color.colorAccent));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(requireContext().getColor(R.color.colorPrimary));
        } else {
            stage = 1;
            MainActivity.uiHandler.post(new UiStepRunnable(1));
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds menu_bcm's items to the menu passed in, after anything already there.
        inflater.inflate(R.menu.menu_bcm, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set while this screen is resumed and cleared again in onPause.
        AppState.bcmSelected = true;

        // Swaps the drawer icon for the up arrow while this screen is showing; onPause reverses
        // both steps.
        MainActivity.drawerToggle.setDrawerIndicatorEnabled(false);
        MainActivity.drawerToggle.syncState();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // An empty saved string leaves the field's current text untouched.
        if(AppState.bcmConfigText.length()!=0) {
            configEdit.setText(AppState.bcmConfigText);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        AppState.bcmSelected = false;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        MainActivity.drawerToggle.syncState();
        // Because the next onResume fills the newly created configEdit from this value, typed text
        // returns even when the fragment's view is rebuilt.
        AppState.bcmConfigText = configEdit.getText().toString();
    }

}
