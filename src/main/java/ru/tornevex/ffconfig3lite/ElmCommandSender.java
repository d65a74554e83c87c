/*
 * Sends each entry of MainActivity.commandBuffer in order to the serial port held in
 * BaudRateElm.port, from its own thread, with a 50 ms sleep before every write. Before the loop it
 * clears AppState.elmDetected and sendComplete and resets the static commandIndex.
 */
package ru.tornevex.ffconfig3lite;

import android.os.SystemClock;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;

class ElmCommandSender extends Thread {

    String currentCommand;
    int pendingCount=0;
    public static int commandIndex;

    @Override
    public void run() {
        AppState.elmDetected=AppState.sendComplete=false;
        commandIndex=0;
        while(commandIndex<MainActivity.commandBuffer.length) {
            pendingCount=0;
            SystemClock.sleep(50);
            currentCommand = MainActivity.commandBuffer[commandIndex];
            if(AppState.debug){
                System.out.println("=>"+currentCommand);
            }
            try {
                UsbSerialPort port = BaudRateElm.port;
                // With no port, or when write throws, that entry is dropped and the index still
                // moves on.
                if (port != null) {
                    port.write(currentCommand.getBytes(), 0); // отправить команду в ELM327
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            commandIndex += 1;
        }
    }
}
