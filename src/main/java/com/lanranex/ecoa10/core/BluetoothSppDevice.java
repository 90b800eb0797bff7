/*
 * Implements the AbstractDevice contract over an RFCOMM socket. open finds the bonded device by
 * its address and connects, write sends and flushes, and read polls the input stream until bytes
 * arrive or the timeout passes. The socket and its two streams are set together on success and
 * cleared together by close. open also calls close on failure, so no half-open socket is kept.
 */
package com.lanranex.ecoa10.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.LogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Pinpad link over a Bluetooth RFCOMM socket to the paired device's Serial Port Profile service.
 * Reads wait up to 200 ms for data, as on the USB serial link.
 */
final class BluetoothSppDevice extends AbstractDevice {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * In milliseconds; read sleeps 10 ms between checks, so it gives up after about 20 checks.
     */
    private static final int READ_TIMEOUT = 200;

    private BluetoothSocket socket;
    private InputStream input;
    private OutputStream output;

    BluetoothSppDevice(final DeviceBluetooth device) {
        super(device);
    }

    @Override
    public boolean open() {
        // Opening a link that is already live does nothing and reports success.
        if (isConnected()) {
            return true;
        }
        if (!isHardwareReady()) {
            Log2.log(LogLevel.Error, "Bluetooth is not available");
            return false;
        }

        setState(ConnectionState.Connecting);
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is cancelled first because an ongoing scan slows RFCOMM connection setup.
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(((DeviceBluetooth) getDevice()).getAddress())
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the connection succeeds or fails; a failure throws and is handled by
            // the catch below.
            socket.connect();
            input = socket.getInputStream();
            output = socket.getOutputStream();
            setState(ConnectionState.Connected);
            return true;
        } catch (Exception e) {
            Log2.log(LogLevel.Error, "Unable to connect to bluetooth device: " + e.getMessage());
            close();
            return false;
        }
    }

    @Override
    public boolean close() {
        // Goes through Disconnecting to Disconnected even when nothing was open, and returns true
        // in every case.
        setState(ConnectionState.Disconnecting);
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log2.log(LogLevel.Debug, "Connection already closed");
        }
        socket = null;
        input = null;
        output = null;
        setState(ConnectionState.Disconnected);
        return true;
    }

    @Override
    public boolean write(final byte[] data) throws IOException {
        // Checks isConnected rather than the fields alone, so a dropped socket throws instead of
        // writing to a stale stream.
        if (!isConnected()) {
            throw new IOException("Not connected");
        }
        logWrite(data);
        output.write(data);
        output.flush();
        return true;
    }

    @Override
    public int read(final byte[] buffer) throws IOException {
        if (!isConnected()) {
            throw new IOException("Not connected");
        }
        long end = System.currentTimeMillis() + READ_TIMEOUT;
        // Polls available() instead of blocking in read, so the call can return when nothing
        // arrives. An interrupt is handled the same way as a timeout.
        while (input.available() <= 0) {
            if (System.currentTimeMillis() >= end) {
                return 0;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return 0;
            }
        }
        // Reads no more than is already buffered and no more than the buffer holds. For example,
        // with 300 bytes waiting and a 256-byte buffer it returns 256, and the rest is left for
        // the next call.
        int ret = input.read(buffer, 0, Math.min(buffer.length, input.available()));
        if (ret > 0) {
            logRead(buffer, ret);
        }
        return ret;
    }

    @Override
    protected boolean isConnectionOpen() {
        return socket != null && socket.isConnected();
    }

    @Override
    protected boolean isHardwareReady() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
