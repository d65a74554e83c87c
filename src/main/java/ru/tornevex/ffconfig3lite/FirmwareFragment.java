/*
 * Shows the firmware screen: it inflates the layout, sets the toolbar subtitle and wires each
 * write button to its own dialog method. The two spinner positions are kept in static AppState
 * fields across pause and resume, so they outlive this fragment instance. A stored value of -1
 * means no position has been saved yet. firmwareVisible is true only between onResume and onPause.
 */
package ru.tornevex.ffconfig3lite;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * Firmware screen with two write buttons. Both lead only to a dialog pointing to the full app's
 * store page, or post step 1 when isConnected is off.
 */
public class FirmwareFragment extends Fragment {

    Button runButton;
    Button runPcmButton;

    Spinner firmwareSpinner;
    Spinner pcmSpinner;

    /**
     * Holds the step code posted when no connection is open; only the value 1 is ever set.
     */
    int resultFlag;

    /**
     * With isConnected on, "yes" in the first dialog opens a second one, and "yes" there opens
     * the store page for the full package. With it off, no dialog is shown and step 1 is posted at
     * once.
     */
    private void showFirmwareWriteDialog(View view, View v) {
        if (AppState.isConnected) {
            AlertDialog alert = new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            AlertDialog alert = new AlertDialog.Builder(MainActivity.appContext)
                                    .setMessage(R.string.Dostupno_v_polnoi_platno)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);
                                        }
                                    })
                                    .create();
                            alert.show();
                        }
                    })
                    .create();
            alert.show();

            // getButton is called after show(), because the dialog's buttons are only created once
            // it is shown; before that the calls would find no buttons.
            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(getResources().getColor(R.color.colorAccent));

            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(getResources().getColor(R.color.colorPrimary));

        }
        else {
            // Posted through MainActivity.uiHandler, not this fragment, so the step is handled the
            // same way as steps posted from worker threads.
            resultFlag = 1;
            MainActivity.uiHandler.post(new UiStepRunnable(resultFlag));
        }

    };

    /**
     * Repeats the flow of showFirmwareWriteDialog step for step. Neither method reads
     * firmwareSpinner or pcmSpinner, so the chosen item never changes what the button does.
     */
    private void showPcmWriteDialog(View view, View v) {
        if (AppState.isConnected) {
            AlertDialog alert = new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The inner dialog is built from MainActivity.appContext, while the
                            // outer one uses the inflated view's context.
                            AlertDialog alert = new AlertDialog.Builder(MainActivity.appContext)
                                    .setMessage(R.string.Dostupno_v_polnoi_platno)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);
                                        }
                                    })
                                    .create();
                            alert.show();
                        }
                    })
                    .create();
            alert.show();

            Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
            nbutton.setTextColor(getResources().getColor(R.color.colorAccent));

            Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            pbutton.setTextColor(getResources().getColor(R.color.colorPrimary));

        }
        else {
            resultFlag = 1;
            MainActivity.uiHandler.post(new UiStepRunnable(resultFlag));
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firmware,container,false);

        // setHasOptionsMenu and the toolbar calls run each time the view is created, so returning
        // to this screen restores its title and subtitle.
        setHasOptionsMenu(true);
        MainActivity.toolbar.setTitle(R.string.app_name);
        MainActivity.toolbar.setSubtitle(R.string.firmware);

        firmwareSpinner = view.findViewById(R.id.spinnerFirmware);
        pcmSpinner = view.findViewById(R.id.spinnerFirmwarePcm);

        runButton = view.findViewById(R.id.buttonFirmwareRun);
        // Both lambdas capture the inflated view; the dialog methods use it as the context for the
        // first dialog.
        runButton.setOnClickListener(v -> showFirmwareWriteDialog(view, v));

        runPcmButton = view.findViewById(R.id.buttonFirmwarePcmRun);
        runPcmButton.setOnClickListener(v -> showPcmWriteDialog(view, v));

        return view;
    }

    @Override
    public void onResume() {
        AppState.firmwareVisible = true;

        // -1 is the "nothing saved" marker, so the spinner keeps its layout default the first time
        // the screen opens.
        if (AppState.firmwareSelection != -1) {
            firmwareSpinner.setSelection(AppState.firmwareSelection);
        }
        if (AppState.pcmSelection != -1) {
            pcmSpinner.setSelection(AppState.pcmSelection);
        }
        // super.onResume runs after the saved positions are applied.
        super.onResume();
    }

    @Override
    public void onPause() {
        AppState.firmwareVisible=false;
        // Saved on every pause, so the positions chosen here come back in the next onResume, even
        // for a new fragment instance.
        AppState.firmwareSelection = firmwareSpinner.getSelectedItemPosition();
        AppState.pcmSelection = pcmSpinner.getSelectedItemPosition();
        super.onPause();
    }

}
