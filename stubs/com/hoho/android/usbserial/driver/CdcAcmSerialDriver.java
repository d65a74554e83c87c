// A small stand-in for usb-serial-for-android, which no registry here serves.
// Written from this app's calls: a CDC-ACM device with one port, driven by bulk transfers and
// the CDC class requests SET_LINE_CODING and SET_CONTROL_LINE_STATE through UsbDeviceConnection.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {

    private static final int REQUEST_TYPE_CLASS_INTERFACE_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int DTR_AND_RTS = 0x03;

    private final UsbDevice device;
    private final UsbSerialPort port = new CdcAcmSerialPort();

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        // This always gives a single port: open takes only the first communication interface and
        // the first CDC data interface. The library gives one port per CDC function on a composite
        // device.
        return Collections.singletonList(port);
    }

    private class CdcAcmSerialPort implements UsbSerialPort {

        private volatile UsbDeviceConnection connection;
        private UsbInterface controlInterface;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Already open");
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                    controlInterface = usbInterface;
                } else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && dataInterface == null) {
                    dataInterface = usbInterface;
                }
            }
            if (dataInterface == null) {
                throw new IOException("No CDC data interface");
            }
            if (controlInterface != null && !connection.claimInterface(controlInterface, true)) {
                throw new IOException("Could not claim control interface");
            }
            if (!connection.claimInterface(dataInterface, true)) {
                throw new IOException("Could not claim data interface");
            }
            for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = dataInterface.getEndpoint(i);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    continue;
                }
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    readEndpoint = endpoint;
                } else {
                    writeEndpoint = endpoint;
                }
            }
            if (readEndpoint == null || writeEndpoint == null) {
                throw new IOException("No bulk endpoints");
            }
            this.connection = connection;
            // DTR and RTS on: many CDC devices send nothing until the host raises DTR.
            classRequest(SET_CONTROL_LINE_STATE, DTR_AND_RTS, null);
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            int charFormat;
            switch (stopBits) {
                case 1: charFormat = 0; break;
                case 3: charFormat = 1; break;
                case 2: charFormat = 2; break;
                default: throw new IllegalArgumentException("Bad stop bits: " + stopBits);
            }
            if (parity < 0 || parity > 4) {
                throw new IllegalArgumentException("Bad parity: " + parity);
            }
            byte[] lineCoding = {
                    (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) charFormat, (byte) parity, (byte) dataBits};
            classRequest(SET_LINE_CODING, 0, lineCoding);
        }

        @Override
        public void write(byte[] src, int timeoutMillis) throws IOException {
            UsbDeviceConnection open = openConnection();
            int offset = 0;
            while (offset < src.length) {
                int length = Math.min(src.length - offset, 16384);
                int written = open.bulkTransfer(writeEndpoint, src, offset, length, timeoutMillis);
                if (written <= 0) {
                    throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
                }
                offset += written;
            }
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            UsbDeviceConnection open = openConnection();
            int count = open.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis);
            if (count < 0) {
                // -1 is both "timed out" and "failed"; without a timeout, or once closed, it is a failure.
                if (timeoutMillis == 0 || connection == null) {
                    throw new IOException("Read failed");
                }
                return 0;
            }
            return count;
        }

        @Override
        public void close() throws IOException {
            UsbDeviceConnection open = connection;
            if (open == null) {
                throw new IOException("Already closed");
            }
            connection = null;
            if (controlInterface != null) {
                open.releaseInterface(controlInterface);
            }
            open.releaseInterface(dataInterface);
            open.close();
        }

        private void classRequest(int request, int value, byte[] data) throws IOException {
            UsbDeviceConnection open = openConnection();
            int index = controlInterface != null ? controlInterface.getId() : 0;
            int length = data != null ? data.length : 0;
            if (open.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE_OUT, request, value, index, data, length, 5000) < 0) {
                throw new IOException("Control request 0x" + Integer.toHexString(request) + " failed");
            }
        }

        private UsbDeviceConnection openConnection() throws IOException {
            UsbDeviceConnection open = connection;
            if (open == null) {
                throw new IOException("Port not open");
            }
            return open;
        }
    }
}
