/*
 * Opens a USB CDC-ACM device as a serial port and moves bytes over it. open finds the data
 * interface, takes the first communication-class interface for control, and claims both. It then
 * sends the line coding and raises DTR and RTS. write and read use the bulk endpoints until close
 * releases the interfaces. Line settings live in fields, and every setter resends the whole
 * coding. Control transfers go out only while the port is open and has a control interface, so on
 * an unopened port the setters just store values.
 */
package com.lanranex.ecoa10.core.serial;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * USB CDC-ACM serial port: bytes go over the data interface's bulk endpoints, and the line coding
 * (SET_LINE_CODING) and DTR/RTS (SET_CONTROL_LINE_STATE) over control transfers to the
 * communication interface.
 */
public class SerialPort {
    /**
     * USB bmRequestType for a host-to-device, class-specific request addressed to an interface.
     */
    private static final int REQUEST_TYPE_CLASS_INTERFACE = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;
    private static final int CONTROL_TIMEOUT = 1000;

    private final UsbDeviceConnection connection;
    private UsbInterface controlInterface;
    private UsbInterface dataInterface;
    private UsbEndpoint in;
    private UsbEndpoint out;
    /**
     * Set only once every claim succeeds; read and write throw IOException while it is false.
     */
    private boolean open = false;

    /**
     * Defaults give 9600 baud, 8 data bits, no parity, 1 stop bit, sent as soon as the port opens.
     */
    private int baudRate = 9600;
    private int dataBits = 8;
    private int stopBits = 1;
    private int parity = 0;

    private SerialPort(final UsbDeviceConnection connection) {
        this.connection = connection;
    }

    /**
     * A device is taken as serial when it has a CDC data interface with a bulk endpoint each way.
     */
    public static boolean isSerialDevice(final UsbDevice device) {
        return findDataInterface(device) != null;
    }

    /**
     * Claims the interfaces and raises DTR and RTS. The port is not open if the connection is
     * null or an interface cannot be claimed.
     */
    public static SerialPort open(final UsbDevice device, final UsbDeviceConnection connection) {
        SerialPort port = new SerialPort(connection);

        // A null connection or a device without a data interface returns an unopened port, so
        // callers must check isOpen.
        if (connection == null || (port.dataInterface = findDataInterface(device)) == null) {
            return port;
        }

        // The control interface is optional; without one, line coding and DTR/RTS requests are
        // skipped and only the bulk transfers work.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                port.controlInterface = device.getInterface(i);
                break;
            }
        }

        // If an interface has several bulk endpoints in one direction, the last one found is used.
        for (int i = 0; i < port.dataInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = port.dataInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    port.in = endpoint;
                } else {
                    port.out = endpoint;
                }
            }
        }

        // Because of the short-circuit, the data interface is claimed only after a control
        // interface, if any, was claimed, and the port stays unopened if either claim fails.
        if ((port.controlInterface != null && !connection.claimInterface(port.controlInterface, true))
                || !connection.claimInterface(port.dataInterface, true)) {
            return port;
        }

        // open has to be true before the next two calls, since control sends nothing otherwise.
        port.open = true;
        port.setLineCoding();
        // Value 0x03 sets bit 0 (DTR) and bit 1 (RTS).
        port.control(SET_CONTROL_LINE_STATE, 0x03, null);
        return port;
    }

    private static UsbInterface findDataInterface(final UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface candidate = device.getInterface(i);
            boolean hasIn = false;
            boolean hasOut = false;

            for (int e = 0; e < candidate.getEndpointCount(); e++) {
                UsbEndpoint endpoint = candidate.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    hasIn |= endpoint.getDirection() == UsbConstants.USB_DIR_IN;
                    hasOut |= endpoint.getDirection() == UsbConstants.USB_DIR_OUT;
                }
            }

            // Both bulk directions and the CDC data class are required, so a vendor-specific bulk
            // interface is not taken.
            if (hasIn && hasOut && candidate.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return candidate;
            }
        }
        return null;
    }

    public boolean isOpen() {
        return open;
    }

    public void setBaudRate(final int baudRate) {
        this.baudRate = baudRate;
        setLineCoding();
    }

    public void setDataBits(final int dataBits) {
        this.dataBits = dataBits;
        setLineCoding();
    }

    /**
     * @param stopBits 1 or 2 (CDC code 0 or 2)
     */
    public void setStopBits(final int stopBits) {
        this.stopBits = stopBits;
        setLineCoding();
    }

    /**
     * @param parity CDC code: 0 none, 1 odd, 2 even, 3 mark, 4 space
     */
    public void setParity(final int parity) {
        this.parity = parity;
        setLineCoding();
    }

    /**
     * Sends all of data; a timeout of 0 waits without limit.
     */
    public void write(final byte[] data, final int timeout) throws IOException {
        if (!open) {
            throw new IOException("Serial port closed");
        }

        int offset = 0;
        while (offset < data.length) {
            // A transfer may send fewer bytes than asked, so the loop resends from the new offset
            // until all of data is out.
            int sent = connection.bulkTransfer(out, data, offset, data.length - offset, timeout);
            if (sent < 0) {
                throw new IOException("Serial write failed");
            }
            offset += sent;
        }
    }

    /**
     * @return bytes read, 0 when nothing arrived within timeout ms
     */
    public int read(final byte[] buffer, final int timeout) throws IOException {
        if (!open) {
            throw new IOException("Serial port closed");
        }

        // A negative result, whether timeout or error, is reported as 0, so callers see both as no
        // data.
        int ret = connection.bulkTransfer(in, buffer, buffer.length, timeout);
        return ret < 0 ? 0 : ret;
    }

    /**
     * Lowers DTR and RTS and releases the interfaces; the caller closes the connection.
     */
    public void close() {
        if (open) {
            open = false;
            control(SET_CONTROL_LINE_STATE, 0, null);
            if (controlInterface != null) {
                connection.releaseInterface(controlInterface);
            }
            connection.releaseInterface(dataInterface);
        }
    }

    private void setLineCoding() {
        // CDC line coding is 7 bytes: baud rate little-endian, stop-bit code, parity, data bits;
        // 115200 (0x0001C200) becomes 00 C2 01 00, and any stop-bit value other than 2 is sent as
        // code 0.
        byte[] coding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits
        };
        control(SET_LINE_CODING, 0, coding);
    }

    private void control(final int request, final int value, final byte[] data) {
        if (open && controlInterface != null) {
            // wIndex carries the interface id, and requests without data send length 0.
            connection.controlTransfer(REQUEST_TYPE_CLASS_INTERFACE, request, value, controlInterface.getId(),
                    data, data == null ? 0 : data.length, CONTROL_TIMEOUT);
        }
    }
}
