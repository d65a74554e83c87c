/*
 * Runs the app's main screen: a navigation drawer swaps screens into one frame, and toolbar menu
 * items start reads, writes and backup restores for the modules those screens show. The link to
 * the adapter is opened over Wi-Fi, Bluetooth or USB by worker threads started from the floating
 * buttons, and results come back to the screen as runnables posted to uiHandler. Each read and
 * write checks Globals.isConnected first and asks for confirmation; the IPC and sync reads load a
 * command list from databaseHelper into commandBuffer and hand it to a worker thread. Nearly all
 * state lives in public static fields here and in Globals, shared with the screens and threads,
 * and onDestroy resets much of it. Each write and erase action ends in a second dialog that opens
 * a store page, and sends nothing from here.
 */
package ru.tornevex.ffconfig3lite;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps the UI flow in one activity and exposes nearly all of its state as public static fields,
 * so fragments and worker threads reach the views, handler and database through the class rather
 * than through an instance. A second instance, such as the one started after a language switch,
 * overwrites those fields in its own onCreate.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to the activity itself in onCreate, not to the application context, so dialogs built on
     * it (the sync chooser, the backup lists and the store dialogs) attach to this activity's
     * window.
     */
    public static Context appContext;
    /**
     * Created on the main thread in onCreate, so it is bound to the main looper, and worker
     * threads use it to run UI updates there. It is null until onCreate has run, so nothing may
     * post to it earlier.
     */
    public static Handler uiHandler;
    /**
     * Shared status value written just before each post to uiHandler, from the main thread and
     * from workers alike. It reaches each runnable as a constructor argument, and Java passes an
     * int by value, so a queued runnable keeps the value it was built with even if another thread
     * writes the field again before it runs.
     */
    public static int statusCode;
    /**
     * Used by scanBluetoothDevices to turn Wi-Fi off before Bluetooth is brought up.
     */
    public static WifiManager wifiManager;
    public static ConnectivityManager connectivityManager;
    /**
     * The activity's Resources captured in onCreate after the saved language has been applied, so
     * strings read through it follow that language.
     */
    public static Resources resources;
    public static ActionBarDrawerToggle drawerToggle;
    /**
     * Command lines for the current read, replaced with a fresh array from
     * databaseHelper.getDataLines each time an IPC or sync read is confirmed. The IPC read then
     * overwrites entry 10, so its list must hold at least 11 lines.
     */
    public static String[] commandBuffer;
    /**
     * One Toast object created in onCreate with empty text and short duration.
     */
    public static Toast toast;
    /**
     * Lower-cased display name of the default locale's language, read in onCreate after
     * applySavedLanguage may have changed that default.
     */
    public static String systemLanguage;
    /**
     * Opened at the end of DatabaseLoadThread.run, so it stays null for a short time after
     * onCreate returns.
     */
    public static SQLiteDatabase database;
    /**
     * Helper for the command database; the IPC and sync reads call getDataLines on it from the
     * main thread to fill commandBuffer.
     */
    public static DtcDatabaseHelper databaseHelper;
    public static AlertDialog.Builder waitDialogBuilder;
    /**
     * Wait dialog built once in onCreate around progressBarView; it can't be cancelled by touch or
     * back, so it stays up until code dismisses it.
     */
    public static AlertDialog waitDialog;
    public static View progressBarView;
    public static CircleProgressBar circleProgressBar;




    /**
     * The main button and the three connection buttons. Wi-Fi, Bluetooth and USB each post status
     * 28 before starting their own connection attempt; the main one posts status 27 and starts
     * nothing.
     */
    public static FloatingActionButton fabMain, fabWifi, fabBluetooth, fabUsb;
    /** The words of the three small buttons, animated with them. */
    public static View fabLabels;
    /**
     * Loaded once in onCreate from the fab_open and fab_close animation resources.
     */
    public static Animation fabOpenAnimation, fabCloseAnimation;
    public static Toolbar toolbar;
    public static NavigationView navigationView;
    public static DrawerLayout drawerLayout;
    /**
     * Default adapter, fetched in onCreate and again at the start of every scanBluetoothDevices
     * call; getDefaultAdapter returns null on a device without Bluetooth.
     */
    public static BluetoothAdapter bluetoothAdapter;
    /**
     * Paired devices from the last scan; each one fills one row of deviceListAdapter.
     */
    public static Set<BluetoothDevice> bondedDevices;
    /**
     * Names of the .txt files in the folder of the backup dialog opened last. Each backup dialog
     * replaces this array before building its list, and its delete and OK handlers index it with
     * the checked row, so the index lines up with the list on screen.
     */
    public static String[] backUpFileNames;
    /**
     * Path of the last backup folder opened; empty until a backup dialog has run.
     */
    public static String backUpPath = "";

    /**
     * Latest instance of each sync configuration screen, replaced every time the drawer's sync
     * chooser opens that screen. Choice 6 stores a ConfigSyncFragment in sync2DE03Fragment.
     */
    public static Fragment syncFragmentE;
    public static Fragment syncFragmentM;
    public static Fragment syncFragmentA;
    public static Fragment syncFragmentD;
    public static Fragment syncFragmentC;
    public static Fragment sync3DE00Fragment;
    public static Fragment sync3DE02Fragment;
    public static Fragment sync3DE01Fragment;
    public static Fragment sync3DE03Fragment;
    public static Fragment sync2DE00Fragment;
    public static Fragment sync2DE01Fragment;
    public static Fragment sync2DE03Fragment;

    /**
     * Rows for the Bluetooth chooser, one per paired device, each made of the name, a newline and
     * the address. A new adapter is built on each scan.
     */
    public static ArrayAdapter<String> deviceListAdapter;
    /**
     * Address cut from the tapped row and passed to ConnectThread.
     */
    public static String selectedBluetoothAddress;

    /**
     * Reused for every fragment switch; each use begins a new transaction before replace and
     * commit, so the field holds only the last one.
     */
    public static FragmentTransaction fragmentTransaction;
    public static FragmentManager fragmentManager;
    /**
     * Splash screen put into frame1 by onCreate with no back stack entry.
     */
    public static Fragment homeFragment;
    public static Fragment fragmentZ;
    public static Fragment fragmentY;
    /**
     * Preference file and keys for the Wi-Fi host and port; onCreate replaces defaultIp and
     * defaultPort with the stored values when the keys exist.
     */
    public static String PREFS_NAME = "mysettings";
    public static String PREF_IP = "ip";
    public static String PREF_PORT = "port";
    /**
     * Starting value, overwritten in onCreate by the string stored under PREF_IP when that key is
     * present.
     */
    public static String defaultIp = "192.168.0.10";
    /**
     * Starting value, overwritten in onCreate by the int stored under PREF_PORT when that key is
     * present.
     */
    public static int defaultPort = 35000;
    public static SharedPreferences sharedPreferences;

    /**
     * Latest instance of each drawer screen, replaced with a new fragment each time its drawer
     * item is chosen.
     */
    public static Fragment infoFragment;
    public static Fragment configurationFragment;
    public static Fragment toolboxFragment;
    public static Fragment errorFragment;
    public static Fragment firmwareFragment;
    public static Fragment usefulFragment;

    /**
     * Passed to each UsbConnectThread, the one started in onCreate and the ones started from the
     * USB button.
     */
    public static HashMap<String, UsbDevice> usbDevices;


    /**
     * Toolbar navigation clicks take the same path as the back key, so the screen flags checked in
     * onBackPressed decide between popping a screen, closing the drawer and asking to exit.
     */
    private void onNavigationButtonClick(View view) {
        onBackPressed();

    }

    /**
     * The post is queued on the main looper, and this handler then runs scanBluetoothDevices on
     * that same thread, so the status 28 update runs only after the scan has returned and its
     * chooser has been shown.
     */
    private void onBluetoothFabClick(View view) {
        statusCode = 28;
        uiHandler.post(new UiStepRunnable(statusCode));
        scanBluetoothDevices();
    }



    /**
     * Applies a language code to the base context and stores it. An empty code changes nothing;
     * "en" selects English with country UK, and any other non-empty code falls back to Russian.
     * The code passed in, not the locale chosen, is what gets saved: "fr" is stored as "fr" but
     * applied as ru-RU.
     */
    public void setLanguage(String language) {

        // Empty is what applySavedLanguage gets when nothing has been saved, so a first start
        // keeps the system locale.
        if (language.equalsIgnoreCase("")) {
            return;
        }
        Locale locale = new Locale("ru", "RU");

        if (language.equals("en")) {
            locale = new Locale("en", "UK");
        }
        // saveLanguagePref writes with commit(), so the code is on disk before onClickLanguageEn
        // or onClickLanguageRu finish and restart the activity.
        saveLanguagePref(language);
        // Locale.setDefault changes the default for the whole process, and systemLanguage in
        // onCreate reads that default afterwards.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // A new Configuration carrying only the locale is written into the base context's
        // resources. Views already inflated keep their text, so the change shows on screen once
        // the activity is recreated, as the language handlers do.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * Lists paired Bluetooth devices in a single-choice dialog and starts ConnectThread for the
     * row the user taps. From the Bluetooth button it is called inside a click handler, so the UI
     * can't respond while the join below waits.
     */
    public void scanBluetoothDevices() {
        // Wi-Fi is turned off whenever it is on, before Bluetooth starts; for apps targeting API
        // level 29 or higher, setWifiEnabled returns false and does nothing.
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        // A fresh adapter on each scan, so rows from an earlier scan can't reappear;
        // select_dialog_singlechoice draws each row with a radio button.
        deviceListAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        deviceListAdapter.clear();
        // Fetched again here rather than taken from onCreate; this same object goes to the enable
        // thread, to getBondedDevices and to ConnectThread.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Turns Bluetooth on and waits until the adapter reports it is enabled
        class BluetoothEnableThread
                extends Thread {
            BluetoothAdapter adapter;

            BluetoothEnableThread(BluetoothAdapter mainAdapter) {
                adapter = mainAdapter;
            }

            @Override
            public void run() {
                // enable() only asks for the change, so the loop keeps re-reading isEnabled()
                // until it reports true, for at most about 3 s: a refused or failed switch-on
                // leaves the adapter off. When the adapter is already on, neither enable() nor
                // the loop runs.
                if (!adapter.isEnabled()) {
                    adapter.enable();
                    int x = 0;
                    while (!adapter.isEnabled() & x < 300) {
                        SystemClock.sleep(10);
                        x++;
                    }
                }
            }
        }
        // join() keeps this method waiting until run() returns, once isEnabled() is true or the
        // wait has run out. getBondedDevices below is then read from a powered adapter, or lists
        // nothing. The wait takes place on the thread that called scanBluetoothDevices.
        Thread bluetoothEnableThread = new BluetoothEnableThread(bluetoothAdapter);
        bluetoothEnableThread.start();
        try {
            bluetoothEnableThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // getBondedDevices lists paired devices only, with no discovery, so an unpaired adapter
        // can't be chosen here; an empty set gives a dialog with no rows.
        bondedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bluetoothDevice : bondedDevices
                ) {
            // Name and address are joined with a newline so the dialog shows them on two lines;
            // the click handler relies on the address being appended last.
            deviceListAdapter.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
        }
        // Built on the activity; with setAdapter the dialog closes as soon as a row is tapped.
        AlertDialog.Builder dialogClockAlertBuilder =
                new AlertDialog.Builder(this);
        dialogClockAlertBuilder.setTitle(R.string.choose_sparennoe_ustroystvo);
        dialogClockAlertBuilder.setAdapter(deviceListAdapter, new DialogInterface.OnClickListener()

                 {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         // Newlines become spaces, which keeps the length unchanged and the
                         // address at the tail.
                         String manualSelection = deviceListAdapter.getItem(which).replaceAll("\n", " ");
                         // Example: a device named OBD gives 3 name characters, a newline and 17
                         // address characters, 21 in all; after the replace the length is still
                         // 21, and substring(4, 21) returns just the address.
                         int manualSelectionLength = manualSelection.length();
                         // the last 17 characters are the MAC address
                         selectedBluetoothAddress = manualSelection.substring(manualSelectionLength - 17, manualSelectionLength);
                         // The connection attempt runs on its own thread with uiHandler; nothing
                         // here waits for it.
                         new ConnectThread(selectedBluetoothAddress, uiHandler,bluetoothAdapter).start();
                     }
                 }

        );
        // No button colours are set, since this dialog has only list rows.
        dialogClockAlertBuilder.create().show();
    }


    /**
     * Asks before quitting; on yes it finishes the activity and then shuts every open link to the
     * adapter: it marks the session disconnected, cancels the connection thread and closes the
     * Bluetooth socket, the network socket and the USB serial port. No has a null listener, which
     * just dismisses.
     */
    public void showExitDialog() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.vyiti_iz_prilozeniya_q)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish() only schedules the end of the activity, so the cleanup below
                        // still runs in this handler. MainActivity.super is needed because a plain
                        // super inside this anonymous class would mean the listener's own
                        // superclass.
                        MainActivity.super.finish();
                        // Cleared first, so the read and write actions that check isConnected stop
                        // opening their dialogs.
                        Globals.isConnected = false;

                        // Each link is null-checked and closed on its own, and each IOException is
                        // printed and swallowed, so a failure on one link still lets the next ones
                        // close.
                        if (Globals.connectionThread != null) {

                            Globals.connectionThread.cancel();

                        }


                        if (Globals.btSocket != null) {

                            try {
                                Globals.btSocket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }


                        if (Globals.socket != null) {

                            try {
                                Globals.socket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        if ((BaudRate.port != null)) {

                            try {
                                BaudRate.port.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }


                    }
                }).create();
        dialog.show();
        // getButton returns null until the dialog has been shown, so the button colours can only
        // be set after show().
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Reads the code stored by saveLanguagePref under "Language" in CommonPrefs and applies it;
     * with nothing stored it gets "" and the locale stays as it is. setLanguage saves the code
     * again, rewriting the same value.
     */
    public void applySavedLanguage() {
        SharedPreferences pref = getSharedPreferences("CommonPrefs",
                Context.MODE_PRIVATE);
        String language = pref.getString("Language", "");
        setLanguage(language);

    }

    /**
     * With a connection, a confirmation leads to a second dialog whose yes opens a store page; no
     * erase command is sent from here. Without a connection it posts status 1 and shows nothing.
     */
    public void eraseErrorCodes() {

        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Cteret)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Built on appContext, the activity, from inside the first dialog's
                            // click handler; the first dialog dismisses itself after the click, so
                            // this one takes its place on screen.
                            new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ACTION_VIEW with a market: URI lets the system pick
                                            // an app that handles store pages.
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);

                                        }
                                    }).create().show();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            // Status 1 is what every read, write and erase action in this class posts when
            // Globals.isConnected is false.
            statusCode = 1;
            uiHandler.post(new UiStepRunnable(statusCode));
        }

    }


    /**
     * Confirms and then starts BcmDataReader; unlike the error and info reads, nothing is cleared
     * beforehand.
     */
    public void readBcm() {

        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // BcmDataReader runs on its own thread and reports through
                            // uiHandler.
                            new BcmDataReader(uiHandler).start();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }

    /**
     * Menu item read: shows the confirmation, with a warning unless it is suppressed, and on yes
     * starts ConfigReadThread.
     */
    public void readBcmData() {
        if (Globals.isConnected) {

            // The warning text appears until warningSuppressed is set, and onDestroy sets it back
            // to false. statusText is assigned before the builder reads it.
            if (!Globals.warningSuppressed) {
                Globals.statusText = appContext.getResources().getString(R.string.Vnimanie_Ispolzovanie);
            } else {
                Globals.statusText = "";
            }

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setMessage(Globals.statusText)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The thread is given uiHandler and started from the click handler;
                            // the click returns at once and the dialog closes.
                            new ConfigReadThread(uiHandler).start();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }

    /**
     * Confirms and then starts ErrorReadThread after emptying the thirteen error code slots.
     */
    public void readErrorCodes() {

        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // All thirteen slots are emptied before the thread starts, so a code
                            // from an earlier read can't remain in a slot the new read leaves
                            // unfilled.
                            Globals.errorCode1 = "";
                            Globals.errorCode2 = "";
                            Globals.errorCode3 = "";
                            Globals.errorCode4 = "";
                            Globals.errorCode5 = "";
                            Globals.errorCode6 = "";
                            Globals.errorCode7 = "";
                            Globals.errorCode8 = "";
                            Globals.errorCode9 = "";
                            Globals.errorCode10 = "";
                            Globals.errorCode11 = "";
                            Globals.errorCode12 = "";
                            Globals.errorCode13 = "";

                            new ErrorReadThread(uiHandler).start();
                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }
    }


    /**
     * Confirms and then starts InfoReadThread after emptying the thirteen info slots.
     */
    public void readInfo() {
        // A round trip of "00" through hexToBinary and binaryToHex, printed to standard output;
        // neither result feeds the read below.
        String data = Globals.hexToBinary("00");

        System.out.println("bin=" + data);

        String b = Globals.binaryToHex(data);

        System.out.println("hex=" + b);

        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same reset as the error read: each slot is emptied first so only
                            // values from this read can appear.
                            Globals.infoValue1 = "";
                            Globals.infoValue2 = "";
                            Globals.infoValue3 = "";
                            Globals.infoValue4 = "";
                            Globals.infoValue5 = "";
                            Globals.infoValue6 = "";
                            Globals.infoValue7 = "";
                            Globals.infoValue8 = "";
                            Globals.infoValue9 = "";
                            Globals.infoValue10 = "";
                            Globals.infoValue11 = "";
                            Globals.infoValue12 = "";
                            Globals.infoValue13 = "";

                            new InfoReadThread(uiHandler).start();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }

    }

    /**
     * Reads the IPC configuration: on yes it empties the six block strings, loads the
     * ReadIpcConfig command list, patches one entry for the adapter type and starts a worker that
     * waits for the link, runs the list and waits again. readInProgress stays true from the click
     * until that worker ends.
     */
    public void readIpc() {

        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Raised on the main thread before the worker exists, so it is already
                            // true when the worker starts.
                            Globals.readInProgress = true;

                            // These are the six blocks onClickBackUpIpc fills from a 48-character
                            // backup, 8 characters each.
                            Globals.ipcBlock1 = "";
                            Globals.ipcBlock2 = "";
                            Globals.ipcBlock3 = "";
                            Globals.ipcBlock4 = "";
                            Globals.ipcBlock5 = "";
                            Globals.ipcBlock6 = "";

                            Globals.commandSetName = "ReadIpcConfig";

                            // commandBuffer and commandSetName are assigned before
                            // waitForIpcThread.start(). Thread.start() happens-before the new
                            // thread's actions, so the worker sees both values. databaseHelper
                            // stays null until DatabaseLoadThread has run.
                            commandBuffer = databaseHelper.getDataLines(Globals.commandSetName); // Читаем команды из базы данных в зависимости от текущей команды

                            // Entry 10 is chosen by adapter type on every read, so the list from
                            // the database is patched in memory each time; an array with fewer
                            // than 11 entries makes this assignment throw
                            // ArrayIndexOutOfBoundsException.
                            if (Globals.stnAdapter) {
                                commandBuffer[10] = "ST P53 \r";

                            } else {
                                commandBuffer[10] = "AT SPB \r";
                            }




                            // Local worker: a bounded wait for three busy flags to clear, then the
                            // command run, a status 8 post, a second bounded wait, and finally
                            // readInProgress is cleared.
                            class WaitForIpcThread
                                    extends Thread {

                                public void run() {

                                    int i = 0;
                                    // The thread was created without a Runnable, so Thread.run has
                                    // nothing to call and this line has no effect.
                                    super.run();
                                    // The single | evaluates all three flags on every pass. The
                                    // loop ends once none is set, or after 300 passes of a 1 ms
                                    // sleep, roughly 300 ms or more, even if a flag is still set;
                                    // the sender starts either way.
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        i += 1;

                                        if (i == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал Ipc 300");
                                            }

                                            break;
                                        }
                                    }


                                    // join() holds this worker until the sender thread has
                                    // finished, so status 8 is posted only after the whole sender
                                    // run.
                                    Thread commandSender = new CommandSender(uiHandler);
                                    commandSender.start();

                                    try {
                                        commandSender.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Written from this worker thread while the main thread may
                                    // also write it; the post takes 8 through the constructor, so
                                    // the queued runnable carries 8 whatever the field holds
                                    // later.
                                    statusCode = 8;

                                    uiHandler.post(new UiStepRunnable(statusCode));


                                    int ii = 0;
                                    // The second wait gives the flags another 300 passes at most
                                    // to clear after the sender, before readInProgress is
                                    // released.
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        ii += 1;

                                        if (ii == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал Ipc 300");
                                            }

                                            break;
                                        }
                                    }

                                    // Reached on both ways out of the second wait, including when
                                    // it ran out of passes.
                                    Globals.readInProgress = false;


                                }
                            }
                            Thread waitForIpcThread = new WaitForIpcThread();

                            // start() returns at once, so the click handler finishes while the
                            // worker runs.
                            waitForIpcThread.start();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }
    }


    /**
     * Drawer handler: each item id is tested separately; screen items replace the content of
     * frame1 and push a back stack entry, the sync item opens a chooser first, and exit asks
     * before quitting. The drawer closes for every id, and returning true shows the item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // replace removes whatever sits in frame1 and adds the new fragment; addToBackStack(null)
        // lets popBackStack in onBackPressed bring the previous screen back.
        if (id == R.id.nav_info) {

            infoFragment = new InfoFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame1, infoFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        if (id == R.id.nav_configuration) {
            configurationFragment = new ConfigFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame1, configurationFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }

        if (id == R.id.nav_configuration_Sync) {

            // Choices come from the itemSync3 array; the handler below opens a screen for
            // positions 0 to 6 only, so any further entries open nothing.
            String[] sync = resources.getStringArray(R.array.itemSync3);
            // Built on appContext, which is this activity, since a dialog needs an activity
            // window. Position 0 is checked when it opens and the empty listener lets the list
            // keep the user's check, so OK finds a checked row unless the array is empty.
            AlertDialog dialog = new AlertDialog.Builder(appContext)
                    .setTitle(R.string.Vyberite_parametry)
                    .setNegativeButton(android.R.string.no, null)
                    .setSingleChoiceItems(sync, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    })

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The listener receives the AlertDialog itself, so the cast gives
                            // access to its list and the checked position.
                            AlertDialog dialog3 = (AlertDialog) dialog;
                            ListView lw = dialog3.getListView();
                            int sel = lw.getCheckedItemPosition();

                            System.out.println("sel=" + sel);

                            // Positions 0 to 3 open the Sync3 DE screens in the order 00, 01, 02,
                            // 03; 4 and 5 open Sync2 DE00 and DE01; 6 opens ConfigSyncFragment.
                            // Each branch adds a back stack entry like the drawer items.
                            if (sel == 0) {
                                sync3DE00Fragment = new Sync3De00ConfigFragment();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.frame1, sync3DE00Fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }

                            if (sel == 1) {
                                sync3DE01Fragment = new Sync3De01ConfigFragment();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.frame1, sync3DE01Fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }

                            if (sel == 2) {
                                sync3DE02Fragment = new Sync3De02ConfigFragment();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.frame1, sync3DE02Fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }

                            if (sel == 3) {
                                sync3DE03Fragment = new Sync3De03ConfigFragment();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.frame1, sync3DE03Fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }

                            if (sel == 4) {
                                sync2DE00Fragment = new Sync2De00ConfigFragment();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.frame1, sync2DE00Fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }

                            if (sel == 5) {
                                sync2DE01Fragment = new Sync2De01ConfigFragment();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.frame1, sync2DE01Fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }

                            if (sel == 6) {
                                sync2DE03Fragment = new ConfigSyncFragment();
                                fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.replace(R.id.frame1, sync2DE03Fragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();

                            }


                        }
                    }).create();

            dialog.show();
            // Only the OK button is tinted; the negative button keeps the theme colour.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));
        }


        if (id == R.id.nav_toolbox) {

            toolboxFragment = new ToolsMenuFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame1, toolboxFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        if (id == R.id.nav_error) {
            errorFragment = new ErrorFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame1, errorFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        if (id == R.id.nav_useful) {
            usefulFragment = new UsefulFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame1, usefulFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        // The else ties the exit test to the firmware test alone; since the two ids differ,
        // choosing exit still reaches showExitDialog.
        if (id == R.id.nav_firmware) {
            firmwareFragment = new FirmwareFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame1, firmwareFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (id == R.id.exit) {

            showExitDialog();
        }

        // Closes the drawer after any item, including exit and the sync chooser, whose dialogs
        // stay open above it.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Same two-wait worker flow as readIpc, without the block reset or the entry 10 patch; the
     * list comes from the command set named below.
     */
    public void readSync2DE00() {

        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // Raised before the worker exists and cleared by the worker as its
                            // last step.
                            Globals.readInProgress = true;

                            Globals.commandSetName = "ReadSync3DE00";

                            commandBuffer = databaseHelper.getDataLines(Globals.commandSetName); // Читаем команды из базы данных в зависимости от текущей команды

                            class WaitForIpcThread
                                    extends Thread {
                                public void run() {

                                    int i = 0;
                                    super.run();
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        i += 1;

                                        if (i == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал Ipc 300");
                                            }

                                            break;
                                        }
                                    }


                                    Thread commandSender = new CommandSender(uiHandler);
                                    commandSender.start();

                                    try {
                                        commandSender.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Posted only after the sender thread has been joined.
                                    statusCode = 8;

                                    uiHandler.post(new UiStepRunnable(statusCode));


                                    int ii = 0;
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        ii += 1;

                                        if (ii == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал Ipc 300");
                                            }

                                            break;
                                        }
                                    }

                                    Globals.readInProgress = false;


                                }
                            }
                            // A new worker is made on every confirmation.
                            Thread waitForIpcThread = new WaitForIpcThread();

                            waitForIpcThread.start();


                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }
    }

    /**
     * Menu read for Sync2 DE01: confirmation, then the command list load and worker run; without a
     * connection it posts status 1.
     */
    public void readSync2DE01() {


        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // Same two-wait worker flow as readIpc. The list used is the one
                            // getDataLines returns for the commandSetName set below, with no entry
                            // overridden.
                            Globals.readInProgress = true;

                            Globals.commandSetName = "ReadSync3DE01";

                            commandBuffer = databaseHelper.getDataLines(Globals.commandSetName); // Читаем команды из базы данных в зависимости от текущей команды

                            class WaitForIpcThread
                                    extends Thread {
                                public void run() {

                                    int i = 0;
                                    super.run();
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        i += 1;

                                        if (i == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал Ipc 300");
                                            }

                                            break;
                                        }
                                    }


                                    Thread commandSender = new CommandSender(uiHandler);
                                    commandSender.start();

                                    try {
                                        commandSender.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // The status 8 post lies between the two waits, after the
                                    // sender has finished.
                                    statusCode = 8;

                                    uiHandler.post(new UiStepRunnable(statusCode));


                                    int ii = 0;
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        ii += 1;

                                        if (ii == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал Ipc 300");
                                            }

                                            break;
                                        }
                                    }

                                    Globals.readInProgress = false;


                                }
                            }
                            Thread waitForIpcThread = new WaitForIpcThread();

                            waitForIpcThread.start();


                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }
    }

    /**
     * Menu read for Sync2 DE03, built the same way as the other sync reads; without a connection
     * it posts status 1.
     */
    public void readSync2DE03() {


        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            // Same two-wait worker flow as readIpc, driven by the list loaded for
                            // the commandSetName set below.
                            Globals.readInProgress = true;

                            Globals.commandSetName = "ReadSync3DE03";

                            commandBuffer = databaseHelper.getDataLines(Globals.commandSetName); // Читаем команды из базы данных в зависимости от текущей команды

                            class WaitForIpcThread
                                    extends Thread {
                                public void run() {

                                    int i = 0;
                                    super.run();
                                    // Only the debug message differs from the IPC worker; the wait
                                    // itself is the same, at most 300 passes of 1 ms.
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        i += 1;

                                        if (i == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал ReadSync3DE03 300");
                                            }

                                            break;
                                        }
                                    }


                                    Thread commandSender = new CommandSender(uiHandler);
                                    commandSender.start();

                                    try {
                                        commandSender.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    statusCode = 8;

                                    uiHandler.post(new UiStepRunnable(statusCode));


                                    int ii = 0;
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        ii += 1;

                                        if (ii == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал ReadSync3DE03 300");
                                            }

                                            break;
                                        }
                                    }

                                    Globals.readInProgress = false;


                                }
                            }
                            Thread waitForIpcThread = new WaitForIpcThread();

                            waitForIpcThread.start();


                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }
    }

    /**
     * Confirms, then loads the ReadSync3DE00 command list into commandBuffer and runs it through
     * the same two-wait worker as readIpc.
     */
    public void readSync3DE00() {
        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            Globals.readInProgress = true;

                            Globals.commandSetName = "ReadSync3DE00";

                            // getDataLines runs on the main thread inside the click handler, so
                            // commandBuffer is filled before the worker is started.
                            commandBuffer = databaseHelper.getDataLines(Globals.commandSetName); // Читаем команды из базы данных в зависимости от текущей команды

                            class WaitForIpcThread
                                    extends Thread {
                                public void run() {

                                    int i = 0;
                                    super.run();
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        i += 1;

                                        if (i == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал Ipc 300");
                                            }

                                            break;
                                        }
                                    }


                                    Thread commandSender = new CommandSender(uiHandler);
                                    commandSender.start();

                                    try {
                                        commandSender.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // The worker posts status 8 through uiHandler once the sender
                                    // thread has ended, then waits again for the flags.
                                    statusCode = 8;

                                    uiHandler.post(new UiStepRunnable(statusCode));


                                    int ii = 0;
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        ii += 1;

                                        if (ii == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал Ipc 300");
                                            }

                                            break;
                                        }
                                    }

                                    Globals.readInProgress = false;


                                }
                            }
                            Thread waitForIpcThread = new WaitForIpcThread();

                            waitForIpcThread.start();


                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }
    }

    /**
     * Same flow as readSync3DE00 for the ReadSync3DE01 command set.
     */
    public void readSync3DE01() {
        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Globals.readInProgress = true;

                            Globals.commandSetName = "ReadSync3DE01";

                            commandBuffer = databaseHelper.getDataLines(Globals.commandSetName); // Читаем команды из базы данных в зависимости от текущей команды

                            class WaitForIpcThread
                                    extends Thread {
                                public void run() {

                                    int i = 0;
                                    super.run();
                                    // The wait ends when all three flags are false or after 300
                                    // passes, whichever comes first.
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        i += 1;

                                        if (i == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал Ipc 300");
                                            }

                                            break;
                                        }
                                    }


                                    Thread commandSender = new CommandSender(uiHandler);
                                    commandSender.start();

                                    try {
                                        commandSender.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    statusCode = 8;

                                    uiHandler.post(new UiStepRunnable(statusCode));


                                    int ii = 0;
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        ii += 1;

                                        if (ii == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал Ipc 300");
                                            }

                                            break;
                                        }
                                    }

                                    Globals.readInProgress = false;


                                }
                            }
                            Thread waitForIpcThread = new WaitForIpcThread();

                            waitForIpcThread.start();


                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }
    }

    /**
     * Same flow as readSync3DE00 for the ReadSync3DE02 command set.
     */
    public void readSync3DE02() {
        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            Globals.readInProgress = true;

                            Globals.commandSetName = "ReadSync3DE02";

                            commandBuffer = databaseHelper.getDataLines(Globals.commandSetName); // Читаем команды из базы данных в зависимости от текущей команды

                            class WaitForIpcThread
                                    extends Thread {
                                public void run() {

                                    int i = 0;
                                    super.run();
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        i += 1;

                                        if (i == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал ReadSync3DE02 300");
                                            }

                                            break;
                                        }
                                    }


                                    Thread commandSender = new CommandSender(uiHandler);
                                    commandSender.start();

                                    try {
                                        commandSender.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    // Posted from the worker thread; the handler runs the update
                                    // on the main thread.
                                    statusCode = 8;

                                    uiHandler.post(new UiStepRunnable(statusCode));


                                    int ii = 0;
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        ii += 1;

                                        if (ii == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал ReadSync3DE02 300");
                                            }

                                            break;
                                        }
                                    }

                                    Globals.readInProgress = false;


                                }
                            }
                            Thread waitForIpcThread = new WaitForIpcThread();

                            waitForIpcThread.start();


                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }
    }

    /**
     * Same flow as readSync3DE00 for the ReadSync3DE03 command set.
     */
    public void readSync3DE03() {
        if (Globals.isConnected) {

            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Prochitat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            Globals.readInProgress = true;

                            Globals.commandSetName = "ReadSync3DE03";

                            commandBuffer = databaseHelper.getDataLines(Globals.commandSetName); // Читаем команды из базы данных в зависимости от текущей команды

                            class WaitForIpcThread
                                    extends Thread {
                                public void run() {

                                    int i = 0;
                                    super.run();
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        i += 1;

                                        if (i == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал ReadSync3DE03 300");
                                            }

                                            break;
                                        }
                                    }


                                    Thread commandSender = new CommandSender(uiHandler);
                                    commandSender.start();

                                    try {
                                        commandSender.join();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    statusCode = 8;

                                    uiHandler.post(new UiStepRunnable(statusCode));


                                    // The second wait keeps readInProgress true until the flags
                                    // clear or the 300 passes run out.
                                    int ii = 0;
                                    while (Globals.adapterStopped | Globals.securityPending | Globals.readerBusy) {
                                        SystemClock.sleep(1);
                                        ii += 1;

                                        if (ii == 300) {
                                            if (Globals.debug) {
                                                System.out.println("Ждал ReadSync3DE03 300");
                                            }

                                            break;
                                        }
                                    }

                                    Globals.readInProgress = false;


                                }
                            }
                            Thread waitForIpcThread = new WaitForIpcThread();

                            waitForIpcThread.start();


                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }
    }


    /**
     * Takes the text of BcmFragment's edit field and, with a connection and the right length,
     * shows the confirmation and then the store dialog; nothing is written from here.
     * BcmFragment.configEdit must already hold a view, since getText is called on it directly.
     */
    public void writeBcm() {
        if (Globals.isConnected) {
            // bcmData is overwritten with the field's text before the length test, so even a
            // rejected entry replaces the previous value.
            Globals.bcmData = BcmFragment.configEdit.getText().toString();

            // The edit field must hold exactly 104 characters. Otherwise statusText is set
            // before status 5 is posted, and no dialog opens.
            if (Globals.bcmData.length() == 104) {


                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.Zapisat)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The second dialog is built on appContext from inside the first
                                // one's click handler, as in eraseErrorCodes.
                                new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                        .setNegativeButton(android.R.string.no, null)
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                                startActivity(intent);

                                            }
                                        }).create().show();

                            }
                        }).create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                Globals.statusText = resources.getString(R.string.Zapolnite_dannye);
                statusCode = 5;

                uiHandler.post(new UiStepRunnable(statusCode));
            }

        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }

    /**
     * Menu item write: with a connection, a confirmation whose yes leads to the store dialog;
     * nothing is sent from here.
     */
    public void writeData() {
        if (Globals.isConnected) {


            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Shown after the first dialog has closed itself on the yes click.
                            new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);

                                        }
                                    }).create().show();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }


    /**
     * IPC write: same confirmation and store dialog as writeData, or status 1 without a
     * connection.
     */
    public void writeIpc() {
        if (Globals.isConnected) {


            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);

                                        }
                                    }).create().show();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }

    /**
     * Sync2 DE00 write: same confirmation and store dialog as writeData, or status 1 without a
     * connection.
     */
    public void writeSync2DE00() {
        if (Globals.isConnected) {


            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);

                                        }
                                    }).create().show();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }


    /**
     * Sync2 DE01 write: same confirmation and store dialog as writeData, or status 1 without a
     * connection.
     */
    public void writeSync2DE01() {
        if (Globals.isConnected) {


            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);

                                        }
                                    }).create().show();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }

    /**
     * Sync2 DE03 write: same confirmation and store dialog as writeData, or status 1 without a
     * connection.
     */
    public void writeSync2DE03() {
        if (Globals.isConnected) {


            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);

                                        }
                                    }).create().show();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }

    /**
     * Sync3 DE00 write: same confirmation and store dialog as writeData, or status 1 without a
     * connection.
     */
    public void writeSync3DE00() {
        if (Globals.isConnected) {


            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);

                                        }
                                    }).create().show();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }

    /**
     * Sync3 DE01 write: same confirmation and store dialog as writeData, or status 1 without a
     * connection.
     */
    public void writeSync3DE01() {
        if (Globals.isConnected) {


            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);

                                        }
                                    }).create().show();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }

    /**
     * Sync3 DE02 write: same confirmation and store dialog as writeData, or status 1 without a
     * connection.
     */
    public void writeSync3DE02() {
        if (Globals.isConnected) {


            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);

                                        }
                                    }).create().show();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }

    /**
     * Sync3 DE03 write: same confirmation and store dialog as writeData, or status 1 without a
     * connection.
     */
    public void writeSync3DE03() {
        if (Globals.isConnected) {


            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.Zapisat)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(appContext).setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("market://details?id=ru.tornevex.ffconfig3"));
                                            startActivity(intent);

                                        }
                                    }).create().show();

                        }
                    }).create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            statusCode = 1;

            uiHandler.post(new UiStepRunnable(statusCode));
        }


    }


    @Override
    public void onBackPressed() {

        // If an opened screen is showing (each sets its flag in onResume), back returns to the
        // previous fragment first, even with the drawer open. With no flag set, back
        // closes an open drawer, and otherwise asks before exiting. Back therefore never closes
        // the activity without the exit dialog.
        if (Globals.infoVisible | Globals.configScreenActive | Globals.sync3De00Selected | Globals.sync3De01Selected
                | Globals.sync3De02Selected | Globals.sync3De03Selected | Globals.sync2De00Selected | Globals.sync2De01Selected
                | Globals.sync2De03Selected | Globals.toolsVisible | Globals.errorVisible | Globals.fragmentVisible
                | Globals.firmwareVisible | Globals.bcmSelected | Globals.ipcSelected | Globals.pcmVisible
                | Globals.rcmVisible | Globals.syncVisible) {
            // popBackStack queues the pop and returns at once; with an empty back stack it does
            // nothing.
            fragmentManager.popBackStack();

        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {

            drawerLayout.closeDrawer(GravityCompat.START);

        } else {

            showExitDialog();
        }
    }


    /**
     * Shows the about dialog from the dialog layout and makes the links in its email text
     * tappable.
     */
    public void onClickAboutProg(MenuItem item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with a null parent, since the dialog supplies the container.
        builder.setView(getLayoutInflater().inflate(R.layout.dialog, null));
        AlertDialog d = builder.create();
        d.show();
        // findViewById is called after show(), once the dialog's content views exist;
        // LinkMovementMethod lets taps on links in that text open them.
        TextView t = d.findViewById(R.id.email);
        t.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Configuration backups: lists the .txt files in the backupDir folder of app-specific external
     * storage and lets the user delete one or load one. A loaded file must be exactly 1024
     * characters; its tail from index 516 is split into hex byte pairs, and each pair is posted to
     * the screen as an addressed row.
     */
    public void onClickBackUp(MenuItem item) {
        // getExternalFilesDir takes the folder name from Globals.backupDir and points into storage
        // private to this app.
        backUpPath = appContext.getExternalFilesDir(Globals.backupDir).getPath();
        File backUpFolder = new File(backUpPath);
        // mkdirs lets list() work on a first run, before any backup exists; when the folder is
        // already there it just returns false.
        backUpFolder.mkdirs();

        // Only names ending in .txt are kept; list() returns bare names, not paths, in no fixed
        // order.
        backUpFileNames = backUpFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });

        AlertDialog.Builder dB = new AlertDialog.Builder(appContext);
        // The -1 in setSingleChoiceItems leaves no row checked, so getCheckedItemPosition returns
        // -1 until the user taps one.
        AlertDialog d = dB.setTitle(R.string.backup)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(backUpFileNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setNeutralButton(R.string.Udalite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete passes the checked name to Globals.deleteBackup; with no row
                        // checked p is -1 and nothing happens. The dialog closes either way, so
                        // the list is refreshed only when the dialog is opened again.
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.deleteBackup(backUpFileNames[p]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            // readBackup gets the bare file name from the list.
                            Globals.configBackup = (Globals.readBackup(backUpFileNames[p]));
                            // Any length other than 1024 posts status 3 and puts nothing on
                            // screen.
                            if (Globals.configBackup.length() == 1024) {
                                // The first 516 characters are skipped; the remaining 508 give 254
                                // byte pairs.
                                Globals.moduleData = Globals.configBackup.substring(516, Globals.configBackup.length());
                                // each pair of hex digits is one byte; its address starts at 1
                                for (int i = 0; i < Globals.moduleData.length() - 1; i = i + 2) {
                                    statusCode = 0;
                                    // Example: i = 0 reads characters 0 and 1 as address 1, i = 2
                                    // gives address 2, and the last pair, i = 506, is address 254.
                                    // The bound length - 1 drops a trailing single character when
                                    // the length is odd.
                                    int adr16 = i / 2 + 1;

                                    String address = String.valueOf(adr16);
                                    String val16 = Globals.moduleData.substring(i, i + 2);

                                    // Base 16 turns a pair such as 1F into 31, which is added to
                                    // moduleByteSum.
                                    int val10 = Integer.parseInt(val16, 16);

                                    Globals.moduleByteSum = Globals.moduleByteSum + val10;

                                    // One post per byte, 254 for a valid file; address and hex
                                    // pair go to the constructor as strings, with statusCode 0.
                                    uiHandler.post(new ModuleRowUpdater(statusCode, address, val16));

                                }
                            } else {
                                statusCode = 3;
                                uiHandler.post(new UiStepRunnable(statusCode));
                            }
                        }
                    }
                })
                .create();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));


    }

    /**
     * BCM backups: same list, delete and load flow as onClickBackUp on the backupBcmDir folder. A
     * loaded file must be 104 characters, the length writeBcm demands of the edit field; it goes
     * into Globals.bcmData and a TextUpdateRunnable is posted.
     */
    public void onClickBackUpBcm(MenuItem item) {
        backUpPath = appContext.getExternalFilesDir(Globals.backupBcmDir).getPath();
        File backUpFolder = new File(backUpPath);
        backUpFolder.mkdirs();

        backUpFileNames = backUpFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });

        AlertDialog.Builder dB = new AlertDialog.Builder(appContext);
        AlertDialog d = dB.setTitle(R.string.backup)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(backUpFileNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setNeutralButton(R.string.Udalite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.deleteBackup(backUpFileNames[p]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            // bcmData takes the file's text before the length test, so a rejected
                            // file still replaces it.
                            Globals.bcmData = (Globals.readBackup(backUpFileNames[p]));
                            if (Globals.bcmData.length() == 104) {
                                statusCode = 0;
                                // statusCode 0 goes to TextUpdateRunnable; the data itself travels
                                // in Globals.bcmData.
                                uiHandler.post(new TextUpdateRunnable(statusCode));
                            } else {
                                statusCode = 3;
                                uiHandler.post(new UiStepRunnable(statusCode));
                            }
                        }
                    }
                })
                .create();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));

    }

    /**
     * IPC backups: same flow on backupIpcDir; a valid file is 48 characters and is cut into six
     * 8-character blocks, each posted as its own row.
     */
    public void onClickBackUpIpc(MenuItem item) {

        backUpPath = appContext.getExternalFilesDir(Globals.backupIpcDir).getPath();
        File backUpFolder = new File(backUpPath);
        backUpFolder.mkdirs();

        backUpFileNames = backUpFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });

        AlertDialog.Builder dB = new AlertDialog.Builder(appContext);
        AlertDialog d = dB.setTitle(R.string.backup)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(backUpFileNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setNeutralButton(R.string.Udalite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.deleteBackup(backUpFileNames[p]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.ipcBackup = (Globals.readBackup(backUpFileNames[p]));
                            if (Globals.ipcBackup.length() == 48) {
                                // Example: characters 0 to 7 become block 1, 8 to 15 block 2, and
                                // so on up to 40 to 47 for block 6.
                                Globals.ipcBlock1 = Globals.ipcBackup.substring(0, 8);
                                // Here statusCode serves as the row index, 0 to 5.
                                // IpcRowUpdater takes the value when it is constructed, so
                                // later assignments don't change rows already queued. When this
                                // branch ends, statusCode is left at 5.
                                statusCode = 0;
                                uiHandler.post(new IpcRowUpdater(statusCode, Globals.ipcBlock1));

                                Globals.ipcBlock2 = Globals.ipcBackup.substring(8, 16);
                                statusCode = 1;
                                uiHandler.post(new IpcRowUpdater(statusCode, Globals.ipcBlock2));

                                Globals.ipcBlock3 = Globals.ipcBackup.substring(16, 24);
                                statusCode = 2;
                                uiHandler.post(new IpcRowUpdater(statusCode, Globals.ipcBlock3));

                                Globals.ipcBlock4 = Globals.ipcBackup.substring(24, 32);
                                statusCode = 3;
                                uiHandler.post(new IpcRowUpdater(statusCode, Globals.ipcBlock4));

                                Globals.ipcBlock5 = Globals.ipcBackup.substring(32, 40);
                                statusCode = 4;
                                uiHandler.post(new IpcRowUpdater(statusCode, Globals.ipcBlock5));

                                Globals.ipcBlock6 = Globals.ipcBackup.substring(40, 48);
                                statusCode = 5;
                                uiHandler.post(new IpcRowUpdater(statusCode, Globals.ipcBlock6));

                            } else {
                                statusCode = 3;
                                uiHandler.post(new UiStepRunnable(statusCode));
                            }
                        }
                    }
                })
                .create();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));

    }


    /**
     * Sync3 DE00 backups: same flow on backupSync3De00Dir; a 20-character file goes into
     * Globals.configHex and CanResponseThread.parseSync3DE00 is called.
     */
    public void onClickBackUpSync3DE00(MenuItem item) {
        backUpPath = appContext.getExternalFilesDir(Globals.backupSync3De00Dir).getPath();
        File backUpFolder = new File(backUpPath);
        backUpFolder.mkdirs();

        backUpFileNames = backUpFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });

        AlertDialog.Builder dB = new AlertDialog.Builder(appContext);
        AlertDialog d = dB.setTitle(R.string.backup)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(backUpFileNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setNeutralButton(R.string.Udalite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.deleteBackup(backUpFileNames[p]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.configHex = (Globals.readBackup(backUpFileNames[p]));
                            if (Globals.configHex.length() == 20) {
                                // A static call made here in the click handler on the main thread,
                                // after configHex has been set.
                                CanResponseThread.parseSync3DE00();

                            } else {
                                statusCode = 3;
                                uiHandler.post(new UiStepRunnable(statusCode));
                            }
                        }
                    }
                })
                .create();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));

    }


    /**
     * Sync3 DE01 backups: same flow on backupSync3De01Dir; a 24-character file goes into
     * Globals.de01Primary and parseSync3DE01 is called.
     */
    public void onClickBackUpSync3DE01(MenuItem item) {
        backUpPath = appContext.getExternalFilesDir(Globals.backupSync3De01Dir).getPath();
        File backUpFolder = new File(backUpPath);
        backUpFolder.mkdirs();

        backUpFileNames = backUpFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });

        AlertDialog.Builder dB = new AlertDialog.Builder(appContext);
        AlertDialog d = dB.setTitle(R.string.backup)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(backUpFileNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setNeutralButton(R.string.Udalite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.deleteBackup(backUpFileNames[p]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.de01Primary = (Globals.readBackup(backUpFileNames[p]));
                            // Any other length posts status 3 instead, though de01Primary already
                            // holds the file's text.
                            if (Globals.de01Primary.length() == 24) {
                                CanResponseThread.parseSync3DE01();

                            } else {
                                statusCode = 3;
                                uiHandler.post(new UiStepRunnable(statusCode));
                            }
                        }
                    }
                })
                .create();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Sync3 DE02 backups: same flow on backupSync3De02Dir; a 10-character file goes into
     * Globals.de02Data and parseSync3DE02 is called.
     */
    public void onClickBackUpSync3DE02(MenuItem item) {
        backUpPath = appContext.getExternalFilesDir(Globals.backupSync3De02Dir).getPath();
        File backUpFolder = new File(backUpPath);
        backUpFolder.mkdirs();

        backUpFileNames = backUpFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });

        AlertDialog.Builder dB = new AlertDialog.Builder(appContext);
        AlertDialog d = dB.setTitle(R.string.backup)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(backUpFileNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setNeutralButton(R.string.Udalite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.deleteBackup(backUpFileNames[p]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.de02Data = (Globals.readBackup(backUpFileNames[p]));
                            // 10 characters is the only length accepted for this set; anything
                            // else posts status 3.
                            if (Globals.de02Data.length() == 10) {
                                CanResponseThread.parseSync3DE02();

                            } else {
                                statusCode = 3;
                                uiHandler.post(new UiStepRunnable(statusCode));
                            }
                        }
                    }
                })
                .create();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));


    }

    /**
     * Sync3 DE03 backups: same flow on backupSync3De03Dir; a 14-character file goes into
     * Globals.de03Primary and parseSync3DE03 is called.
     */
    public void onClickBackUpSync3DE03(MenuItem item) {
        backUpPath = appContext.getExternalFilesDir(Globals.backupSync3De03Dir).getPath();
        File backUpFolder = new File(backUpPath);
        backUpFolder.mkdirs();

        backUpFileNames = backUpFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });

        AlertDialog.Builder dB = new AlertDialog.Builder(appContext);
        AlertDialog d = dB.setTitle(R.string.backup)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(backUpFileNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setNeutralButton(R.string.Udalite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.deleteBackup(backUpFileNames[p]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.de03Primary = (Globals.readBackup(backUpFileNames[p]));
                            // 14 characters is the only length accepted here; anything else posts
                            // status 3.
                            if (Globals.de03Primary.length() == 14) {
                                CanResponseThread.parseSync3DE03();
                            } else {
                                statusCode = 3;
                                uiHandler.post(new UiStepRunnable(statusCode));
                            }
                        }
                    }
                })
                .create();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));

    }

    /**
     * Sync2 DE00 backups: same flow on backupSync2De00Dir; a 20-character file goes into
     * Globals.sync2DE00Hex and parseSync2DE00 is called.
     */
    public void onClickBackUpSync2DE00(MenuItem item) {
        backUpPath = appContext.getExternalFilesDir(Globals.backupSync2De00Dir).getPath();
        File backUpFolder = new File(backUpPath);
        backUpFolder.mkdirs();

        backUpFileNames = backUpFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });

        AlertDialog.Builder dB = new AlertDialog.Builder(appContext);
        AlertDialog d = dB.setTitle(R.string.backup)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(backUpFileNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setNeutralButton(R.string.Udalite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.deleteBackup(backUpFileNames[p]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.sync2DE00Hex = (Globals.readBackup(backUpFileNames[p]));
                            // Same 20-character length as the Sync3 DE00 backups; anything else
                            // posts status 3.
                            if (Globals.sync2DE00Hex.length() == 20) {
                                CanResponseThread.parseSync2DE00();

                            } else {
                                statusCode = 3;
                                uiHandler.post(new UiStepRunnable(statusCode));
                            }
                        }
                    }
                })
                .create();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Sync2 DE01 backups: same flow on backupSync2De01Dir; a 24-character file goes into
     * Globals.sync2DE01 and parseSync2DE01 is called.
     */
    public void onClickBackUpSync2DE01(MenuItem item) {
        backUpPath = appContext.getExternalFilesDir(Globals.backupSync2De01Dir).getPath();
        File backUpFolder = new File(backUpPath);
        backUpFolder.mkdirs();

        backUpFileNames = backUpFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });

        AlertDialog.Builder dB = new AlertDialog.Builder(appContext);
        AlertDialog d = dB.setTitle(R.string.backup)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(backUpFileNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setNeutralButton(R.string.Udalite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.deleteBackup(backUpFileNames[p]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.sync2DE01 = (Globals.readBackup(backUpFileNames[p]));
                            // 24 characters is the only length accepted here; anything else posts
                            // status 3.
                            if (Globals.sync2DE01.length() == 24) {
                                CanResponseThread.parseSync2DE01();

                            } else {
                                statusCode = 3;
                                uiHandler.post(new UiStepRunnable(statusCode));
                            }
                        }
                    }
                })
                .create();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Sync2 DE03 backups: same flow on backupSync2De03Dir; a 14-character file goes into
     * Globals.sync2DE03 and parseSync2DE03 is called.
     */
    public void onClickBackUpSync2DE03(MenuItem item) {
        backUpPath = appContext.getExternalFilesDir(Globals.backupSync2De03Dir).getPath();
        File backUpFolder = new File(backUpPath);
        backUpFolder.mkdirs();

        backUpFileNames = backUpFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".txt");
            }
        });

        AlertDialog.Builder dB = new AlertDialog.Builder(appContext);
        AlertDialog d = dB.setTitle(R.string.backup)
                .setNegativeButton(android.R.string.no, null)
                .setSingleChoiceItems(backUpFileNames, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .setNeutralButton(R.string.Udalite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.deleteBackup(backUpFileNames[p]);
                        }
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog d3 = (AlertDialog) dialog;
                        ListView l = d3.getListView();
                        int p = l.getCheckedItemPosition();
                        if (p >= 0) {
                            Globals.sync2DE03 = (Globals.readBackup(backUpFileNames[p]));
                            // 14 characters is the only length accepted here; anything else posts
                            // status 3.
                            if (Globals.sync2DE03.length() == 14) {
                                CanResponseThread.parseSync2DE03();

                            } else {
                                statusCode = 3;
                                uiHandler.post(new UiStepRunnable(statusCode));
                            }
                        }
                    }
                })
                .create();
        d.show();
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(appContext.getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Switches to English and restarts: saves and applies "en", drops the cached list state and
     * menu data of eight configuration screens so they are rebuilt in the new language, then
     * finishes this instance and starts a new one.
     */
    public void onClickLanguageEn(MenuItem item) {

        setLanguage("en");
        // Each screen loses both its saved list state and its menu data; onDestroy clears list
        // state but leaves menu data, so these two handlers are where the menu data is reset.
        ConfigFragment.listState = null;
        Sync3De00ConfigFragment.savedListState = null;
        Sync3De01ConfigFragment.savedListState = null;
        Sync3De02ConfigFragment.savedListState = null;
        Sync3De03ConfigFragment.savedListState = null;
        Sync2De00ConfigFragment.savedListState = null;
        Sync2De01ConfigFragment.savedListState = null;
        ConfigSyncFragment.savedListState = null;
        ConfigFragment.menuItems = null;
        Sync3De00ConfigFragment.menuData = null;
        Sync3De01ConfigFragment.menuEntries = null;
        Sync3De02ConfigFragment.menuItems = null;
        Sync3De03ConfigFragment.menuItems = null;
        Sync2De00ConfigFragment.menuData = null;
        Sync2De01ConfigFragment.menuItems = null;
        ConfigSyncFragment.menuData = null;
        // onStop is called directly before finish; the new instance then runs onCreate, which
        // applies the saved language before inflating its layout. The finished instance still goes
        // through onDestroy, which resets the Globals flags and list caches.
        onStop();
        super.finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }

    /**
     * Switches to Russian with the same restart sequence as onClickLanguageEn.
     */
    public void onClickLanguageRu(MenuItem item) {

        setLanguage("ru");
        // The Russian switch clears the same caches as the English one.
        ConfigFragment.listState = null;
        Sync3De00ConfigFragment.savedListState = null;
        Sync3De01ConfigFragment.savedListState = null;
        Sync3De02ConfigFragment.savedListState = null;
        Sync3De03ConfigFragment.savedListState = null;
        Sync2De00ConfigFragment.savedListState = null;
        Sync2De01ConfigFragment.savedListState = null;
        ConfigSyncFragment.savedListState = null;
        ConfigFragment.menuItems = null;
        Sync3De00ConfigFragment.menuData = null;
        Sync3De01ConfigFragment.menuEntries = null;
        Sync3De02ConfigFragment.menuItems = null;
        Sync3De03ConfigFragment.menuItems = null;
        Sync2De00ConfigFragment.menuData = null;
        Sync2De01ConfigFragment.menuItems = null;
        ConfigSyncFragment.menuData = null;
        onStop();
        super.finish();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);

    }

    /**
     * Opens the Settings activity; the intent is built on appContext, which is this activity.
     */
    public void onClickSettings(MenuItem item) {
        Intent intent = new Intent(appContext, Settings.class);
        startActivity(intent);


    }


    /**
     * Sets up the screen in a fixed order: language, layout, shared fields, toolbar and drawer,
     * handler, permission, wait dialog, splash screen and stored Wi-Fi values, then background
     * database loading, the USB receiver, a first USB connection attempt and the floating buttons.
     * The static fields set here are shared with the screens and threads, so each new instance
     * replaces them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, so the locale is already in the base context's
        // resources when the layout inflates.
        applySavedLanguage();
        setContentView(R.layout.activity_main);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Assigned before any use of appContext below, including getSystemService and the USB
        // thread.
        appContext = this;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        resources = getResources();


        // The toolbar becomes the support action bar, so onCreateOptionsMenu fills it and
        // onOptionsItemSelected gets its clicks; its subtitle is blanked.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);


        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);




        drawerLayout = findViewById(R.id.drawer_layout);

        // Ties the drawer to the toolbar's drawer icon; the two string ids describe opening and
        // closing for accessibility.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Used when the drawer indicator is off: the toolbar's navigation icon then acts as back
        // through onNavigationButtonClick.
        drawerToggle.setToolbarNavigationClickListener(this::onNavigationButtonClick);
        drawerToggle.setDrawerIndicatorEnabled(true);
        // syncState makes the icon match whether the drawer is open or closed.
        drawerToggle.syncState();


        fragmentManager = getSupportFragmentManager();

        // Handler() without a looper binds to the current thread's looper, the main one here. It
        // must exist before the USB thread and button listeners below can post to it.
        uiHandler = new Handler();

        // Stored in Globals for the USB code outside this class.
        Globals.usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        //Get write permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Storage write permission is asked for at run time only on API level 23 and up, where
            // it is no longer granted at install. requestPermissions returns at once, so startup
            // goes on without waiting for the answer, which comes back with request code 1.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.d("ContentValues", "Permission is granted");
            } else {
                Log.d("ContentValues", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }


        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);


        // Read after applySavedLanguage, so a saved choice is reflected; the name is in the
        // default locale's own wording, for example "english" under en-UK.
        systemLanguage = Locale.getDefault().getDisplayLanguage().toLowerCase();

        waitDialogBuilder = new AlertDialog.Builder(this);

        waitDialogBuilder.setTitle(getString(R.string.wait_please));


        // Inflated with a null parent and handed to the builder, so the wait dialog shows the
        // progress layout.
        progressBarView = this.getLayoutInflater().inflate(R.layout.progress_bar,null);


        waitDialogBuilder.setView(progressBarView);
        waitDialog = waitDialogBuilder.create();
        // Neither an outside touch nor back can dismiss the wait dialog.
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);




        // The splash screen goes in without addToBackStack, so popBackStack can't remove it and
        // frame1 keeps a screen beneath every drawer screen.
        homeFragment = new SplashFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame1, homeFragment);
        fragmentTransaction.commit();//применяем изменения


        sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        sharedPreferences.edit();

        // contains() guards each read, so the fallbacks passed to getInt and getString are never
        // returned and the built-in values stay when nothing is stored.
        if (sharedPreferences.contains(PREF_PORT)) {
            defaultPort = sharedPreferences.getInt(PREF_PORT, 0);

        }

        if (sharedPreferences.contains(PREF_IP)) {
            defaultIp = sharedPreferences.getString(PREF_IP, "");

        }


        // Loads the command database off the main thread: it builds the helper, runs
        // prepareDatabase, then opens the database. Both static fields are written from this
        // thread and read later on the main thread.
        class DatabaseLoadThread extends Thread {

            DatabaseLoadThread() {
            }

            public void run() {
                databaseHelper = new DtcDatabaseHelper(appContext);

                try {
                    // An exception from prepareDatabase is dropped, and openDatabase is called
                    // either way.
                    databaseHelper.prepareDatabase();
                } catch (Exception e) {
                }

                // The result of openDatabase is kept in the static database field.
                database = databaseHelper.openDatabase();

            }

        }
        // Started without a join, so onCreate carries on while the database loads.
        new DatabaseLoadThread().

                start();


        // The receiver gets USB attach and detach broadcasts while this instance lives; onDestroy
        // unregisters it.
        IntentFilter feed = new IntentFilter();

        String detached = UsbManager.ACTION_USB_DEVICE_DETACHED;
        feed.addAction(detached);

        String attached = UsbManager.ACTION_USB_DEVICE_ATTACHED;
        feed.addAction(attached);

        Globals.usbReceiver = new MyReceiver();
        registerReceiver(Globals.usbReceiver, feed);

         // A first USB connection attempt is made at startup, without a button press, and gets
         // appContext, usbDevices and uiHandler.
         new UsbConnectThread(appContext, usbDevices, uiHandler).start();

        fabMain = findViewById(R.id.fab);
        fabWifi = findViewById(R.id.fab_wifi);
        fabBluetooth = findViewById(R.id.fab_bt);
        fabUsb = findViewById(R.id.fab_usb);
        fabLabels = findViewById(R.id.fab_labels);
        fabOpenAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fab_open);
        fabCloseAnimation = AnimationUtils.loadAnimation(appContext, R.anim.fab_close);

        // The main button posts status 27 and starts nothing.
        fabMain.setOnClickListener(view -> {
            statusCode = 27;
            uiHandler.post(new UiStepRunnable(statusCode));
        });


        // Wi-Fi posts status 28, then starts WifiConnectThread with uiHandler; the post runs only
        // after this click handler returns.
        fabWifi.setOnClickListener(view -> {
            statusCode = 28;
            uiHandler.post(new UiStepRunnable(statusCode));
            new WifiConnectThread(uiHandler).start();
        });


        // Bluetooth goes through onBluetoothFabClick, which posts status 28 and runs the scan.
        fabBluetooth.setOnClickListener(view -> onBluetoothFabClick(view));

        // USB posts status 28 and starts another UsbConnectThread, as onCreate did at startup.
        fabUsb.setOnClickListener(view -> {
            statusCode = 28;
            uiHandler.post(new UiStepRunnable(statusCode));
                 new UsbConnectThread(appContext, usbDevices, uiHandler).start();
        });


    }


    /**
     * Fills the action bar menu from R.menu.main; returning true makes it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Resets the shared session state in Globals and the cached list state of the screens; static
     * fields outlive this activity inside the process, so without the reset a new instance would
     * start with the old values. Then it unregisters the USB receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every flag here goes back to false, including isConnected and the three busy flags the
        // read workers wait on.
        Globals.sessionFlag1 = false;
        Globals.warningSuppressed = false;
        Globals.sessionFlag2 = false;
        Globals.sessionFlag3 = false;
        Globals.isConnected = false;
        Globals.adapterStopped = false;
        Globals.readInProgress = false;
        Globals.securityPending = false;
        Globals.sessionFlag4 = false;
        Globals.sessionFlag5 = false;
        Globals.readerBusy = false;
        Globals.sessionFlag6 = false;
        Globals.sessionFlag7 = false;


        // Two session objects become null and the held texts and backup strings become empty, so a
        // later read or restore starts without old data.
        Globals.sessionObject1 = null;
        Globals.sessionObject2 = null;
        Globals.sessionText1 = "";
        Globals.sessionText2 = "";
        Globals.configBackup = "";
        Globals.moduleData = "";
        Globals.sessionText3 = "";
        Globals.bcmData = "";

        // Cached items of the info, error and IPC screens and the saved list state of the
        // configuration screens are dropped; their menu data is left as it is.
        InfoFragment.cachedItems = null;
        ConfigFragment.listState = null;
        ErrorFragment.cachedItems = null;
        IpcFragment.cachedItems = null;
        Sync3De00ConfigFragment.savedListState = null;
        Sync3De01ConfigFragment.savedListState = null;
        Sync3De02ConfigFragment.savedListState = null;
        Sync3De03ConfigFragment.savedListState = null;
        Sync2De00ConfigFragment.savedListState = null;
        Sync2De01ConfigFragment.savedListState = null;
        ConfigSyncFragment.savedListState = null;


        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
        // the catch prints it and lets onDestroy finish.
        try {

            if (Globals.usbReceiver != null) {
                unregisterReceiver(Globals.usbReceiver);
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Routes toolbar menu clicks: each id is tested separately and calls the matching read, write
     * or erase method. The return value always comes from super, not from whether an id matched
     * here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.read) {
            readBcmData();

        }
        if (id == R.id.write) {
            writeData();

        }

        if (id == R.id.readError) {
            readErrorCodes();
        }

        if (id == R.id.eraseError) {
            eraseErrorCodes();

        }
        if (id == R.id.readInfo) {
            readInfo();
        }

        if (id == R.id.readBcm) {

            readBcm();
        }

        if (id == R.id.writeBcm) {

            writeBcm();

        }

        if (id == R.id.readIpc) {
            readIpc();
        }

        if (id == R.id.writeIpc) {
            writeIpc();
        }

        if (id == R.id.readSync3DE00) {

            readSync3DE00();
        }

        if (id == R.id.writeSync3DE00) {

            writeSync3DE00();
        }

        if (id == R.id.readSync3DE01) {

            readSync3DE01();
        }

        if (id == R.id.writeSync3DE01) {

            writeSync3DE01();
        }

        if (id == R.id.readSync3DE02) {

            readSync3DE02();
        }

        if (id == R.id.writeSync3DE02) {

            writeSync3DE02();
        }

        if (id == R.id.readSync3DE03) {

            readSync3DE03();
        }

        if (id == R.id.writeSync3DE03) {

            writeSync3DE03();
        }


        if (id == R.id.readSync2DE00) {

            readSync2DE00();
        }
        if (id == R.id.writeSync2DE00) {

            writeSync2DE00();
        }


        if (id == R.id.readSync2DE01) {
            readSync2DE01();
        }

        if (id == R.id.writeSync2DE01) {

            writeSync2DE01();
        }


        if (id == R.id.readSync2DE03) {
            readSync2DE03();
        }

        if (id == R.id.writeSync2DE03) {

            writeSync2DE03();
        }


        // R.id.homeAsUp is tested like the other ids and routes to onBackPressed.
        if (id == R.id.homeAsUp) {

            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the language code under "Language" in CommonPrefs, where applySavedLanguage reads it
     * on each start.
     */
    public void saveLanguagePref(String language) {
        SharedPreferences pref = getSharedPreferences("CommonPrefs",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("Language", language);
        // commit() writes synchronously and returns only after the file has been written, so the
        // value is stored before the language handlers finish and restart the activity.
        editor.commit();
    }


}
