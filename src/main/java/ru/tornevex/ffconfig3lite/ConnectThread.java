/*
 * Opens a Bluetooth RFCOMM link to the adapter at the given address and starts polling if the
 * adapter answers correctly. connect runs on this thread and makes a socket with the Serial Port
 * Profile UUID. It connects, stores the streams in AppState, starts a BluetoothReaderThread, then
 * runs AdapterCheckThread and waits for it. If okReceived and isConnected both hold afterwards, it
 * starts a PollerThread and posts state 0; otherwise it disconnects and posts state 5. An
 * IOException on that path switches to a socket from createRfcommSocket on channel 1 and repeats
 * the same start-up, with AppState.connectRetries counting failed attempts.
 */
package ru.tornevex.ffconfig3lite;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class ConnectThread extends Thread {
    /**
     * Assigned before any call in connect that can throw IOException, so the fallback path can
     * reflect on it.
     */
    public BluetoothDevice device = null;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Static, and overwritten in connect with the default adapter, so the adapter passed to the
     * constructor is replaced once connect runs.
     */
    public static BluetoothAdapter bluetoothAdapter;
    Handler handler;
    public String address;
    /**
     * State posted through UiStepRunnable: 0 when polling has started, 5 for a warning or failure
     * with statusText set, 1 when retries run out.
     */
    int resultCode;

    public ConnectThread(String address, Handler handler, BluetoothAdapter adapter) {
        this.address = address;
        this.handler = handler;
        bluetoothAdapter = adapter;
    }

    public void connect() {
        // Published in AppState before any blocking call, so the thread can be reached while
        // connect() blocks.
        AppState.connectionThread = this;
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            device = bluetoothAdapter.getRemoteDevice(address);
            AppState.btSocket = device.createRfcommSocketToServiceRecord(SPP_UUID); // способ 1

            // An ongoing discovery is cancelled first, since on Android it interferes with RFCOMM
            // connects.
            if(bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            AppState.btSocket.connect(); // способ 1

            AppState.outputStream = AppState.btSocket.getOutputStream(); // запись
            AppState.inputStream = AppState.btSocket.getInputStream(); // чтение

            // The flags are set before the reader and check threads start.
            // AdapterCheckThread.disconnect clears them again if the check fails.
            AppState.isConnected = true;
            AppState.listening = true;
            Thread readThread = new BluetoothReaderThread(handler); // слушаем ответ от адаптера
            if(AppState.debug) { System.out.println("Запускаю слушателя"); AppState.log("Запускаю слушателя"); }

            readThread.start();

            // Gives the reader thread 100 ms to start before the check sends its first command.
            SystemClock.sleep(100);

            Thread checkThread = new AdapterCheckThread(); // проверяем работоспособность адаптера
            checkThread.start();
            try {
                // Waits for the whole check, including its closing 500 ms pause, before
                // isConnected and okReceived are read.
                checkThread.join();
            } catch(InterruptedException e) {
                e.printStackTrace();
            }

            // isConnected may have been cleared by the check. A non-STN adapter gets a state 5
            // warning but still proceeds to polling and state 0.
            if(AppState.okReceived & AppState.isConnected) { // если адаптер работоспособен
                if(!AppState.stnAdapter) {
                    resultCode = 5;
                    AppState.statusText = MainActivity.resources.getString(R.string.elm);
                    handler.post(new UiStepRunnable(resultCode));
                }

                Thread pollerThread = new PollerThread(handler);
                pollerThread.start();

                // State 0 goes out after the poller has started and after any state 5 warning, so
                // the handler receives 5 and then 0 for a non-STN adapter.
                resultCode = 0;
                handler.post(new UiStepRunnable(resultCode));
            } else { // не работоспособен
                // A failed check closes the link and posts state 5 with the Scorost_els27_BT
                // message, as the second attempt does.
                AdapterCheckThread.disconnect();
                resultCode = 5;
                AppState.statusText = MainActivity.resources.getString(R.string.Scorost_els27_BT);
                handler.post(new UiStepRunnable(resultCode));
            }
        } catch(IOException e) { // способ 2: через createRfcommSocket
            // The first socket is kept so it can be closed once the replacement exists. If
            // reflection fails, btSocket still holds the first socket and the connect below tries
            // it again.
            BluetoothSocket firstSocket = AppState.btSocket;
            try {
                // createRfcommSocket(int) is not in the public BluetoothDevice API, so it is
                // looked up by reflection; the argument is the RFCOMM channel.
                Method method = device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
                AppState.btSocket = (BluetoothSocket) method.invoke(device, Integer.valueOf(1));
                // The failed first socket is not used again.
                if(firstSocket != null) firstSocket.close();
            } catch(IOException e0) {
                e0.printStackTrace();
            } catch(IllegalAccessException e1) {
                if(AppState.debug) { System.out.println("Исключение 1"); AppState.log("Исключение 1"); }
                e1.printStackTrace();

            } catch(InvocationTargetException e2) {
                if(AppState.debug) { System.out.println("Исключение 2"); AppState.log("Исключение 2"); }
                e2.printStackTrace();

            } catch(NoSuchMethodException e3) {
                if(AppState.debug) { System.out.println("Исключение 3"); AppState.log("Исключение 3"); }
                e3.printStackTrace();
            }

            try {
                // If this connect fails, connectRetries decides between giving up and resetting
                // for a later try.
                AppState.btSocket.connect();
                AppState.isConnected = true;
                AppState.listening = true;
            } catch(IOException e4) {
                if(AppState.debug) { System.out.println("Исключение 4"); AppState.log("Исключение 4"); }
                // The give-up branch runs only once the count has passed 3. Failures at counts 0
                // to 3 take the else branch and add one; a failure at count 4 posts state 1 and
                // resets the count to 0. This method never reconnects by itself.
                if(AppState.connectRetries > 3) { // слишком много попыток, выходим
                    cancel(); // the socket that failed is closed
                    AppState.connectRetries = 0;
                    resultCode = 1;
                    handler.post(new UiStepRunnable(resultCode));
                    AppState.isConnected = false;
                    AppState.listening = false;
                } else { // повторное подключение
                    if(MainActivity.bluetoothAdapter.isEnabled()) MainActivity.bluetoothAdapter.disable(); // отключаем bt, сбрасываем сессию
                    AppState.closeConnections();
                    AppState.connectRetries++; // +1 попытка
                }
                e4.printStackTrace();
            }

            // The start-up below repeats the first path on the replacement socket.
            if(AppState.isConnected) { // если попытка 2 сработала
                try {
                    AppState.outputStream = AppState.btSocket.getOutputStream(); // запись
                    AppState.inputStream = AppState.btSocket.getInputStream(); // чтение

                    AppState.isConnected = true;
                    AppState.listening = true;
                    Thread readThread = new BluetoothReaderThread(handler); // слушаем ответ от адаптера
                    if(AppState.debug) { System.out.println("Запускаю слушателя2"); AppState.log("Запускаю слушателя2"); }
                    readThread.start();

                    SystemClock.sleep(100);

                    Thread checkThread = new AdapterCheckThread(); // проверяем работоспособность адаптера
                    checkThread.start();
                    try {
                        checkThread.join();
                    } catch(InterruptedException e6) {
                        e6.printStackTrace();
                    }

                    // This path waits 300 ms more after the check before reading the verdict.
                    SystemClock.sleep(300);

                    if(AppState.isConnected & AppState.okReceived) { // если адаптер работоспособен
                        if(!AppState.stnAdapter) {
                            resultCode = 5;
                            AppState.statusText = MainActivity.resources.getString(R.string.elm);
                            handler.post(new UiStepRunnable(resultCode));
                        }

                        Thread pollerThread = new PollerThread(handler);
                        pollerThread.start();

                        resultCode = 0;
                        handler.post(new UiStepRunnable(resultCode));
                    } else { // не работоспособен
                        // A failed check closes the link and posts state 5 with the
                        // Scorost_els27_BT message, as on the first attempt.
                        AdapterCheckThread.disconnect();
                        resultCode = 5;
                        AppState.statusText = MainActivity.resources.getString(R.string.Scorost_els27_BT);
                        handler.post(new UiStepRunnable(resultCode));
                    }
                } catch(IOException e5) {
                    if(AppState.debug) { System.out.println("Исключение 5"); AppState.log("Исключение 5"); }
                    e5.printStackTrace();
                }
            }
        }
    }

    public void run() {
        connect();
    }

    /**
     * Closes the socket, so a blocked connect() or read returns at once.
     */
    public void cancel() {
        // Closes whatever socket AppState.btSocket holds at the time; an IOException is printed,
        // not thrown.
        try {
            if(AppState.btSocket != null) AppState.btSocket.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
}
