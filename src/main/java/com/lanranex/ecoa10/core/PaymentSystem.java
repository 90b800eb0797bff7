package com.lanranex.ecoa10.core;

import android.graphics.Bitmap;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.DeviceSerial;
import com.lanranex.ecoa10.emvdb.PinpadController;

import java.util.HashMap;

/**
 * Payment session over one pinpad. The constructor picks the link for the device (USB serial or
 * Bluetooth), so subclasses can use connection from their field initializers.
 */
public abstract class PaymentSystem {
    public enum Kind {
        PUP,
        EMV
    }

    protected final Kind kind;
    protected Device device;
    protected AbstractDevice connection;

    protected PaymentSystem(final Kind kind, final Device device) {
        this.kind = kind;
        this.device = device;

        if (device instanceof DeviceSerial) {
            this.connection = new UsbSerialDevice((DeviceSerial) device);
        } else if (device instanceof DeviceBluetooth) {
            this.connection = new BluetoothSppDevice((DeviceBluetooth) device);
        } else {
            throw new IllegalArgumentException("Unsupported device type");
        }
    }

    public static PaymentSystem create(final Device device) {
        return new PinpadController(device);
    }

    public void initialize(final HashMap<String, String> parameters) {
        startInitialization(parameters);
    }

    /**
     * Stops the session's worker, if one is running.
     */
    public void terminate() {
        stopWorker();
    }

    public void executeTransaction(final HashMap<String, String> arguments) {
        startTransaction(arguments);
    }

    /**
     * Hands the signature the app captured to the waiting transaction.
     */
    public void returnSignature(final Bitmap image) {
        onSignatureReceived(image);
    }

    public abstract void startInitialization(HashMap<String, String> parameters);

    public abstract void startTransaction(HashMap<String, String> parameters);

    public abstract void stopWorker();

    public abstract void onSignatureReceived(Bitmap image);
}
