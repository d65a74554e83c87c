/*
 * Builds a settings screen whose read and write buttons address one of three module addresses
 * through ConnectionState.ecuAddress: "72E", "728" or "7E8". Every read and write handler first
 * checks ConnectionState.isConnected. Without a connection it posts a UiStepRunnable with code 1
 * on MainActivity.uiHandler; otherwise it asks for confirmation in an AlertDialog. A confirmed
 * read constructs and starts a new reader thread. A confirmed write opens a second dialog whose
 * yes launches an ACTION_VIEW intent for a market: URI, and the write handlers send nothing
 * themselves. The widgets live in static fields that onPause copies into ConnectionState and
 * onResume copies back, and a separate dialog edits the language choice held in
 * ConnectionState.selectedLanguages.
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
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.Arrays;

/**
 * The widget fields below are static, so every instance shares them. Each call to onCreateView
 * overwrites them with the widgets of the newest view, and onResume and onPause of any instance
 * then work on those widgets. The button fields and errorCode are per instance.
 */
public class UsefulFragment extends Fragment {

    /**
     * Each button field is assigned in onCreateView and given its listener right there. Apart from
     * that setup, this class never reads these fields again.
     */
    public Button readUsefulButton;
    public Button readUseful2Button;
    public Button readFastStartButton;
    public Button readSnowFlakeButton;
    public Button readChimeBeltButton;
    public Button readChimeBeltLampButton;
    public Button readStModeButton;
    public Button readRemoteControlButton;
    public Button readFordLogoButton;
    public Button readComp1Button;
    public Button readComp2Button;
    public Button readComp2OnButton;
    public Button readUsefulPumpButton;
    public Button readCruiseButton;
    public Button readRepeaterButton;
    public Button readLitersPerHourButton;
    public Button readKeyInIgnitionButton;
    public Button readCompassButton;
    public Button readLanguageSelectButton;
    /**
     * Each write button pairs with the read button of the same group above. All of their listeners
     * end in the same two-dialog sequence, whose last step opens a store listing, and none of them
     * hands data to a thread.
     */
    public Button writeUsefulButton;
    public Button writeUseful2Button;
    public Button writeFastStartButton;
    public Button writeSnowFlakeButton;
    public Button writeChimeBeltButton;
    public Button writeChimeBeltLampButton;
    public Button writeStModeButton;
    public Button writeRemoteControlButton;
    public Button writeFordLogoButton;
    public Button writeComp1Button;
    public Button writeComp2Button;
    public Button writeComp2OnButton;
    public Button writeUsefulPumpButton;
    public Button writeCruiseButton;
    public Button writeRepeaterButton;
    public Button writeLitersPerHourButton;
    public Button writeKeyInIgnitionButton;
    public Button writeCompassButton;
    public Button writeLanguageSelectButton;
    /**
     * Opens the multi-choice language dialog. Unlike the read and write buttons, its listener
     * neither checks the connection nor sets ConnectionState.ecuAddress.
     */
    public Button languageSelectButton;

    // выпадающие списки, выключатели и текстовые поля фрагмента
    public static Spinner sweepWipeSpinner, remoteControlUpSpinner, remoteControlDownSpinner, comp1ASpinner, comp1BSpinner, comp1CSpinner, comp1DSpinner, comp2ASpinner, comp2BSpinner, comp2CSpinner, comp2DSpinner, compassSpinner;
    /**
     * Fourteen switches. onPause stores each isChecked value in the matching ConnectionState
     * boolean, and onResume puts it back with no check. A stored false therefore always unchecks
     * the switch when the screen returns.
     */
    public static SwitchCompat autoHeatingSwitch, washerLevelSwitch, rearWipeSwitch, snowFlakeSwitch, chimeBeltSwitch, chimeBeltLampSwitch, stModeSwitch, fordLogoSwitch, comp2OnSwitch, fastStartSwitch, cruiseSwitch, repeaterSwitch, litersPerHourSwitch, keyInIgnitionSwitch;
    /**
     * The text of these two fields is saved as a String in onPause. onResume writes it back only
     * when the saved String is not empty.
     */
    public static EditText pumpInput, accumulatorInput;

    /**
     * This is one instance field shared by every handler in the fragment. An int is passed by
     * value, so UiStepRunnable gets the value at construction and reassigning errorCode later does
     * not alter a message already posted. Values used here: 1 when there is no connection, 18 when
     * the language choice is refused.
     */
    int errorCode;  // код ошибки


    /**
     * Holds the whole flow of the main-group write button. It points ConnectionState.ecuAddress at
     * "72E". If connected, it shows an R.string.Zapisat confirmation whose yes opens a second
     * R.string.Dostupno_v_polnoi dialog, and yes there starts the store intent. The parameter v is
     * never read. Button tints come from the fragment's own getResources(), which works only while
     * the fragment is attached to its host.
     */
    private void confirmAndWrite(final View view, final View v) {

        // The address is assigned before the connection check. The shared value therefore changes
        // even when the click ends in the not-connected path or the dialog is cancelled.
        ConnectionState.ecuAddress = "72E";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

        // isConnected is read once, at the moment of the tap. If the connection state changes
        // while the dialog is open, a later yes runs anyway, because nothing checks again.
        if (ConnectionState.isConnected) {

            // The builder uses the context the layout view was inflated with. A null negative
            // listener still closes the dialog, because AlertDialog dismisses itself after any
            // button press. create() builds the dialog, and nothing appears until show().
            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Zapisat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The inner dialog is built on MainActivity.appContext, not on the
                            // view's context. It is created fresh each time the outer dialog is
                            // accepted, and it appears after the outer one has closed.
                            AlertDialog aD2 = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ACTION_VIEW with a market: URI is resolved by
                                            // whatever installed app handles that scheme. If no
                                            // app does, startActivity throws
                                            // ActivityNotFoundException on the main thread.
                                            // Fragment.startActivity also needs the fragment to
                                            // still be attached when yes is pressed.
                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                            startActivity(goProFFC);
                                        }
                                    }).create();
                            // show() runs inside the outer yes callback, so the second question is
                            // reached only after the first has been accepted.
                            aD2.show();
                        }
                    }).create();
            // show() must come before getButton. Until the dialog has been shown its buttons are
            // not created, and getButton would return null, making the next line throw.
            aD.show();
            // The negative button is tinted with colorAccent and the positive one with
            // colorPrimary. The same pairing is repeated in every confirmation dialog of this
            // fragment.
            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

        } else {

            // errorCode keeps the value 1 after the click returns. Other handlers overwrite it
            // with their own code the next time they take an error path.
            errorCode = 1;
            // Handler.post only queues the Runnable. UiStepRunnable therefore runs later on the
            // handler's thread, after this click handler has returned.
            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
        }
    }



    /**
     * Runs each time the view is built. It inflates fragment_useful, sets the toolbar text, binds
     * every widget into the fields above and attaches one listener per button, then returns the
     * view. The local view is captured by the listeners, and the write handlers use its context
     * for their dialogs. Because inflate is called with attachToRoot false, the fragment framework
     * adds the returned view to the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_useful, container, false);

        // Параметры отображения тулбара для этого фрагмента
        MainActivity.toolbar.setTitle(R.string.app_name);
        // The title and subtitle go on the toolbar held statically by MainActivity, so they
        // replace whatever another screen last set there.
        MainActivity.toolbar.setSubtitle(R.string.useful);
        // setHasOptionsMenu(true) asks the host to deliver options-menu callbacks to this
        // fragment.
        setHasOptionsMenu(true);

        // получение доступа к элементам интерфейса фрагмента
        autoHeatingSwitch   = (SwitchCompat) view.findViewById(R.id.switchAutoHeating);
        // Each cast is checked at run time: a view of another type under this id throws
        // ClassCastException here. An id that fragment_useful lacks returns null, which fails only
        // at its first use, such as setChecked in onResume.
        washerLevelSwitch   = (SwitchCompat) view.findViewById(R.id.switchWasherLevel);
        rearWipeSwitch      = (SwitchCompat) view.findViewById(R.id.switchRearWipe);
        snowFlakeSwitch     = (SwitchCompat) view.findViewById(R.id.switchSnowFlake);
        chimeBeltSwitch   = (SwitchCompat) view.findViewById(R.id.switchChimeBelt);
        chimeBeltLampSwitch = (SwitchCompat) view.findViewById(R.id.switchChimeBeltLamp);
        stModeSwitch        = (SwitchCompat) view.findViewById(R.id.switchStMode);
        fordLogoSwitch      = (SwitchCompat) view.findViewById(R.id.switchFordLogo);
        comp2OnSwitch       = (SwitchCompat) view.findViewById(R.id.switchComp2On);
        fastStartSwitch     = (SwitchCompat) view.findViewById(R.id.switchFastStart);
        cruiseSwitch        = (SwitchCompat) view.findViewById(R.id.switchCruise);
        repeaterSwitch      = (SwitchCompat) view.findViewById(R.id.switchRepeater);
        litersPerHourSwitch = (SwitchCompat) view.findViewById(R.id.switchLitersPerHour);
        keyInIgnitionSwitch = (SwitchCompat) view.findViewById(R.id.switchKeyInIgnition);
        // For these twelve spinners, the selected position is the only thing that onPause and
        // onResume carry through ConnectionState.
        sweepWipeSpinner    = (Spinner) view.findViewById(R.id.spinerUseFulSweepWipe);
        remoteControlUpSpinner = (Spinner) view.findViewById(R.id.spinerUseFulRemoteControlUp);
        remoteControlDownSpinner = (Spinner) view.findViewById(R.id.spinerUseFulRemoteControlDown);
        comp1ASpinner = (Spinner) view.findViewById(R.id.spinnerComp1A);
        comp1BSpinner = (Spinner) view.findViewById(R.id.spinnerComp1B);
        comp1CSpinner = (Spinner) view.findViewById(R.id.spinnerComp1C);
        comp1DSpinner = (Spinner) view.findViewById(R.id.spinnerComp1D);
        comp2ASpinner = (Spinner) view.findViewById(R.id.spinnerComp2A);
        comp2BSpinner = (Spinner) view.findViewById(R.id.spinnerComp2B);
        comp2CSpinner = (Spinner) view.findViewById(R.id.spinnerComp2C);
        comp2DSpinner = (Spinner) view.findViewById(R.id.spinnerComp2D);
        compassSpinner = (Spinner) view.findViewById(R.id.spinnerUseFulCompass);
        // Both inputs keep whatever text the layout gives them until onResume finds non-empty
        // saved text to put in.
        pumpInput = (EditText) view.findViewById(R.id.editTextPump);
        accumulatorInput = (EditText) view.findViewById(R.id.editTextAccumulator);

        // кнопка чтения полезных настроек
        readUsefulButton = (Button) view.findViewById(R.id.buttonReadUseful);
        // Read for the main settings group. The address is set on tap, before the connection
        // check, and BcmDataReader starts only after yes.
        readUsefulButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The address is set on the tap rather than in the yes callback. A
                        // cancelled dialog therefore still leaves "72E" in
                        // ConnectionState.ecuAddress.
                        ConnectionState.ecuAddress = "72E";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            // This read dialog is built on MainActivity.appContext and titled
                            // R.string.Prochitat, the title every read handler here uses. The
                            // write handlers use R.string.Vipolnit, except confirmAndWrite, which
                            // uses R.string.Zapisat.
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // BcmDataReader is given the same
                                            // MainActivity.uiHandler that the error path posts to.
                                            // It is constructed only on yes, so a cancelled dialog
                                            // creates no thread.
                                            BcmDataReader readerThread = new BcmDataReader(MainActivity.uiHandler);
                                            // start() runs the reader on its own thread, and the
                                            // dialog callback returns at once. Two confirmed taps
                                            // start two readers side by side; nothing here waits
                                            // for or stops the first.
                                            readerThread.start();
                                        }
                                    }).create();
                            aD.show();
                            // Tinting here goes through the static MainActivity.resources, not
                            // through the fragment, unlike confirmAndWrite.
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            // Without a connection no dialog is shown. The only feedback is the
                            // UiStepRunnable queued with the code stored just here.
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи полезных настроек
        writeUsefulButton = (Button) view.findViewById(R.id.buttonWriteUseful);
        // The lambda passes the captured layout view and the clicked view to confirmAndWrite,
        // which holds this button's entire behaviour.
        writeUsefulButton.setOnClickListener(
                v -> confirmAndWrite(view, v)
        );

        // вторая кнопка чтения полезных настроек
        readUseful2Button = (Button) view.findViewById(R.id.buttonReadUseful2);
        readUseful2Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // This handler checks the connection before it touches the address, and
                        // assigns "72E" only inside the yes callback. A cancelled dialog or a
                        // missing connection leaves ConnectionState.ecuAddress unchanged.
                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The address is written on the main thread
                                            // immediately before ProcedureThread is constructed,
                                            // so the value is in place before that thread starts.
                                            ConnectionState.ecuAddress = "72E";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                                            // This second read button starts ProcedureThread
                                            // rather than a BCM reader, again with
                                            // MainActivity.uiHandler. Each yes creates and starts
                                            // a new instance.
                                            ProcedureThread procedureThread = new ProcedureThread(MainActivity.uiHandler);
                                            procedureThread.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // вторая кнопка записи полезных настроек
        writeUseful2Button = (Button) view.findViewById(R.id.buttonWriteUseful2);

        writeUseful2Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // No address is assigned anywhere in this handler, so
                        // ConnectionState.ecuAddress keeps whatever the last handler stored. The
                        // connection check alone decides between the dialogs and error code 1.
                        if (ConnectionState.isConnected) {
                            // Titled R.string.Vipolnit. Its yes callback only builds and shows the
                            // next dialog; it starts no thread.
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Both dialogs of this write use view.getContext(),
                                            // the context of the inflated layout captured by
                                            // onCreateView.
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            // The store intent is the last step of this write.
                                                            // After it returns, the handler has done nothing
                                                            // more with the module.
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения пультов
        readRemoteControlButton = (Button) view.findViewById(R.id.buttonReadRemoteControl);
        // Reads the remote-control settings at "72E", the same address as the main group but with
        // BcmReadThread instead of BcmDataReader.
        readRemoteControlButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The remote-control read sets "72E" on the tap, before the connection
                        // check, just like the main read button.
                        ConnectionState.ecuAddress = "72E";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        // With a connection present, the same Prochitat confirmation on
                        // MainActivity.appContext is shown. Otherwise error code 1 is posted and
                        // no dialog appears.
                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A new BcmReadThread is created for each confirmation
                                            // and given the UI handler. Nothing here keeps a
                                            // reference to it once start() returns.
                                            BcmReadThread readerThread = new BcmReadThread(MainActivity.uiHandler);
                                            readerThread.start();
                                        }
                                    }).create();
                            aD.show();
                            // The tint calls come after aD.show() for the same reason as in every
                            // other dialog here: the buttons exist only once the dialog has been
                            // shown.
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи пультов
        writeRemoteControlButton = (Button) view.findViewById(R.id.buttonWriteRemoteControl);
        writeRemoteControlButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // This write assigns "72E" before its connection check, although its
                        // confirmed path ends in the store intent and reads no address.
                        ConnectionState.ecuAddress = "72E";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            // The remote-control write asks twice, R.string.Vipolnit and then
                            // R.string.Dostupno_v_polnoi. Only a yes to both opens the market:
                            // URI.
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            // startActivity here belongs to the fragment and
                                                            // needs it attached when the inner yes is pressed,
                                                            // since the callback can arrive long after the tap.
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения быстрого запуска
        readFastStartButton = (Button) view.findViewById(R.id.buttonReadFastStart);
        readFastStartButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The fast-start read checks the connection first and sets the address
                        // only inside the yes callback.
                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // "7E8" appears only in this handler. Because it is
                                            // written inside the callback, a cancelled dialog
                                            // leaves the previous address in place.
                                            ConnectionState.ecuAddress = "7E8";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                                            // Unlike every other reader started in this fragment,
                                            // FastStartReadThread is constructed without
                                            // MainActivity.uiHandler.
                                            FastStartReadThread ipcReader = new FastStartReadThread();
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            // Negative and positive tints mirror the other confirmation dialogs;
                            // only the title and the thread started differ from handler to
                            // handler.
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи быстрого запуска
        writeFastStartButton = (Button) view.findViewById(R.id.buttonWriteFastStart);

        writeFastStartButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The fast-start write sets no address. A confirmed path goes straight to
                        // the two dialogs and the store intent.
                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            // The market: URI is parsed anew on every confirmed
                                                            // press; Uri.parse does no network work.
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения снежинки
        readSnowFlakeButton = (Button) view.findViewById(R.id.buttonReadSnowFlake);
        readSnowFlakeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The snowflake group and everything after it, except a few write
                        // handlers, use "728". The address is set on the tap, before the
                        // connection check.
                        ConnectionState.ecuAddress = "728";

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // IpcReadSequence is started with
                                            // MainActivity.uiHandler. A second confirmed tap
                                            // starts another sequence while the first may still be
                                            // running.
                                            IpcReadSequence IpcReader = new IpcReadSequence(MainActivity.uiHandler);
                                            IpcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи снежинки
        writeSnowFlakeButton = (Button) view.findViewById(R.id.buttonWriteSnowFlake);

        writeSnowFlakeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The snowflake write sets "728" on the tap even though nothing in its
                        // confirmed path uses the address.
                        ConnectionState.ecuAddress = "728";

                        if (ConnectionState.isConnected) {
                            // Dialogs for this write are built on view.getContext(), the view
                            // captured when onCreateView ran.
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения звонка ремней
        readChimeBeltButton = (Button) view.findViewById(R.id.buttonReadChimeBelt);
        // Seat-belt chime read at "728", using ReadIpcChimeBeltThread.
        readChimeBeltButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Like the snowflake handlers, the seat-belt chime read assigns "728"
                        // before it knows whether a connection exists.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A new ReadIpcChimeBeltThread is started for each
                                            // confirmation.
                                            ReadIpcChimeBeltThread ipcReader = new ReadIpcChimeBeltThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            // The dialog is tinted through MainActivity.resources after it is
                            // shown; a tint call placed before show() would hit a null button.
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи звонка ремней
        writeChimeBeltButton = (Button) view.findViewById(R.id.buttonWriteChimeBelt);

        writeChimeBeltButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The chime write stores "728" and then follows the same two-question path
                        // as the other writes.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The inner dialog is created only when the outer yes
                                            // fires, so declining the first question never builds
                                            // it.
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения лампочки звонка ремней
        readChimeBeltLampButton = (Button) view.findViewById(R.id.buttonReadChimeBeltLamp);
        readChimeBeltLampButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The chime-lamp read also uses "728", set before the connection check.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ReadIpcChimeBeltLampThread is a separate reader
                                            // class from the chime-belt one, even though both
                                            // groups share the same address.
                                            ReadIpcChimeBeltLampThread ipcReader = new ReadIpcChimeBeltLampThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи лампочки звонка ремней
        writeChimeBeltLampButton = (Button) view.findViewById(R.id.buttonWriteChimeBeltLamp);

        writeChimeBeltLampButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The chime-lamp write sets the address on the tap, then asks
                        // R.string.Vipolnit.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            // If no app can handle the market: scheme, this call
                                                            // throws ActivityNotFoundException.
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения режима ST
        readStModeButton = (Button) view.findViewById(R.id.buttonReadStMode);
        // ST mode read at "728", using ReadIpcStModeThread. The key-in-ignition read below uses
        // IpcConfigReadThread instead.
        readStModeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The ST-mode read assigns "728" on the tap.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Each confirmed yes constructs a new
                                            // ReadIpcStModeThread with MainActivity.uiHandler and
                                            // starts it at once.
                                            ReadIpcStModeThread ipcReader = new ReadIpcStModeThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи режима ST
        writeStModeButton = (Button) view.findViewById(R.id.buttonWriteStMode);

        writeStModeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The ST-mode write sets "728" before the connection check; a missing
                        // connection posts code 1 instead of showing dialogs.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения подсветки логотипа Ford
        readFordLogoButton = (Button) view.findViewById(R.id.buttonReadFordLogo);
        // Logo lighting read at "728", using ReadIpcFordLogoThread.
        readFordLogoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The logo-lighting read writes "728" to the shared address on the tap,
                        // before the connection check.
                        ConnectionState.ecuAddress = "728";

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The logo reader gets MainActivity.uiHandler and is
                                            // started only after the user confirms
                                            // R.string.Prochitat.
                                            ReadIpcFordLogoThread ipcReader = new ReadIpcFordLogoThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи подсветки логотипа Ford
        writeFordLogoButton = (Button) view.findViewById(R.id.buttonWriteFordLogo);

        writeFordLogoButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The logo write sets "728" even on the not-connected path, because the
                        // assignment comes before the check.
                        ConnectionState.ecuAddress = "728";

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The second dialog of this write is built inside the
                                            // first dialog's yes callback; its own yes leads to
                                            // the store intent.
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения Comp1
        readComp1Button = (Button) view.findViewById(R.id.buttonReadComp1);
        readComp1Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Comp1 is read at "728", set on the tap.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ReadIpcComp1Thread is the reader for the four Comp1
                                            // spinners' group. A new instance is created and
                                            // started per confirmation.
                                            ReadIpcComp1Thread ipcReader = new ReadIpcComp1Thread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи Comp1
        writeComp1Button = (Button) view.findViewById(R.id.buttonWriteComp1);
        writeComp1Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The Comp1 write assigns "728" and then runs the standard two-dialog
                        // write path.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения Comp2
        readComp2Button = (Button) view.findViewById(R.id.buttonReadComp2);
        // Comp2 read at "728", using ReadIpcComp2Thread.
        readComp2Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The Comp2 read sets "728" before the connection check, like the Comp1
                        // read.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Each confirmation starts a fresh ReadIpcComp2Thread.
                                            // Earlier ones are neither tracked nor stopped here.
                                            ReadIpcComp2Thread ipcReader = new ReadIpcComp2Thread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи Comp2
        writeComp2Button = (Button) view.findViewById(R.id.buttonWriteComp2);
        writeComp2Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The Comp2 write sets "728" on the tap; its dialogs use
                        // view.getContext().
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения Comp2On
        readComp2OnButton = (Button) view.findViewById(R.id.buttonReadComp2On);
        // Comp2On read at "728", using ReadIpcComp2OnThread.
        readComp2OnButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Comp2On, the switch group, is read at "728", assigned on the tap.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ReadIpcComp2OnThread is a separate class from the
                                            // Comp2 reader, although both groups use the same
                                            // address.
                                            ReadIpcComp2OnThread ipcReader = new ReadIpcComp2OnThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи Comp2On
        writeComp2OnButton = (Button) view.findViewById(R.id.buttonWriteComp2On);
        writeComp2OnButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The Comp2On write stores "728" and then asks R.string.Vipolnit.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения параметров насоса
        readUsefulPumpButton = (Button) view.findViewById(R.id.buttonReadUsefulPump);
        readUsefulPumpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The pump read, covering the two text fields, sets "728" on the tap.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // IpcReadThread is the reader here. IpcReaderThread,
                                            // used by the compass read below, is a different
                                            // class.
                                            IpcReadThread ipcReader = new IpcReadThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи параметров насоса
        writeUsefulPumpButton = (Button) view.findViewById(R.id.buttonWriteUsefulPump);
        writeUsefulPumpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The pump write sets the address, then offers the two confirmations. The
                        // pump and accumulator texts are not read in this handler.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения круиз-контроля
        readCruiseButton = (Button) view.findViewById(R.id.buttonReadCruise);
        // Cruise read at "728". ReadIpcCruiseRepeaterThread is the same reader class the repeater button
        // starts.
        readCruiseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The cruise read assigns "728" on the tap, before the connection check.
                        ConnectionState.ecuAddress = "728";

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Because ReadIpcCruiseRepeaterThread also serves the
                                            // repeater button, pressing either read button starts
                                            // the same kind of thread.
                                            ReadIpcCruiseRepeaterThread ipcReader = new ReadIpcCruiseRepeaterThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи круиз-контроля
        writeCruiseButton = (Button) view.findViewById(R.id.buttonWriteCruise);

        writeCruiseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // Unlike the cruise read, the cruise write assigns no address.
                        // ConnectionState.ecuAddress stays as the last handler left it.
                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The second dialog follows only the first yes and
                                            // ends in the market: URI intent.
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения повторителей поворотников
        readRepeaterButton = (Button) view.findViewById(R.id.buttonReadRepeater);
        // Repeater read at "728". It starts ReadIpcCruiseRepeaterThread, the same class as the cruise
        // read.
        readRepeaterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The repeater read sets "728" before the connection check, the same
                        // address as the cruise read.
                        ConnectionState.ecuAddress = "728";

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Another ReadIpcCruiseRepeaterThread starts here. A
                                            // cruise read and a repeater read confirmed back to
                                            // back run two instances of that class at once.
                                            ReadIpcCruiseRepeaterThread ipcReader = new ReadIpcCruiseRepeaterThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи повторителей поворотников
        writeRepeaterButton = (Button) view.findViewById(R.id.buttonWriteRepeater);

        writeRepeaterButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The repeater write touches no address and goes straight from the
                        // connection check to its dialogs.
                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения расхода л/ч
        readLitersPerHourButton = (Button) view.findViewById(R.id.buttonReadLitersPerHour);
        readLitersPerHourButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The litres-per-hour read sets "728" on the tap.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // LitersPerHourThread is started with the UI handler;
                                            // as with every reader here, the dialog callback does
                                            // not wait for it.
                                            LitersPerHourThread ipcReader = new LitersPerHourThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи расхода л/ч
        writeLitersPerHourButton = (Button) view.findViewById(R.id.buttonWriteLitersPerHour);

        writeLitersPerHourButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The litres-per-hour write assigns no address; a missing connection posts
                        // code 1 and shows nothing.
                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения обнаружения ключа в замке зажигания
        readKeyInIgnitionButton = (Button) view.findViewById(R.id.buttonReadKeyInIgnition);
        readKeyInIgnitionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The key-in-ignition read sets "728" before the connection check.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // IpcConfigReadThread serves this group; a new
                                            // instance is started per confirmation.
                                            IpcConfigReadThread ipcReader = new IpcConfigReadThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи обнаружения ключа в замке зажигания
        writeKeyInIgnitionButton = (Button) view.findViewById(R.id.buttonWriteKeyInIgnition);

        writeKeyInIgnitionButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The key-in-ignition write stores "728" on the tap, then asks
                        // R.string.Vipolnit.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка чтения компаса
        readCompassButton = (Button) view.findViewById(R.id.buttonReadCompass);
        readCompassButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The compass read sets "728" on the tap.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // IpcReaderThread is the compass reader, a class
                                            // distinct from IpcReadThread used for the pump. It
                                            // receives MainActivity.uiHandler like the others.
                                            IpcReaderThread ipcReader = new IpcReaderThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        // кнопка записи компаса
        writeCompassButton = (Button) view.findViewById(R.id.buttonWriteCompass);

        writeCompassButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The compass write stores "728" and runs the two-dialog write path.
                        ConnectionState.ecuAddress = "728";  //MAKE SURE WE'RE SENDING TO THE CORRECT MODULE

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );


        // выбор языков для изменения
        languageSelectButton = view.findViewById(R.id.buttonLanguageSelect);

        // This listener needs no connection and sets no address. It only edits
        // ConnectionState.selectedLanguages through a dialog, and nothing is sent from here.
        languageSelectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // названия языков из ресурсов
                        String[] itemNames = MainActivity.resources.getStringArray(R.array.item_languages);

                        // загружаем предыдущую конфигурацию, если она есть
                        boolean[] selectedItems;
                        // A null array means no selection has been stored yet. The first open
                        // creates an all-false array, one entry per name in
                        // R.array.item_languages, and stores a copy of it globally straight away.
                        if (ConnectionState.selectedLanguages == null) {
                            // The length is taken from itemNames, so index i of the array matches
                            // language name i in the dialog.
                            selectedItems = new boolean[itemNames.length];
                            for (int i = 0; i < itemNames.length; i++) {
                                selectedItems[i] = false;
                            }
                            // создаем глобальную переменную и копируем в него локальную временную
                            ConnectionState.selectedLanguages = Arrays.copyOf(selectedItems, selectedItems.length);
                        } else {
                            // загружаем предыдущую конфигурацию
                            selectedItems = Arrays.copyOf(ConnectionState.selectedLanguages, ConnectionState.selectedLanguages.length);
                        }

                        // checkedItems is always a private copy, never the global array. The
                        // dialog writes each tick into the array it was given, so without the copy
                        // even a cancelled dialog would change ConnectionState.selectedLanguages.
                        // Example: saved [true, false, false]; the user ticks the second name,
                        // giving [true, true, false]; pressing no keeps the global at [true,
                        // false, false], and the next open starts from that.
                        final boolean[] checkedItems = selectedItems; // идем обходным путем для передачи массива дальше

                        // The dialog is built on MainActivity.appContext. Its multi-choice list
                        // shows itemNames ticked according to checkedItems.
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.appContext)
                                .setTitle(R.string.Vyberite_yazyki)
                                .setMultiChoiceItems(itemNames, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                    // Nothing needs doing per tick, because the list itself keeps
                                    // checkedItems in step with what the user ticks.
                                    public void onClick(DialogInterface dialogInterface, int item, boolean b) {
                                        // выбор сохраняется только по кнопке подтверждения
                                    }
                                })
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    // On yes, the ticks are stored only when ConnectionState.vin
                                    // is exactly eight characters long. Any other length posts
                                    // code 18 and leaves the global array as it was. Example:
                                    // ticks [true, true, false] with a vin of length 8 are copied
                                    // in; with length 7 the earlier array stays and the ticks are
                                    // lost.
                                    public void onClick(DialogInterface dialogInterface, int item) {
                                        // сохраняем изменения, закрываем диалог
                                        if (ConnectionState.vin.length() == 8) {
                                            // копируем временную переменную в глобальную
                                            ConnectionState.selectedLanguages = Arrays.copyOf(checkedItems, checkedItems.length);
                                        } else {
                                            errorCode = 18;
                                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    // cancel() closes the dialog. The ticks made in it vanish,
                                    // since they existed only in checkedItems.
                                    public void onClick(DialogInterface dialogInterface, int item) {
                                        // не сохраняем изменения, закрываем диалог
                                        dialogInterface.cancel();
                                    }
                                })
                                .create();

                        // Only the positive button is tinted, using the resources of
                        // MainActivity.appContext; the negative button keeps the theme's drawing.
                        dialog.show();
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.appContext.getResources().getColor(R.color.colorPrimary));
                    }
                }
        );

        readLanguageSelectButton = view.findViewById(R.id.buttonReadLanguageSelect);
        readLanguageSelectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The language read sets "728" on the tap, before the connection check.
                        ConnectionState.ecuAddress = "728";

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(MainActivity.appContext).setTitle(R.string.Prochitat).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // IpcLanguageReadThread starts after the user
                                            // confirms. ConnectionState.selectedLanguages is not
                                            // passed to it from here.
                                            IpcLanguageReadThread ipcReader = new IpcLanguageReadThread(MainActivity.uiHandler);
                                            ipcReader.start();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));
                        } else {
                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );

        writeLanguageSelectButton = view.findViewById(R.id.buttonWriteLanguageSelect);
        writeLanguageSelectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The language write stores "728" and follows the same two-dialog path as
                        // the other writes. The chosen languages are not read in this handler.
                        ConnectionState.ecuAddress = "728";

                        if (ConnectionState.isConnected) {
                            AlertDialog aD = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Vipolnit).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The second dialog is built on view.getContext(). Its
                                            // yes opens the market: URI and nothing else.
                                            AlertDialog aD2 = new AlertDialog.Builder(view.getContext()).setTitle(R.string.Dostupno_v_polnoi).setNegativeButton(android.R.string.no,null).setPositiveButton(android.R.string.yes,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            Intent goProFFC = new Intent(Intent.ACTION_VIEW);
                                                            goProFFC.setData(Uri.parse("market://details?id=com.example.ffconfig3"));
                                                            startActivity(goProFFC);
                                                        }
                                                    }).create();
                                            aD2.show();
                                        }
                                    }).create();
                            aD.show();
                            aD.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));
                            aD.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));

                        } else {

                            errorCode = 1;
                            MainActivity.uiHandler.post(new UiStepRunnable(errorCode));
                        }
                    }
                }
        );


        // The fragment framework attaches the returned view to the container. Had inflate attached
        // it already, that second attach would throw.
        return view;
    }



    // восстановление интерфейса при возврате в фрагмент
    @Override
    public void onResume() {

        // super.onResume() must be called, or the Fragment framework throws
        // SuperNotCalledException.
        super.onResume();

        // This code sets fragmentVisible to true here and to false in onPause, so outside these
        // two methods it reflects whether the screen is resumed.
        ConnectionState.fragmentVisible = true;

        // восстанавливаем установку выпадающих списков
        if (ConnectionState.sweepWipeSelection != -1) {
            // A stored -1 stands either for a position never saved or for a spinner that had no
            // selection when saved, since getSelectedItemPosition returns
            // AdapterView.INVALID_POSITION, -1. Either way the layout's own selection stays.
            // Example: 2 selects the third item, and -1 skips the call.
            sweepWipeSpinner.setSelection(ConnectionState.sweepWipeSelection);
        }
        if (ConnectionState.remoteUpSelection != -1) {
            remoteControlUpSpinner.setSelection(ConnectionState.remoteUpSelection);
        }
        if (ConnectionState.remoteDownSelection != -1) {
            remoteControlDownSpinner.setSelection(ConnectionState.remoteDownSelection);
        }
        // The four Comp1 and four Comp2 spinners each read their own ConnectionState field, so a
        // position saved for one spinner is never applied to another.
        if (ConnectionState.comp1ASelection != -1) {
            comp1ASpinner.setSelection(ConnectionState.comp1ASelection);
        }
        if (ConnectionState.comp1BSelection != -1) {
            comp1BSpinner.setSelection(ConnectionState.comp1BSelection);
        }
        if (ConnectionState.comp1CSelection != -1) {
            comp1CSpinner.setSelection(ConnectionState.comp1CSelection);
        }
        if (ConnectionState.comp1DSelection != -1) {
            comp1DSpinner.setSelection(ConnectionState.comp1DSelection);
        }
        if (ConnectionState.comp2ASelection != -1) {
            comp2ASpinner.setSelection(ConnectionState.comp2ASelection);
        }
        if (ConnectionState.comp2BSelection != -1) {
            comp2BSpinner.setSelection(ConnectionState.comp2BSelection);
        }
        if (ConnectionState.comp2CSelection != -1) {
            comp2CSpinner.setSelection(ConnectionState.comp2CSelection);
        }
        if (ConnectionState.comp2DSelection != -1) {
            comp2DSpinner.setSelection(ConnectionState.comp2DSelection);
        }
        if (ConnectionState.compassSelection != -1) {
            // setSelection takes an index into the spinner's current adapter. If that adapter now
            // holds fewer items than when the position was saved, the index no longer fits.
            compassSpinner.setSelection(ConnectionState.compassSelection);
        }

        // выключатели
        autoHeatingSwitch.setChecked(ConnectionState.autoHeatingChecked);
        // Switches have no sentinel. Whatever ConnectionState holds, false included, replaces the
        // checked state that the layout gave the switch.
        washerLevelSwitch.setChecked(ConnectionState.washerLevelChecked);
        rearWipeSwitch.setChecked(ConnectionState.rearWipeChecked);
        fastStartSwitch.setChecked(ConnectionState.fastStartChecked);
        snowFlakeSwitch.setChecked(ConnectionState.snowFlakeChecked);
        chimeBeltSwitch.setChecked(ConnectionState.chimeBeltChecked);
        chimeBeltLampSwitch.setChecked(ConnectionState.chimeBeltLampChecked);
        stModeSwitch.setChecked(ConnectionState.stModeChecked);
        fordLogoSwitch.setChecked(ConnectionState.fordLogoChecked);
        comp2OnSwitch.setChecked(ConnectionState.comp2OnChecked);
        cruiseSwitch.setChecked(ConnectionState.cruiseChecked);
        repeaterSwitch.setChecked(ConnectionState.repeaterChecked);
        litersPerHourSwitch.setChecked(ConnectionState.litersPerHourChecked);
        // All fourteen switches are restored here, matching the fourteen saved in onPause; a
        // switch added to the layout needs both lines and a ConnectionState field.
        keyInIgnitionSwitch.setChecked(ConnectionState.keyInIgnitionChecked);

        // текстовые поля ввода
        if (ConnectionState.pumpText.length() != 0) {
            // An empty saved text skips setText, so after the view is rebuilt a field the user had
            // cleared before leaving shows its layout default again.
            pumpInput.setText(ConnectionState.pumpText);
        }
        if (ConnectionState.accumulatorText.length() != 0) {
            // The accumulator field follows the same rule: length 0 leaves the field untouched.
            accumulatorInput.setText(ConnectionState.accumulatorText);
        }

    }



    // сохранение состояния интерфейса при уходе из фрагмента
    @Override
    public void onPause() {

        // super.onPause() is required for the same reason as super.onResume().
        super.onPause();

        // fragmentVisible is cleared before the widget values are copied out.
        ConnectionState.fragmentVisible = false;

        // сохраняем общие переменные установки выпадающих списков
        ConnectionState.sweepWipeSelection = sweepWipeSpinner.getSelectedItemPosition();
        // A spinner with nothing selected yields -1 here, and that -1 later makes onResume skip
        // the spinner.
        ConnectionState.remoteUpSelection = remoteControlUpSpinner.getSelectedItemPosition();
        ConnectionState.remoteDownSelection = remoteControlDownSpinner.getSelectedItemPosition();
        // Each saved value is a plain index, not the item itself, so it keeps meaning the same
        // item only while the spinner's adapter keeps the same order.
        ConnectionState.comp1ASelection = comp1ASpinner.getSelectedItemPosition();
        ConnectionState.comp1BSelection = comp1BSpinner.getSelectedItemPosition();
        ConnectionState.comp1CSelection = comp1CSpinner.getSelectedItemPosition();
        ConnectionState.comp1DSelection = comp1DSpinner.getSelectedItemPosition();
        ConnectionState.comp2ASelection = comp2ASpinner.getSelectedItemPosition();
        ConnectionState.comp2BSelection = comp2BSpinner.getSelectedItemPosition();
        ConnectionState.comp2CSelection = comp2CSpinner.getSelectedItemPosition();
        ConnectionState.comp2DSelection = comp2DSpinner.getSelectedItemPosition();
        ConnectionState.compassSelection = compassSpinner.getSelectedItemPosition();

        // сохраняем общие переменные состояния выключателей
        ConnectionState.autoHeatingChecked = autoHeatingSwitch.isChecked();
        // Every switch state is saved with no condition, mirroring the unconditional restore in
        // onResume.
        ConnectionState.washerLevelChecked = washerLevelSwitch.isChecked();
        ConnectionState.rearWipeChecked = rearWipeSwitch.isChecked();
        ConnectionState.fastStartChecked = fastStartSwitch.isChecked();
        ConnectionState.snowFlakeChecked = snowFlakeSwitch.isChecked();
        ConnectionState.chimeBeltChecked = chimeBeltSwitch.isChecked();
        ConnectionState.chimeBeltLampChecked = chimeBeltLampSwitch.isChecked();
        ConnectionState.stModeChecked = stModeSwitch.isChecked();
        ConnectionState.fordLogoChecked = fordLogoSwitch.isChecked();
        ConnectionState.comp2OnChecked = comp2OnSwitch.isChecked();
        ConnectionState.cruiseChecked = cruiseSwitch.isChecked();
        ConnectionState.repeaterChecked = repeaterSwitch.isChecked();
        ConnectionState.litersPerHourChecked = litersPerHourSwitch.isChecked();
        ConnectionState.keyInIgnitionChecked = keyInIgnitionSwitch.isChecked();

        // сохраняем текстовые поля
        ConnectionState.pumpText = pumpInput.getText().toString();
        // toString() gives ConnectionState a String snapshot rather than the live Editable inside
        // the field, so later edits to the widget do not change the stored text.
        ConnectionState.accumulatorText = accumulatorInput.getText().toString();

    }

}
