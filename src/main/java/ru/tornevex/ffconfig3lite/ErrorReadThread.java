package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Background scan that polls each module in the module resource array for stored errors. It
 * reports switch requests, failed modules and the end of the scan through the given handler, and
 * keeps AppState.busy set for the whole run.
 */
public class ErrorReadThread extends Thread {

    Handler handler;
    private String lastLabel = ""; //название модуля для вывода на экран
    int moduleNumber;
    private String[] headers;
    /**
     * Static, so the module being polled can be read from outside while the scan runs.
     */
    public static int moduleIndex;
    int status;         //статус для обработчика главного потока
    int waitCount = 0;   //счетчик ожидания ответа

    public ErrorReadThread(Handler handler){
        this.handler = handler;
    }

    @Override
    public void run() {
            // Busy is raised before anything else and cleared only after the final status 8 has
            // been posted.
            AppState.busy = true;                      //ставим занятость программы
            AppState.moduleIds = MainActivity.resources.getStringArray(R.array.module);   //получаем из ресурсов адреса модулей
            headers = MainActivity.resources.getStringArray(R.array.head);               //получаем заголовки модулей
        for (moduleIndex = 0; moduleIndex < AppState.moduleIds.length; moduleIndex++) {            //пока не пройдет по всем модулям из файла ресурсов
            AppState.errorReadOk = false;                          //считывание ошибок не завершено (Флаг)
            // Applies only on the first pass: a repeated scan jumps from 0 to 7, so modules 0–6
            // are not polled again.
            if ((AppState.restartScan & moduleIndex == 0)) moduleIndex = 7;           //при повторном опросе сразу переходим на модуль ФКДИМ
            // A normal scan without ST stops here until the HS switch is confirmed. Setting the
            // index to length-1 ends the loop after this pass, but the rest of this pass still
            // runs with that last index.
            if (moduleIndex == 0 & !AppState.stnAdapter & !AppState.readMode){   //если первый цикл по ВСМ, то проверяем состояние ST-flaga
                AppState.statusText = MainActivity.resources.getString(R.string.perekluchite_na_hs);     //выставляем сообщение для переключения протокола на ВСМ
                status = 10;                 //если его нет передаем статус в обработчик: запрос переклюситься на ВСМ
                handler.post(new UiStepRunnable(status));               //вызываем обработчик в главном потоке
                moduleIndex = AppState.moduleIds.length - 1;        //прекращаем опрос модулей
            }
            // Modules from index 7 on are reached in a normal scan only with ST on; otherwise the
            // scan stops to ask for the MS switch. A repeated scan starts at 7 and skips this
            // check.
            if (moduleIndex > 6 & !AppState.restartScan & moduleIndex == 7 & !AppState.stnAdapter) {    //если флаг ST снят, при переходе к модулям МСМ
                AppState.statusText = MainActivity.resources.getString(R.string.perekluchite_na_ms);       //выставляем сообщение для переключения протокола на МСМ
                status = 11;                                //статус: запрос переключиться на МСМ
                handler.post(new UiStepRunnable(status));   //вызываем обработчик в главном потоке
                moduleIndex = AppState.moduleIds.length - 1;    //прекращаем опрос модулей
            }
            // Without ST and outside a repeated scan, index 11 is never polled. This also covers
            // the pass left over after either switch request above, when the last index is 11.
            if (((!AppState.restartScan & moduleIndex == 11) & !AppState.stnAdapter))     //без ST-протокола и не при повторном опросе
            {                                                                               // последний модуль пропускаем
            }else{
                // At most two attempts per module; the loop ends early once errorReadOk is set,
                // and any count of 2 or more ends it.
                for (int count = 0; (count < 2) & !AppState.errorReadOk; count++) {            // цикл запросов
                    waitCount = 0;
                    AppState.commandSetName = "ReadError";

                    MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);       // считывание строк из таблицы ReadError библиотеки
                    AppState.ecuAddress = headers[moduleIndex];     // присваивание значений для заголовков автоматов ответов
                    // Only modules past index 6 get a protocol line in slot 10: ST P53 with ST,
                    // otherwise AT SPB.
                    if (moduleIndex > 6) {                                                                        // определение типа протокола
                        if (AppState.stnAdapter) {
                            MainActivity.commandBuffer[10] = "ST P53 \r";
                        } else {
                            MainActivity.commandBuffer[10] = "AT SPB \r";
                        }
                    }
                    // Slot 11 addresses the module; an id of "737" gives "ATSH737\r".
                    MainActivity.commandBuffer[11] = "ATSH" + AppState.moduleIds[moduleIndex] + "\r";           // добавление адреса в строку 11 буфера команд

                    // Cleared just before the sender starts, so only this attempt's reply can set
                    // it.
                    AppState.errorReadOk = false;                                                              // сбрасываем флаг результата
                    Thread myThread = new CommandSender(handler);           //запускаем исполнительный класс для ряда AT команд
                    myThread.start();                                                                           // запуск потока

                    try {
                        // An interrupt is only logged; the scan goes on and the flags below decide
                        // the result.
                        myThread.join();                                                                        //ожидание завершения чтения
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Waits for the exchange flags to clear, 1 ms per step, and gives up after 300
                    // steps (about 300 ms plus sleep overhead). The result is checked even if the
                    // flags are still set.
                    while (AppState.readerBusy | AppState.adapterStopped | AppState.securityPending) {                     //ожидаем окончания обмена, не более 300 циклов
                        SystemClock.sleep(1);
                        if(++waitCount == 300) {
                            if(AppState.debug)System.out.println("Ждал ReadError 300");
                            break;
                        }
                    }

                    if (AppState.errorReadOk) {                                                                             //проверяем результат обмена данными
                        count = 6;                                                                                      //если OK, то выход из цикла запросов
                    }
                }

                // Only modules that gave no answer get a row posted: status 1 with the module
                // label and AppState.statusText.
                if (!AppState.errorReadOk) {                                                                                //если ответа нет - выводим строку модуля со статусом
                    if (moduleIndex == 0) {                                                                    // смена текста для отечатки на экране
                        lastLabel = MainActivity.resources.getString(R.string.tcm);
                        status = 1;
                        moduleNumber = 0;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));        //вызываем обработчик изменения экранного отображения
                    }
                    if (moduleIndex == 1) {
                        lastLabel = MainActivity.resources.getString(R.string.pcm);
                        status = 1;
                        moduleNumber = 1;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 2) {
                        lastLabel = MainActivity.resources.getString(R.string.apim);
                        status = 1;
                        moduleNumber = 2;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 3) {
                        lastLabel = MainActivity.resources.getString(R.string.sasm);
                        status = 1;
                        moduleNumber = 3;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 4) {
                        lastLabel = MainActivity.resources.getString(R.string.abs);
                        status = 1;
                        moduleNumber = 4;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 5) {
                        lastLabel = MainActivity.resources.getString(R.string.rcm);
                        status = 1;
                        moduleNumber = 5;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 6) {
                        lastLabel = MainActivity.resources.getString(R.string.bcm);
                        status = 1;
                        moduleNumber = 6;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 7) {
                        lastLabel = MainActivity.resources.getString(R.string.fcdim);
                        status = 1;
                        moduleNumber = 7;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 8) {
                        lastLabel = MainActivity.resources.getString(R.string.pdm);
                        status = 1;
                        moduleNumber = 8;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 9) {
                        lastLabel = MainActivity.resources.getString(R.string.ddm);
                        status = 1;
                        moduleNumber = 9;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 10) {
                        lastLabel = MainActivity.resources.getString(R.string.acm);
                        status = 1;
                        moduleNumber = 10;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 11) {
                        lastLabel = MainActivity.resources.getString(R.string.ipc);
                        status = 1;
                        moduleNumber = 11;
                        handler.post(new ListItemUpdater(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                }
            }
        }
        // Reset so that the next scan starts again at module 0 and asks for the HS switch again.
        AppState.restartScan = false;
        AppState.readMode = false;                //следующий запрос пднимет это окно
        // Status 8 closes the scan on the main thread; busy is cleared only after it has been
        // posted.
        status = 8;                //передаем статус в обработчик - закончить запросы
        handler.post(new UiStepRunnable(status));
        AppState.busy = false;
    }
}
