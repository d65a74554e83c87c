package ru.tornevex.ffconfig3lite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

public class SyncFragment extends Fragment{


        /**
         * Static, so it points at the button of the latest onCreateView.
         */
        public static Button resetSyncButton;

        int status; //передача в обработчик главного потока

        @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

            final View view = inflater.inflate(R.layout.fragment_sync, container, false);
            setHasOptionsMenu(true);

            // Shared static that the read threads also overwrite per module; this fixed value
            // lasts only until another exchange sets it.
            AppState.ecuAddress = "7D8";          //устанавливаем фидер для вывода в строке состояния
            // Заголовки тулбара
            MainActivity.toolbar.setTitle(MainActivity.resources.getString(R.string.instrumenty));   //выставляем заголовок тулбара
            MainActivity.toolbar.setSubtitle(MainActivity.resources.getString(R.string.Sync));   //выставляем субТайтл в тулбаре

            // Нажатие кнопки - запуск обработчика

            resetSyncButton = view.findViewById(R.id.buttonResetSync);
            // v is passed but unused; view supplies the dialog context.
            resetSyncButton.setOnClickListener(v -> resetSync(view, v));

            return view;
        }


        private void resetSync(View view, View v) {


            if (AppState.purchased) {

                // Окошко с вопросом
                AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.Vipolnit)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Raised before the worker starts, so busy is true from the moment
                                // Yes is handled.
                                AppState.busy = true;

                                AppState.commandSetName = "Reset";
                                MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);
                                // Requires the Reset command list to have at least 12 lines, or
                                // this assignment throws.
                                MainActivity.commandBuffer[11] = "ATSH7D0\r";

                                // The wait, join and pause run here, keeping the UI thread free.
                                class ResetThread extends Thread {
                                    @Override
                                    public void run() {

                                        // Counts 1 ms polls; for example, if the flags are still
                                        // set after 300 sleeps, the loop breaks and the send goes
                                        // ahead anyway.
                                        int queryWait = 0;

                                        // ждем окончания текущего обмена, не более 300 циклов
                                        while (AppState.readerBusy | AppState.adapterStopped | AppState.securityPending) {
                                            SystemClock.sleep(1);
                                            if(++queryWait == 300){
                                                if(AppState.debug)System.out.println("Ждал FragmenSync 300");
                                                break;
                                            }
                                        }

                                        // The commands travel through the static
                                        // MainActivity.commandBuffer; CommandSender gets only the
                                        // handler.
                                        Thread myThread = new CommandSender(MainActivity.uiHandler);          // запускаем исполнительный класс
                                        myThread.start();                                                           // запуск потока

                                        // дожидаемся окончания работы потока запроса
                                        try {
                                            // Blocks only this worker; if interrupted, the trace
                                            // is printed and the finishing steps still run.
                                            myThread.join();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }

                                        status = 8;
                                        MainActivity.uiHandler.post(new UiStepRunnable(status));  // убрать надпись обмена
                                        // Keeps busy true for about 300 ms after status 8 is
                                        // posted.
                                        SystemClock.sleep(300);
                                        AppState.busy = false;

                                    }
                                }
                                new ResetThread().start();

                            }
                        })
                        .create();

                // The buttons are recolored after show, since AlertDialog creates them only when
                // shown.
                dialog.show();                                                            // отображаем сделанное
                // всплывающее окошко изменить цвета кнопок
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(MainActivity.resources.getColor(R.color.colorAccent));      // No
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(MainActivity.resources.getColor(R.color.colorPrimary));     // Yes
            } else {
                // Not purchased: only status 1 is posted, with no dialog and no exchange.
                status = 1;
                MainActivity.uiHandler.post(new UiStepRunnable(status));
            }
        }


        @Override
        public void onResume() {
            super.onResume();

            // onPause below restores the flag and both buttons changed here.
            AppState.syncVisible = true;
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(false);        //запрещаем работу кнопки меню

            MainActivity.drawerToggle.syncState();                  // синхронизируем состояние кнопки
            ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);    // показываем кнопку

        }

        @Override
        public void onPause() {
            super.onPause();

            AppState.syncVisible = false;
            ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);            // прячем кнопку
            // The indicator is re-enabled before syncState so the toggle redraws with the drawer
            // icon.
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);                  //разрешаем работу кнопки меню
            MainActivity.drawerToggle.syncState();                      // синхронизируем состояние кнопки

        }
    }
