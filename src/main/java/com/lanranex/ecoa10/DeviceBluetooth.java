package com.lanranex.ecoa10;

/**
 * Paired Bluetooth pinpad, known by its name and hardware address
 */
public class DeviceBluetooth extends Device {
    private final String address;

    public DeviceBluetooth(String name, String address) {
        setName(name);
        this.address = address;
    }

    @Override
    public String getType() { return "BLUETOOTH"; }

    public String getAddress() { return address; }
}
