package ru.tornevex.ffconfig3lite;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Background scan that reads info from each module in the module resource array. It reports switch
 * requests (16, 17), unanswered modules and the end (status 8) through the given handler.
 */
public class InfoReadThread extends Thread {

    Handler handler;
    private String lastLabel = ""; //название модуля для вывода на экран
    int moduleNumber;
    private String[] headers;
    /**
     * Static, so the module being read can be seen from outside during the scan.
     */
    public static int moduleIndex;
    int status;         //статус для обработчика главного потока
    int waitCount = 0;   //счетчик ожидания ответа

    public InfoReadThread(Handler handler){
        this.handler = handler;
    }

    @Override
    public void run() {
        // Busy stays set until after the closing status 8 has been posted.
        AppState.busy = true;                      //ставим занятость программы
        AppState.moduleIds = MainActivity.resources.getStringArray(R.array.module);   //читаем адреса модулей
        headers = MainActivity.resources.getStringArray(R.array.head);               //читаем заголовки
        for (moduleIndex = 0; moduleIndex < AppState.moduleIds.length; moduleIndex++) {            //пока не пройдет по всем модулям

            AppState.infoResponseReceived = false;
            // Applies only on the first pass: a repeated scan starts at index 7 and skips modules
            // 0–6.
            if ((AppState.restartScan & moduleIndex == 0)) moduleIndex = 7;           //при повторном опросе сразу переходим на модуль ФКДИМ
            // Without ST and before the HS switch, the scan asks for the switch and ends after
            // this pass. The remaining steps of this pass still run with the last index.
            if (moduleIndex == 0 & !AppState.stnAdapter & !AppState.readMode){   //если первый цикл по ВСМ, то проверяем состояние ST-flaga
                AppState.statusText = MainActivity.resources.getString(R.string.perekluchite_na_hs);     //выставляем сообщение для переключения протокола на ВСМ
                status = 16;                 //если его нет передаем статус в обработчик: запрос переклюситься на ВСМ
                handler.post(new UiStepRunnable(status));               //вызываем обработчик в главном потоке
                moduleIndex = AppState.moduleIds.length - 1;        //прекращаем опрос модулей
            }
            // In a normal scan without ST, reaching index 7 stops the scan with the MS switch
            // request; a repeated scan goes past this check.
            if (moduleIndex > 6 & !AppState.restartScan & moduleIndex == 7 & !AppState.stnAdapter) {    //если флаг ST снят, при переходе к модулям МСМ
                AppState.statusText = MainActivity.resources.getString(R.string.perekluchite_na_ms);       //выставляем сообщение для переключения протокола на МСМ
                status = 17;                                //статус: запрос переключиться на МСМ
                handler.post(new UiStepRunnable(status));   //вызываем обработчик в главном потоке
                moduleIndex = AppState.moduleIds.length - 1;    //прекращаем опрос модулей
            }
            // Index 11 is read only with ST or in a repeated scan; this also stops the last index
            // from being read after a switch request above.
            if (((!AppState.restartScan & moduleIndex == 11) & !AppState.stnAdapter))     //без ST-протокола и не при повторном опросе
            {                                                                               // последний модуль пропускаем
            }else{
                // Up to three attempts per module; setting count to 2 makes the next increment end
                // the loop.
                for (int count = 0; (count < 3) & !AppState.infoResponseReceived; count++) {            // цикл запросов
                    waitCount = 0;
                    AppState.commandSetName = "ReadInfo";
                    // Reloaded on each attempt because slots 10 and 11 are overwritten below.
                    MainActivity.commandBuffer = MainActivity.databaseHelper.getDataLines(AppState.commandSetName);       //чтение строк запроса ReadInfo
                    AppState.ecuAddress = headers[moduleIndex];                     // присваивание значений для заголовков автоматов ответов
                    // Modules past index 6 need a protocol line in slot 10, chosen by the ST flag.
                    if (moduleIndex > 6) {                                                                        // определение протокола
                        if (AppState.stnAdapter) {
                            MainActivity.commandBuffer[10] = "ST P53 \r";
                        } else {
                            MainActivity.commandBuffer[10] = "AT SPB \r";
                        }
                    }

                    // For an id of "737" slot 11 becomes "ATSH737\r".
                    MainActivity.commandBuffer[11] = "ATSH" + AppState.moduleIds[moduleIndex] + "\r";           // добавление адреса в строку

                    // Reset just before sending, so a stale success from an earlier attempt cannot
                    // be counted.
                    AppState.infoResponseReceived = false;                                                               // сбрасываем флаг результата
                    Thread myThread = new CommandSender(handler);           //запускаем исполнительный класс для ряда AT команд
                    myThread.start();                                                                           // запуск потока

                    try {
                        // An interrupt is only logged and the flags below still decide the result.
                        myThread.join();                                                                        //ожидание завершения чтения
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Up to 300 sleeps of 1 ms for the exchange flags to clear; after that the
                    // result is read anyway.
                    while (AppState.readerBusy | AppState.adapterStopped | AppState.securityPending) {                     //ожидаем окончания обмена, не более 300 циклов
                        SystemClock.sleep(1);
                        if(++waitCount == 300){
                            if(AppState.debug)System.out.println("Ждал ReadInfo 300");
                            break;
                        }
                    }

                    if (AppState.infoResponseReceived) {                                                                             //проверяем результат обмена данными
                        count = 2;                                                                                      //если OK, то выход из цикла запросов
                    }
                }

                // A row with status 1 and AppState.statusText is posted only for modules that
                // never answered.
                if (!AppState.infoResponseReceived) {                                                                                //если ответа нет - выводим строку модуля со статусом
                    if (moduleIndex == 0) {                                                                    // смена текста для отечатки на экране
                        lastLabel = MainActivity.resources.getString(R.string.tcm);
                        status = 1;
                        moduleNumber = 0;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));        //вызываем handler Task
                    }
                    if (moduleIndex == 1) {
                        lastLabel = MainActivity.resources.getString(R.string.pcm);
                        status = 1;
                        moduleNumber = 1;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 2) {
                        lastLabel = MainActivity.resources.getString(R.string.apim);
                        status = 1;
                        moduleNumber = 2;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 3) {
                        lastLabel = MainActivity.resources.getString(R.string.sasm);
                        status = 1;
                        moduleNumber = 3;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 4) {
                        lastLabel = MainActivity.resources.getString(R.string.abs);
                        status = 1;
                        moduleNumber = 4;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 5) {
                        lastLabel = MainActivity.resources.getString(R.string.rcm);
                        status = 1;
                        moduleNumber = 5;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 6) {
                        lastLabel = MainActivity.resources.getString(R.string.bcm);
                        status = 1;
                        moduleNumber = 6;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 7) {
                        lastLabel = MainActivity.resources.getString(R.string.fcdim);
                        status = 1;
                        moduleNumber = 7;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 8) {
                        lastLabel = MainActivity.resources.getString(R.string.pdm);
                        status = 1;
                        moduleNumber = 8;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 9) {
                        lastLabel = MainActivity.resources.getString(R.string.ddm);
                        status = 1;
                        moduleNumber = 9;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 10) {
                        lastLabel = MainActivity.resources.getString(R.string.acm);
                        status = 1;
                        moduleNumber = 10;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                    if (moduleIndex == 11) {
                        lastLabel = MainActivity.resources.getString(R.string.ipc);
                        status = 1;
                        moduleNumber = 11;
                        handler.post(new InfoMessage(status, moduleNumber, lastLabel, AppState.statusText));
                    }
                }
            }
        }
        // Cleared so that the next scan starts from module 0 and raises the HS switch request
        // again.
        AppState.restartScan = false;
        AppState.readMode = false;                //следующий запрос пднимет это окно
        status = 8;                //передаем статус в обработчик
        handler.post(new UiStepRunnable(status));
        AppState.busy = false;
    }
}
