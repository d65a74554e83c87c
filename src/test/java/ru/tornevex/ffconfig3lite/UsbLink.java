/*
 * Shadows UsbDeviceConnection so that a USB serial device carries bytes over a TCP socket to
 * AdapterStandIn. attach() opens the socket, records the adapter's rate and registers a device in
 * the shadow UsbManager with one CDC data interface and two bulk endpoints. controlTransfer
 * records the rate from each SET_LINE_CODING, and bulkTransfer passes bytes only while that rate
 * equals the adapter's; otherwise writes are dropped and reads wait. The rates, sent and the
 * socket are static and shared by every connection object.
 */
package ru.tornevex.ffconfig3lite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import stubs.AdapterStandIn;

/**
 * Test shadow of UsbDeviceConnection (use with @Config(shadows = UsbLink.class)): a CDC-ACM serial
 * adapter whose serial line is a TCP link to the adapter stand-in. Bytes pass only while the
 * host's line rate (its last SET_LINE_CODING) is the adapter's rate.
 */
@Implements(UsbDeviceConnection.class)
public class UsbLink {

    /**
     * Both rates are volatile, so a rate set through controlTransfer on one thread is seen by a
     * bulkTransfer loop on another.
     */
    static volatile int adapterRate;
    static volatile int lineRate;
    /** What the host sent that reached the adapter. */
    static final StringBuffer sent = new StringBuffer();
    /**
     * One socket serves all connections, and each attach replaces it.
     */
    private static Socket link;
    /**
     * This flag is per connection; close() sets it to end a read loop that is waiting.
     */
    private volatile boolean closed;

    /** Plugs in the adapter, its serial side running at the given rate. */
    static void attach(AdapterStandIn standIn, int rate) throws IOException {
        link = new Socket("127.0.0.1", standIn.getPort());
        // A 10 ms read timeout turns each socket read into a short poll, so the loop in
        // bulkTransfer can recheck closed, the rate and its deadline.
        link.setSoTimeout(10);
        adapterRate = rate;
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        // Bit 7 of an endpoint address gives its direction, so 0x81 is an IN endpoint and 0x02 an
        // OUT endpoint, each bulk with 64-byte packets.
        data.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 0);
        configuration.setInterfaces(new UsbInterface[] {data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 0, 0, 0, "", "OBD",
                "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(device, true);
    }

    /** Starts the app with the adapter plugged in; the start's USB connect takes it. */
    static void launchConnected(AdapterStandIn standIn, int rate) throws IOException {
        attach(standIn, rate);
        AppTestSupport.launch(null);
        AppTestSupport.waitForConnected();
    }

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return true;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                                  int timeout) {
        if (request == 0x20) { // SET_LINE_CODING: the rate first, little-endian
            // For 38400, the buffer starts with 00 96 00 00, which reads little-endian as 0x9600 =
            // 38400.
            lineRate = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        try {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                // At a wrong rate, the bytes are dropped but length is still returned, so the
                // sender sees no error; only the missing reply shows the mismatch.
                if (lineRate == adapterRate) {
                    link.getOutputStream().write(buffer, offset, length);
                    sent.append(new String(buffer, offset, length));
                }
                return length;
            }
            long end = System.currentTimeMillis() + timeout;
            // A timeout of 0 waits until data arrives or close() is called; otherwise the loop
            // stops at the deadline and falls through to return -1.
            while (!closed && (timeout == 0 || System.currentTimeMillis() < end)) {
                if (lineRate != adapterRate) {
                    Thread.sleep(10);
                    continue;
                }
                try {
                    // Returns the count from the socket read, which is -1 if AdapterStandIn has
                    // closed the link.
                    return link.getInputStream().read(buffer, offset, length);
                } catch (SocketTimeoutException e) {
                    // nothing yet
                }
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
        return -1;
    }
}
