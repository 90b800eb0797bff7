/*
 * Base for pinpad transports. Subclasses supply open, close, raw write and read, and the two
 * probes. This class keeps the Device they serve and a connection state that subclasses move
 * through setState, which logs each change.
 */
package com.lanranex.ecoa10.core;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.LogLevel;

import java.io.IOException;

/**
 * Byte link to a pinpad (USB serial or Bluetooth). read returns 0 or less when nothing arrived
 * within the transport's read timeout.
 */
public abstract class AbstractDevice {
    private final Device device;
    /**
     * volatile, so a state written by the thread that opens or closes the link is seen by any
     * thread that polls isConnected.
     */
    private volatile ConnectionState state = ConnectionState.Disconnected;

    protected AbstractDevice(final Device device) {
        this.device = device;
    }

    public abstract boolean open();

    public abstract boolean close();

    public abstract boolean write(byte[] data) throws IOException;

    public abstract int read(byte[] input) throws IOException;

    protected abstract boolean isConnectionOpen();

    protected abstract boolean isHardwareReady();

    public Device getDevice() {
        return device;
    }

    public ConnectionState getState() {
        return state;
    }

    protected void setState(final ConnectionState state) {
        Log2.log(LogLevel.Debug, "Connection " + state.name());
        this.state = state;
    }

    public boolean isConnected() {
        // Needs both the recorded state and the transport's own check, so a link that dropped
        // without close still reports as disconnected.
        return state == ConnectionState.Connected && isConnectionOpen();
    }

    protected void logWrite(final byte[] data) {
        // Hex dumps are logged at Verbose, so they appear only when Log2's level lets Verbose
        // through.
        Log2.log(LogLevel.Verbose, "TX " + ByteUtils.toHexString(data));
    }

    protected void logRead(final byte[] data, final int length) {
        Log2.log(LogLevel.Verbose, "RX " + ByteUtils.toHexString(data, length));
    }
}
