package com.lanranex.ecoa10.core;

import android.util.Log;

/**
 * Debug switch: on when the log tag EcoA10 is enabled at DEBUG level
 * (adb shell setprop log.tag.EcoA10 DEBUG)
 */
public class DebugConfig {
    public static boolean isDebugEnabled() {
        return Log.isLoggable("EcoA10", Log.DEBUG);
    }
}
