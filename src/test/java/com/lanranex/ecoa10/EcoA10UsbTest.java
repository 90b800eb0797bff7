package com.lanranex.ecoa10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.os.Parcelable;

import com.lanranex.ecoa10.core.UsbDeviceIds;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import pinpad.PinpadStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EcoA10UsbTest.PinpadOverUsb.class)
public class EcoA10UsbTest {
    /**
     * The pinpad on the claimed CDC data interface: what bulk OUT writes is the stock shadow's outgoing stream; bulk IN,
     * which the stock shadow also writes out (it only feeds UsbRequest), reads what the pinpad sent within the timeout.
     */
    @Implements(UsbDeviceConnection.class)
    public static class PinpadOverUsb extends ShadowUsbDeviceConnection {
        private final PipedInputStream incoming = new PipedInputStream(4096);

        @Implementation
        @Override
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            // each stock claim makes new pipes, so only the data interface's are wired
            if (intf.getInterfaceClass() != UsbConstants.USB_CLASS_CDC_DATA) return true;
            try {
                super.claimInterface(intf, force);
                // Kept in Terminal's static field, so Terminal.close shuts it down as it does a
                // Bluetooth pinpad; this serial is the one the test expects back.
                Terminal.pinpad = new PinpadStandIn(getOutgoingDataStream(), new PipedOutputStream(incoming), "12345678", "01", "IPP320", "PUP", "0100");
            } catch (IOException e) {
                return false;
            }
            Terminal.pinpad.start();
            return true;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The form without an offset reads into the start of the buffer, so both forms share
            // the IN logic below.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) return super.bulkTransfer(endpoint, buffer, offset, length, timeout);
            try {
                // Polls every 10 ms until a byte arrives or the timeout passes; with a timeout of
                // 0 the loop body never runs.
                for (long end = System.currentTimeMillis() + timeout; incoming.available() == 0 && System.currentTimeMillis() < end; ) Thread.sleep(10);
                // Reads at most what is already buffered, so it never blocks; after an empty wait,
                // min(length, 0) is 0 and the transfer returns 0 bytes.
                return incoming.read(buffer, offset, Math.min(length, incoming.available()));
            } catch (IOException | InterruptedException e) {
                return -1;
            }
        }
    }

    /** An iPP320 with a CDC-ACM control interface and a data interface with bulk IN and OUT endpoints. */
    private static UsbDevice cdcPinpad() {
        // Interface 0, of class COMM with subclass 2 and protocol 1, holds only an interrupt
        // endpoint.
        UsbInterface control = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[] {new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
        UsbInterface data = new UsbInterface(1, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        // The direction bit is set in 0x81, so that endpoint is IN and 0x02 is OUT; PinpadOverUsb
        // routes each transfer by this direction.
        data.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", UsbDeviceIds.VENDOR_INGENICO, 0x0060, 0, 0, 0, "Ingenico", "iPP320", "1.0",
                new UsbConfiguration[] {configuration}, "12345678", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "12345678"; }
                });
    }

    @Test(timeout = 90000)
    public void initializeOverUsbFindsTheCdcPinpadOfASupportedVendor() throws Exception {
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Registers the device with permission already granted.
        shadowOf(usb).addOrUpdateUsbDevice(cdcPinpad(), true);
        DeviceSerial device = new DeviceSerial(); // vendor 0: the first supported one
        try (Terminal terminal = new Terminal()) {
            assertNull(terminal.initialize(device));
            assertEquals(Status.READY, EcoA10.getStatus());
            // The serial reaches the SDK's information during initialization.
            assertEquals("12345678", EcoA10.getInformation().deviceSerialNumber);
            // The name equals the USB product name exactly, including its mixed case.
            assertEquals("iPP320", device.getName());
        }
    }
}
