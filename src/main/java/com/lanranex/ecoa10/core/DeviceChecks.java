package com.lanranex.ecoa10.core;

import com.lanranex.ecoa10.Device;

import java.util.HashMap;

/**
 * Remembers which pinpad was last updated, so a swapped pinpad can be told apart
 */
public class DeviceChecks {
    /**
     * Initialization parameter that asks for the check when set to "1" or "true"
     */
    public static final String CHECK_DEVICE = "CHECK_DEVICE";

    public static boolean isCheckRequested(HashMap<String, String> params) {
        String value = params == null ? null : params.get(CHECK_DEVICE);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * @return true if another pinpad was updated last
     */
    public static boolean isDeviceChanged(Device device) {
        String updated = Settings.getInstance().getSetting(Settings.SettingKey.DEVICE_SERIAL_NUMBER);
        return updated.length() > 0 && !updated.equals(device.getSerialNumber());
    }

    public static void markUpdated(Device device) {
        Settings.getInstance().setSetting(Settings.SettingKey.DEVICE_SERIAL_NUMBER, device.getSerialNumber());
    }
}
