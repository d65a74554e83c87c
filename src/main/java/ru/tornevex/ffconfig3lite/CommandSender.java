package ru.tornevex.ffconfig3lite;

import android.os.Handler;

/**
 * Sends MainActivity.commandBuffer line by line to the open transport: the shared output stream
 * (Bluetooth, Wi-Fi) or, when none is set, the USB port. A line goes out only after ResponseParser
 * has handled the reply to the one before (it clears readerBusy), because ResponseParser may
 * rewrite commands and move commandIndex. Posts 7 (wait dialog) at the start and 9 (progress)
 * after each reply.
 */
public class CommandSender extends Thread {

    public static int commandIndex;
    public static String[] commands;
    Handler handler;
    int status;

    public CommandSender(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        commands = MainActivity.commandBuffer;
        AppState.failCount = 0;
        int repeats = 0;
        status = 7;
        handler.post(new UiStepRunnable(status));
        commandIndex = 0;
        while (commandIndex < commands.length) {
            String command = commands[commandIndex];
            // ResponseParser sends a refused security access (02 27) again while failCount < 10.
            if (command.startsWith("02 27")) AppState.failCount++;
            AppState.busyWaiting = true;
            AppState.readerBusy = true;
            if (AppState.debug) System.out.println("=>" + command);
            try {
                if (AppState.outputStream != null) {
                    AppState.outputStream.write(command.getBytes());
                } else {
                    BaudRate.port.write(command.getBytes(), 2000);
                }
            } catch (Exception e) { // closed link or no open port: the list ends
                e.printStackTrace();
                break;
            }
            // While the reply is parsed the index points past the line sent; ResponseParser
            // counts on this when it steps back.
            commandIndex += 1;
            // At most 3 s for the reply; an adapter that doesn't answer ends the list.
            try {
                for (int i = 0; AppState.readerBusy & i < 3000; i++) Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (AppState.readerBusy) break;
            // ResponseParser cleared busyWaiting: the same request again, at most 3 times a list.
            if (!AppState.busyWaiting & repeats < 3) {
                commandIndex -= 1;
                repeats++;
            }
            status = 9;
            handler.post(new UiStepRunnable(status));
        }
    }
}
