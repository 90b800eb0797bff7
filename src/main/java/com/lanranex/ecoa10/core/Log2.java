package com.lanranex.ecoa10.core;

import android.util.Log;

import com.lanranex.ecoa10.LogLevel;

/**
 * Library log: messages at or above the set level go to logcat and to the application's log
 * listener held by EventDispatcher. None silences both.
 */
public class Log2 {
    static final String TAG = "EcoA10";
    private static LogLevel level = LogLevel.Info;

    public static synchronized void setLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static void log(LogLevel logLevel, String message) {
        if (level == LogLevel.None || logLevel == LogLevel.None || logLevel.getLevel() < level.getLevel()) {
            return;
        }

        Log.println(logLevel.getLevel(), TAG, message);
        EventDispatcher.getInstance().onNewMessageLogged(logLevel, message);
    }

    public static void log(String message) {
        log(LogLevel.Info, message);
    }

    public static void logError(String message) {
        log(LogLevel.Error, message);
    }
}
