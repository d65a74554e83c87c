package ru.tornevex.ffconfig3lite;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

/**
 * The buttons are public static fields, so they point at the views of whichever instance last ran
 * onCreateView.
 */
public class RcmFragment extends Fragment {

    public static Button resetRcmButton;
    public static Button initRcmButton;
    public static Button initRcmRestailButton;
    public static Button resetCrashButton;

    /**
     * Scratch value passed straight into UiStepRunnable; it is written on the UI thread (status 1)
     * and from ResetThread (status 8).
     */
    int status; //передача в обработчик главного потока

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_rcm, container, false);

        setHasOptionsMenu(true);

        // AppState.ecuAddress is a shared static that ErrorReadThread and InfoReadThread also
        // overwrite for each module, so this fixed value holds only until another exchange sets
        // it.
        AppState.ecuAddress = "73F";          //устанавливаем фидер для вывода в строке состояния
        // Заголовки тулбара
        MainActivity.toolbar.setTitle(MainActivity.resources.getString(R.string.instrumenty));   //выставляем заголовок тулбара
        // substring(0,3) keeps the first three characters of the rcm string; a translation shorter
        // than three characters would throw StringIndexOutOfBoundsException here.
        MainActivity.toolbar.setSubtitle(MainActivity.resources.getString(R.string.rcm).substring(0,3));   //выставляем субТайтл в тулбаре

// Нажатие кнопки - запуск обработчиков кнопок

        resetRcmButton = view.findViewById(R.id.buttonResetRcm);
        // Each lambda captures the inflated view, whose context the dialog builders use; v, the
        // clicked button, is passed on but no handler reads it.
        resetRcmButton.setOnClickListener(v -> resetRcm(view, v));

        initRcmButton = view.findViewById(R.id.buttonInitilizationRcm);
        initRcmButton.setOnClickListener(v -> initRcm(view, v));

        initRcmRestailButton = view.findViewById(R.id.buttonInitilizationRcmRestail);
        initRcmRestailButton.setOnClickListener(v -> initRcmRestail(view, v));

        resetCrashButton = view.findViewById(R.id.buttonResetCrashRestyle);
        resetCrashButton.setOnClickListener(v -> resetCrash(view, v));

        return view;
    }

    /**
     * The confirm dialog is built only when AppState.purchased is true; otherwise status 1 is
     * posted and nothing is sent.
     */
    private void resetRcm(View view, View v) {


        if (AppState.purchased) {

            // Окошко с вопросом
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.Vipolnit)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // busy is raised on the UI thread before the worker exists, so it is
                            // already true when the dialog closes. The worker clears it only at
                            // its very end, and also does so when join is interrupted.
                            AppState.busy = true;

                            AppState.commandSetName = "Reset";
                            // The command list is loaded fresh from the database on every Yes and
                            // must have at least 12 entries, since index 11 is overwritten with a
                            // fixed ATSH command on the next line.
                            MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
                            MainActivity.commandBuffer[11] = "ATSH737\r";


                // Local thread class that keeps the wait, the blocking join and the 300 ms pause
                // off the UI thread; the dialog callback returns right after start.
                class ResetThread extends Thread {
                    @Override
                    public void run() {

                        // Counts 1 ms polls of the three shared exchange flags. For example, if
                        // the flags are still set after the 300th sleep, the loop breaks and the
                        // send goes ahead anyway, so this is a wait of at least about 300 ms, not
                        // a hard stop.
                        int queryWait = 0;

                        // ждем окончания текущего обмена, не более 300 циклов
                        while (AppState.readerBusy | AppState.adapterStopped | AppState.securityPending) {
                            SystemClock.sleep(1);
                            // The pre-increment makes the check fire on the 300th pass; break
                            // clears no flag, so CommandSender starts even while those flags are
                            // still set.
                            if(++queryWait == 300){
                                if(AppState.debug)System.out.println("Ждал FragmenRcm 300");
                                break;
                            }
                        }

                        // CommandSender is given only the uiHandler; the commands for this run
                        // were placed beforehand in the static MainActivity.commandBuffer.
                        Thread myThread = new CommandSender(MainActivity.uiHandler);          // запускаем исполнительный класс
                        myThread.start();                                                           // запуск потока

                        // дожидаемся окончания работы потока запроса
                        try {
                            // join blocks this worker, not the UI, until CommandSender finishes.
                            // On interruption the trace is printed and the code still posts status
                            // 8 and clears busy.
                            myThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The fragment's status field is assigned here from the worker thread,
                        // then passed to the UiStepRunnable constructor.
                        status = 8;
                        MainActivity.uiHandler.post(new UiStepRunnable(status));  // убрать надпись обмена
                            // busy stays true for about 300 ms more after status 8 has been
                            // posted.
                            SystemClock.sleep(300);
                            AppState.busy = false;

                    }
                }
                // A new ResetThread is started for every confirmed Yes.
                new ResetThread().start();


                        }
                    })
                    .create();

            // The buttons are recolored only after show, because an AlertDialog creates its
            // buttons when shown and getButton returns null before that.
            dialog.show();                                                            // отображаем сделанное
            // всплывающее окошко изменить цвета кнопок
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));      // No
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));     // Yes
        } else {
            // Not purchased: no dialog and no exchange, only status 1 posted to the main-thread
            // handler.
            status = 1;
            MainActivity.uiHandler.post(new UiStepRunnable(status));
        }
    }


    private void initRcm(View view, View v) {

        if (AppState.purchased) {

            // Окошко с вопросом
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.Vipolnit)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(MainActivity.appContext)
                                    .setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                            marketIntent.setData(Uri.parse("market://details?id="+"ru.example.ffconfig3"));
                                            // This is the fragment's startActivity, so the
                                            // fragment must still be attached when the second Yes
                                            // is pressed.
                                            startActivity(marketIntent);
                                        }
                                    })
                                    .create().show();
                        }
                    })
                    .create();

            dialog.show();                                                            // отображаем сделанное
            // всплывающее окошко изменить цвета кнопок
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));       // No
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));     // Yes
        } else {
            status = 1;
            MainActivity.uiHandler.post(new UiStepRunnable(status));
        }
    }


    /**
     * The same flow as initRcm; only the triggering button differs.
     */
    private void initRcmRestail(View view, View v) {

        if (AppState.purchased) {

            // Окошко с вопросом
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.Vipolnit)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(MainActivity.appContext)
                                    .setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                            marketIntent.setData(Uri.parse("market://details?id="+"ru.example.ffconfig3"));
                                            startActivity(marketIntent);
                                        }
                                    })
                                    .create().show();
                        }
                    })
                    .create();

            dialog.show();                                                            // отображаем сделанное
            // всплывающее окошко изменить цвета кнопок
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));       // No
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));     // Yes
        } else {
            status = 1;
            MainActivity.uiHandler.post(new UiStepRunnable(status));
        }
    }


    /**
     * Also the same flow as initRcm: confirm, then the second dialog and the market intent; no
     * commands are sent.
     */
    private void resetCrash(View view, View v) {
        if (AppState.purchased) {

            // Окошко с вопросом
            AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                    .setTitle(R.string.Vipolnit)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            new AlertDialog.Builder(MainActivity.appContext)
                                    .setTitle(R.string.Dostupno_v_polnoi)
                                    .setNegativeButton(android.R.string.no, null)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                            marketIntent.setData(Uri.parse("market://details?id="+"ru.example.ffconfig3"));
                                            startActivity(marketIntent);
                                        }
                                    })
                                    .create().show();
                        }
                    })
                    .create();

            dialog.show();                                                            // отображаем сделанное
            // всплывающее окошко изменить цвета кнопок
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));       // No
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));     // Yes
        } else {
            status = 1;
            MainActivity.uiHandler.post(new UiStepRunnable(status));
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // onPause below restores the flag, the menu button and the toolbar button set here.
        AppState.rcmVisible = true;
        MainActivity.drawerToggle.setDrawerIndicatorEnabled(false);        //запрещаем работу кнопки меню

        MainActivity.drawerToggle.syncState();                  // синхронизируем состояние кнопки
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);    // показываем кнопку

    }

    @Override
    public void onPause() {
        super.onPause();

        // Undoes onResume; rcmVisible is true only between onResume and onPause.
        AppState.rcmVisible = false;
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);            // прячем кнопку
        // The indicator is re-enabled before syncState so the toggle redraws with the drawer icon.
        MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);                  //разрешаем работу кнопки меню
        MainActivity.drawerToggle.syncState();                      // синхронизируем состояние кнопки

    }
}
