package com.lanranex.ecoa10;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import delcohost.PaymentHostStandIn;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import pinpad.PinpadStandIn;
import updatehost.UpdateHostStandIn;

/** A paired Bluetooth pinpad, the update host and the payment host, all stand-ins on this machine, and the SDK initialized against them. */
final class Terminal implements AutoCloseable {
    static final String ADDRESS = "00:11:22:33:44:55";
    static PinpadStandIn pinpad;
    /** Serial number of the pinpads opened from now on */
    static volatile String serial;
    /** The next pinpad opened sends its first frame with a bad checksum */
    static volatile boolean corruptFirstFrame;

    /** Each RFCOMM socket the SDK opens is wired to a new pinpad stand-in. */
    @Implements(BluetoothDevice.class)
    public static class PinpadOverBluetooth extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class); // a fresh link each time, as a device gives
            ShadowBluetoothSocket wire = Shadow.extract(socket);
            pinpad = new PinpadStandIn(wire.getOutputStreamSink(), wire.getInputStreamFeeder(), serial, "01", "IPP320", "PUP", "0100");
            if (corruptFirstFrame) pinpad.corruptNextFrame();
            corruptFirstFrame = false;
            pinpad.start();
            return socket;
        }
    }

    final PaymentHostStandIn paymentHost;
    final UpdateHostStandIn updateHost;

    Terminal() throws Exception {
        serial = "12345678";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        paymentHost = new PaymentHostStandIn(0).start();
        updateHost = new UpdateHostStandIn(Paths.get("stubs/updatehost/CONFIG.INI"), paymentHost.getPort());
        EcoA10.setEnvironment(Environment.TEST);
        EcoA10.resetConfiguration(RuntimeEnvironment.getApplication());
        EcoA10.setExtraConfiguration("UPDATE_HOST_IP1", "127.0.0.1");
        EcoA10.setExtraConfiguration("UPDATE_HOST_IP2", "127.0.0.1");
        EcoA10.setExtraConfiguration("UPDATE_HOST_PORT", String.valueOf(updateHost.getPort()));
    }

    /** Initializes the SDK and waits for its answer: null when it completed, else the error. */
    Error initialize() throws InterruptedException {
        return initialize(new DeviceBluetooth("PINPAD", ADDRESS));
    }

    Error initialize(Device device) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Error> error = new AtomicReference<>();
        assertTrue(EcoA10.initialize(device, RuntimeEnvironment.getApplication(), new Events.Initialization() {
            @Override public void onInitializationComplete() { done.countDown(); }
            @Override public void onInitializationError(Error e) { error.set(e); done.countDown(); }
        }));
        assertTrue("initialization answered", done.await(60, TimeUnit.SECONDS));
        settle(Status.INITIALIZING);
        return error.get();
    }

    /** Waits, up to 5 s, while the SDK's status still reads passing. */
    static void settle(Status passing) throws InterruptedException {
        for (int i = 0; i < 50 && EcoA10.getStatus() == passing; i++) Thread.sleep(100);
    }

    /** What a transaction ended with: its result, or its error, and the messages shown meanwhile. */
    static final class Outcome implements Events.Transaction {
        final CountDownLatch done = new CountDownLatch(1);
        final java.util.List<String> messages = new java.util.ArrayList<>();
        TransactionResult result;
        Error error;

        /** The cardholder signs on the phone: a blank signature the size of a phone's signature pad goes back, as an app returns the drawn one. */
        @Override public void onTransactionRequestSignature(TransactionRequestSignatureInformation information) {
            EcoA10.returnTransactionRequestedSignature(android.graphics.Bitmap.createBitmap(1080, 300, android.graphics.Bitmap.Config.ARGB_8888));
        }
        @Override public void onTransactionComplete(TransactionResult r) { result = r; done.countDown(); }
        @Override public void onTransactionError(Error e) { error = e; done.countDown(); }
        @Override public void onTransactionDisplayMessage(String message) { messages.add(message); }
        @Override public void onTransactionDisplayDCCMessage(String message) { messages.add(message); }

        Outcome await() throws InterruptedException {
            assertTrue("transaction answered", done.await(60, TimeUnit.SECONDS));
            settle(Status.PERFORMING_TRANSACTION);
            return this;
        }
    }

    @Override
    public void close() throws Exception {
        EcoA10.terminate();
        if (pinpad != null) pinpad.close();
        paymentHost.close();
        updateHost.close();
    }
}
