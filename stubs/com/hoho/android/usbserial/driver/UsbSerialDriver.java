// A small stand-in for usb-serial-for-android, which no registry here serves.
// Written from this app's calls: a recognised USB serial device and its ports.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
