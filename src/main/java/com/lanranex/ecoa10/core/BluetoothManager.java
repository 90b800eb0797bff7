package com.lanranex.ecoa10.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.Events;
import com.lanranex.ecoa10.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth devices paired with this phone, as pinpads the library can open
 */
public class BluetoothManager {
    /**
     * Empty when Bluetooth is missing or off, or the app lacks the permission to list bonds.
     */
    public static List<DeviceBluetooth> getPairedDevices() {
        List<DeviceBluetooth> devices = new ArrayList<>();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null && adapter.isEnabled()) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    devices.add(new DeviceBluetooth(device.getName(), device.getAddress()));
                }
            }
        } catch (SecurityException e) {
            Log2.log(LogLevel.Error, "No permission to list paired bluetooth devices");
        }
        return devices;
    }

    /**
     * Registers the listener and sends it the paired devices through EventDispatcher.
     */
    public static void setListener(final Events.Bluetooth listener) {
        if (EventDispatcher.getInstance().setBluetoothListener(listener)) {
            EventDispatcher.getInstance().onGetPairedDevicesFinished(getPairedDevices());
        }
    }
}
