// A small stand-in for usb-serial-for-android, which no registry here serves.
// Written from this app's calls (BaudRateScanner, the command senders, ConnectionState): one serial port of a USB device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {

    /** Claims the port's interfaces on a connection from UsbManager.openDevice. */
    void open(UsbDeviceConnection connection) throws IOException;

    /** stopBits 1, 2 (or 3 for 1.5); parity 0 none, 1 odd, 2 even, 3 mark, 4 space. */
    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Writes all of src; timeoutMillis 0 waits without limit. */
    void write(byte[] src, int timeoutMillis) throws IOException;

    /** Reads what the device has into dest and returns the count, 0 when the timeout passes first. */
    int read(byte[] dest, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
