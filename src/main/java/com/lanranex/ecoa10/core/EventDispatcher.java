/*
 * Delivers SDK events to the app through one shared instance, which both stores the app's
 * listeners and implements every event interface itself. For initialization and for a
 * transaction's completion or error, it first updates EcoA10Client's status on the calling thread,
 * then schedules the app listener. Signature, display and DCC events change no status and are only
 * forwarded. Every listener call runs on a pool thread rather than the caller's, so callbacks are
 * asynchronous. With several pool threads, they may also overlap or arrive in a different order
 * from the events.
 */
package com.lanranex.ecoa10.core;

import android.util.Log;

import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.Events;
import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.TransactionRequestSignatureInformation;
import com.lanranex.ecoa10.TransactionResult;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventDispatcher implements
        Events.Bluetooth,
        Events.Initialization,
        Events.Log,
        Events.Transaction {

    /**
     * Created eagerly when the class loads; getInstance only returns it, so there is one
     * dispatcher per process.
     */
    private static final EventDispatcher instance = new EventDispatcher();
    /**
     * Shared by all event kinds and never shut down here. Up to 20 listener calls can run at once,
     * so one slow listener does not hold up the rest.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(20);
    /**
     * Each of these fields holds at most one listener. A later successful set replaces the earlier
     * one instead of adding to it.
     */
    private Events.Initialization initializationListener = null;
    private Events.Transaction transactionListener = null;
    private Events.Log logListener = null;
    private Events.Bluetooth bluetoothListener = null;

    private EventDispatcher() {
    }

    public synchronized static EventDispatcher getInstance() {
        return instance;
    }

    /**
     * A null argument leaves the current listener in place and returns false. EcoA10Client rejects
     * a null callback before calling this, so its calls never take that path.
     */
    public synchronized boolean setTransactionListener(Events.Transaction transactionListener) {
        if (transactionListener == null)
            return false;

        this.transactionListener = transactionListener;
        return true;
    }

    public synchronized boolean setLogListener(Events.Log logListener) {
        if (logListener == null)
            return false;

        this.logListener = logListener;
        return true;
    }

    /**
     * After this, onNewMessageLogged schedules nothing until a new log listener is set.
     */
    public synchronized void clearLogListener() {
        this.logListener = null;
    }

    public synchronized boolean setInitializationListener(final Events.Initialization initializationListener) {
        if (initializationListener == null)
            return false;

        this.initializationListener = initializationListener;
        return true;
    }

    /**
     * Set by BluetoothManager on behalf of EcoA10Client.setBluetoothListener; it receives the
     * paired-device list.
     */
    public synchronized boolean setBluetoothListener(final Events.Bluetooth bluetoothListener) {
        if (bluetoothListener == null)
            return false;

        this.bluetoothListener = bluetoothListener;
        return true;
    }

    //region Initialization
    @Override
    public void onInitializationComplete() {
        // actualiza el estado del cliente
        // Client status is set here, before the app listener is scheduled, so the listener sees it.
        EcoA10Client.initializationComplete();

        // notifica al listener registrado
        if (initializationListener != null) {
            try {
                // The anonymous Runnable reads the initializationListener field when it runs, not
                // when it is scheduled. A listener registered in between therefore receives this
                // event.
                executor.execute(new Runnable() {
                    public void run() {
                        initializationListener.onInitializationComplete();
                    }
                });
            } catch (Exception e) {
                // Only a failure to schedule is caught here. An exception thrown inside the
                // listener happens later on the pool thread and does not reach this catch.
                Log2.log(LogLevel.Error, "Unable to send event onInitializationComplete");
            }
        }
    }

    @Override
    public void onInitializationError(final com.lanranex.ecoa10.Error initializationError) {
        // actualiza el estado del cliente
        // Returns status to UNINITIALIZED, so initialize can be called again, also from the listener.
        EcoA10Client.initializationFailed(initializationError);

        // notifica al listener registrado
        if (initializationListener != null) {
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        initializationListener.onInitializationError(initializationError);
                    }
                });
            } catch (Exception e) {
                Log2.log(LogLevel.Error, "Unable to send event onInitializationError");
            }
        }
    }

    // endregion

    //region Transactions
    @Override
    public void onTransactionRequestSignature(final TransactionRequestSignatureInformation information) {
        // The client stays in PERFORMING_TRANSACTION here. In that state
        // EcoA10Client.returnSignature passes the app's signature image to the session.
        if (transactionListener != null) {
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        transactionListener.onTransactionRequestSignature(information);
                    }
                });
            } catch (Exception e) {
                Log2.log(LogLevel.Error, "Unable to send event onTransactionRequestSignature");
            }
        }
    }

    @Override
    public void onTransactionComplete(final TransactionResult result) {
        // actualiza el estado del cliente
        // Status returns to READY here, before the app listener is scheduled, so the listener may
        // start a new transaction.
        EcoA10Client.transactionComplete(result);

        // notifica al listener registrado
        if (transactionListener != null) {
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        transactionListener.onTransactionComplete(result);
                    }
                });
            } catch (Exception e) {
                Log2.log(LogLevel.Error, "Unable to send event onTransactionComplete");
            }
        }
    }

    /**
     * As with completion, transactionFailed puts the client back to READY before the listener is
     * scheduled, so the listener may start a new transaction.
     */
    @Override
    public void onTransactionError(final com.lanranex.ecoa10.Error transactionError) {
        // actualiza el estado del cliente
        EcoA10Client.transactionFailed(transactionError);

        // notifica al listener registrado
        if (transactionListener != null) {
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        transactionListener.onTransactionError(transactionError);
                    }
                });
            } catch (Exception e) {
                Log2.log(LogLevel.Error, "Unable to send event onTransactionError");
            }
        }
    }

    @Override
    public void onTransactionDisplayMessage(final String message) {
        // The message is forwarded as-is; client status is not touched.
        if (transactionListener != null) {
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        transactionListener.onTransactionDisplayMessage(message);
                    }
                });
            } catch (Exception e) {
                Log2.log(LogLevel.Error, "Unable to send event onTransactionDisplayMessage");
            }
        }
    }

    @Override
    public void onTransactionDisplayDCCMessage(final String dccMessage) {
        if (transactionListener != null) {
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        transactionListener.onTransactionDisplayDCCMessage(dccMessage);
                    }
                });
            } catch (Exception e) {
                Log2.log(LogLevel.Error, "Unable to send event onTransactionDisplayDCCMessage");
            }
        }
    }

    // endregion

    //region Log
    @Override
    public synchronized void onNewMessageLogged(final LogLevel logLevel, final String message) {
        // The listener is taken now, so a message logged before clearLogListener still reaches it.
        final Events.Log listener = logListener;
        if (listener != null) {
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        listener.onNewMessageLogged(logLevel, message);
                    }
                });
            } catch (Exception e) {
                // This reports through android.util.Log directly instead of Log2.
                Log.println(Log.ERROR, "", "Unable to send event onNewMessageLogged");
            }
        }
    }

    // endregion

    //region Bluetooth
    @Override
    public synchronized void onGetPairedDevicesFinished(final List<DeviceBluetooth> devices) {
        // This method is synchronized, but the Runnable still reads bluetoothListener when it
        // runs. A listener replaced before then gets the list.
        if (bluetoothListener != null) {
            try {
                executor.execute(new Runnable() {
                    public void run() {
                        bluetoothListener.onGetPairedDevicesFinished(devices);
                    }
                });
            } catch (Exception e) {
                Log2.log(LogLevel.Error, "Unable to send event onGetPairedDevicesFinished");
            }
        }
    }

    // endregion
}
