/*
 * Callback interfaces, grouped by concern, through which the library reports initialization,
 * transaction progress and results, log messages and paired Bluetooth devices to the application.
 */
package com.lanranex.ecoa10;

import java.util.List;

/**
 * Listeners the application implements to receive the library's events
 */
public interface Events {
    interface Initialization {
        void onInitializationComplete();
        void onInitializationError(Error error);
    }

    interface Transaction {
        void onTransactionRequestSignature(TransactionRequestSignatureInformation information);
        void onTransactionComplete(TransactionResult result);
        void onTransactionError(Error error);
        void onTransactionDisplayMessage(String message);
        void onTransactionDisplayDCCMessage(String dccMessage);
    }

    interface Log {
        void onNewMessageLogged(LogLevel logLevel, String message);
    }

    interface Bluetooth {
        /**
         * Fed by BluetoothManager.setListener through EventDispatcher, with a list that may be
         * empty.
         */
        void onGetPairedDevicesFinished(List<DeviceBluetooth> devices);
    }
}
