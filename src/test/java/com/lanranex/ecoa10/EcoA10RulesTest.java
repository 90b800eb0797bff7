/*
 * Each test gets a new Terminal in @Before. @After closes it, removes the log handler and clears
 * ShadowLog.stream, because EcoA10 is driven through static methods and a handler or slow log
 * stream would otherwise carry into the next test. terminal.initialize returns null on success or
 * the Error that initialization reported, and Terminal.Outcome collects a transaction's result or
 * error for await. slowLog holds Robolectric's log output for a second on chosen lines, so
 * re-entering sale or initialize from a callback is tested while the library is slowed at that
 * point.
 */
package com.lanranex.ecoa10;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lanranex.ecoa10.core.PaymentSystem;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The SDK's side jobs (paired devices, logs, terminate) and the status and error rules its transactions rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Terminal.PinpadOverBluetooth.class)
public class EcoA10RulesTest {
    private Terminal terminal;
    /**
     * A blocking queue, so each poll can wait up to its timeout for a message delivered on another
     * thread.
     */
    private final BlockingQueue<String> logged = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        terminal = new Terminal();
    }

    @After
    public void stop() throws Exception {
        ShadowLog.stream = null;
        EcoA10.removeLogEventHandler();
        terminal.close();
    }

    private void logToQueue() {
        // The handler stores "level message"; for example, a refused sale yields "Error Library
        // not ready, please initialize it.".
        assertTrue(EcoA10.addLogEventHandler((level, message) -> logged.add(level + " " + message)));
    }

    /** The phone's log takes a second to write the lines that hold this text. */
    private static void slowLog(String text) {
        // nullOutputStream discards everything, so the stream only adds delay: println sleeps one
        // second on matching lines and restores the interrupt flag if the sleep is interrupted.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override public void println(String line) {
                try {
                    if (line.contains(text)) Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    @Test(timeout = 30000)
    public void pairedBluetoothDevicesAreListedAndSentToTheListener() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Uses the same address as the paired pinpad that Terminal serves.
        BluetoothDevice paired = adapter.getRemoteDevice(Terminal.ADDRESS);
        shadowOf(paired).setName("PINPAD");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));

        List<DeviceBluetooth> devices = EcoA10.getBluetoothPairedDevices();
        assertEquals(1, devices.size());
        assertEquals("PINPAD", devices.get(0).getName());
        assertEquals(Terminal.ADDRESS, devices.get(0).getAddress());

        BlockingQueue<List<DeviceBluetooth>> sent = new LinkedBlockingQueue<>();
        EcoA10.getBluetoothPairedDevicesAsync(sent::add);
        // The async variant hands the same list to the consumer; poll waits up to 10 s for it.
        assertEquals(Terminal.ADDRESS, sent.poll(10, SECONDS).get(0).getAddress());

        // Bluetooth off: nothing is listed
        shadowOf(adapter).setEnabled(false);
        // With the adapter off, the list is empty rather than an error.
        assertTrue(EcoA10.getBluetoothPairedDevices().isEmpty());
    }

    @Test(timeout = 30000)
    public void logMessagesReachTheHandlerUntilItIsRemoved() throws Exception {
        logToQueue();
        // a sale before initialize is refused, and says why in the log
        assertFalse(EcoA10.sale(BigInteger.TEN, new Terminal.Outcome()));
        assertEquals("Error Library not ready, please initialize it.", logged.poll(10, SECONDS));

        // messages logged right before the handler is removed still reach it
        for (int i = 0; i < 5; i++) assertFalse(EcoA10.sale(BigInteger.TEN, new Terminal.Outcome()));
        // Removed straight after five refused sales; the five polls that follow still expect every
        // message.
        EcoA10.removeLogEventHandler();
        for (int i = 0; i < 5; i++) assertEquals("Error Library not ready, please initialize it.", logged.poll(10, SECONDS));
        assertFalse(EcoA10.sale(BigInteger.TEN, new Terminal.Outcome()));
        // After removal, a refused sale reaches no handler: a one-second poll returns null.
        assertNull(logged.poll(1, SECONDS));
    }

    @Test(timeout = 180000)
    public void oneTransactionAtATimeAndTerminateAllowsInitializingAgain() throws Exception {
        // null means initialization completed; a second initialize while READY is then refused
        // with false.
        assertNull(terminal.initialize());
        assertFalse(EcoA10.initialize(new DeviceBluetooth("PINPAD", Terminal.ADDRESS), RuntimeEnvironment.getApplication(), new Events.Initialization() {
            @Override public void onInitializationComplete() { }
            @Override public void onInitializationError(Error error) { }
        }));

        Terminal.Outcome sale = new Terminal.Outcome();
        // true only means the sale started; its outcome arrives through the callbacks that await
        // collects.
        assertTrue(EcoA10.sale(BigInteger.valueOf(500), sale));
        // while it runs, neither a second sale nor terminate is taken
        assertFalse(EcoA10.sale(BigInteger.valueOf(500), new Terminal.Outcome()));
        assertFalse(EcoA10.terminate());
        assertEquals(TransactionResult.Result.ACCEPTED, sale.await().result.result);

        // Once the sale has ended, terminate succeeds and returns the library to UNINITIALIZED,
        // where sale is refused until initialize has run again.
        assertTrue(EcoA10.terminate());
        assertEquals(Status.UNINITIALIZED, EcoA10.getStatus());
        assertFalse(EcoA10.sale(BigInteger.valueOf(500), new Terminal.Outcome()));
        assertNull(terminal.initialize());
        assertEquals(Status.READY, EcoA10.getStatus());
    }

    @Test(timeout = 30000)
    public void aSessionTerminatedRightAfterItStartsLeavesThePinpadAlone() throws Exception {
        // Cleared first, so a value here after the sleep would show that the link was opened.
        Terminal.pinpad = null;
        PaymentSystem session = PaymentSystem.create(new DeviceBluetooth("PINPAD", Terminal.ADDRESS));
        session.initialize(new HashMap<>());
        // Terminated straight after initialize, before its worker has had time to run.
        session.terminate();
        // its worker, already told to stop, never opens the link
        Thread.sleep(2000);
        assertNull(Terminal.pinpad);
    }

    @Test(timeout = 120000)
    public void theNextSaleCanStartFromTheCompletionCallback() throws Exception {
        assertNull(terminal.initialize());
        // Delays the log lines that hold "Transaction complete" by a second, slowing the
        // completion path while the callback starts the second sale.
        slowLog("Transaction complete");
        Terminal.Outcome second = new Terminal.Outcome();
        BlockingQueue<Boolean> started = new LinkedBlockingQueue<>();
        assertTrue(EcoA10.sale(BigInteger.valueOf(500), new Events.Transaction() {
            // Signature requests of the first sale go to the same Outcome, which answers them as
            // it does for its own sale.
            @Override public void onTransactionRequestSignature(TransactionRequestSignatureInformation information) { second.onTransactionRequestSignature(information); }
            // The second sale starts inside the first one's completion callback; its return value,
            // expected to be true, goes to the queue.
            @Override public void onTransactionComplete(TransactionResult result) { started.add(EcoA10.sale(BigInteger.valueOf(600), second)); }
            // Any error on the first sale queues false, which fails the poll assertion below.
            @Override public void onTransactionError(Error error) { started.add(false); }
            @Override public void onTransactionDisplayMessage(String message) { }
            @Override public void onTransactionDisplayDCCMessage(String message) { }
        }));
        assertTrue(started.poll(60, SECONDS));
        assertEquals(TransactionResult.Result.ACCEPTED, second.await().result.result);
    }

    @Test(timeout = 120000)
    public void saleWithThePaymentHostUnreachableEndsDeniedWithTheConnectionError() throws Exception {
        assertNull(terminal.initialize());
        // Closed after initialize, so only the sale cannot reach the payment host.
        terminal.paymentHost.close();
        Terminal.Outcome sale = new Terminal.Outcome();
        assertTrue(EcoA10.sale(BigInteger.valueOf(800), sale));
        sale.await();
        // No error callback: the sale ends normally as DENIED, carries the connection error's code
        // as deniedCode, and leaves the library READY.
        assertNull(sale.error);
        assertEquals(TransactionResult.Result.DENIED, sale.result.result);
        assertEquals(Error.HOST_PROTOCOL_CONNECTING_TO_HOST.getCode(), sale.result.deniedCode);
        assertEquals(Status.READY, EcoA10.getStatus());
    }

    @Test(timeout = 90000)
    public void aPinpadFrameWithABadChecksumIsRefusedAndSentAgain() throws Exception {
        logToQueue();
        // A static switch, so the next initialize meets one corrupted frame; it still succeeds,
        // which shows the frame was sent again.
        Terminal.corruptFirstFrame = true;
        assertNull(terminal.initialize());
        // contains does not wait, so the warning must already be logged when initialize returns.
        assertTrue(logged.contains("Warning Bad checksum on pinpad frame"));
    }

    @Test(timeout = 90000)
    public void initializeWithTheUpdateHostLockedAndNoConfigurationAsksForAnUpdate() throws Exception {
        // the locked host sends no CONFIG.INI, and the pinpad is left without commerce or payment host
        terminal.updateHost.setLocked(true);
        assertEquals(Error.DEVICE_UPDATE_NEEDED, terminal.initialize());
        // a failed initialization leaves the library uninitialized
        assertEquals(Status.UNINITIALIZED, EcoA10.getStatus());
    }

    @Test(timeout = 120000)
    public void initializeCanBeRetriedFromTheErrorCallback() throws Exception {
        terminal.updateHost.setLocked(true);
        // Slows the log lines that hold "Initialization error", so the retry starts from the
        // callback while the failed run is still finishing.
        slowLog("Initialization error");
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        DeviceBluetooth device = new DeviceBluetooth("PINPAD", Terminal.ADDRESS);
        assertTrue(EcoA10.initialize(device, RuntimeEnvironment.getApplication(), new Events.Initialization() {
            @Override public void onInitializationComplete() { answers.add(Status.READY); }
            // The error is queued, the host unlocked and initialize called again with this same
            // callback. The polls therefore expect, in order, the error, true and READY from the
            // second run.
            @Override public void onInitializationError(Error error) {
                answers.add(error);
                terminal.updateHost.setLocked(false);
                answers.add(EcoA10.initialize(device, RuntimeEnvironment.getApplication(), this));
            }
        }));
        assertEquals(Error.DEVICE_UPDATE_NEEDED, answers.poll(60, SECONDS));
        assertEquals(true, answers.poll(60, SECONDS));
        assertEquals(Status.READY, answers.poll(60, SECONDS));
    }
}
