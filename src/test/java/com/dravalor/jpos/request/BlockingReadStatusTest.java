/*
 * Runs BlockingReadStatus against real loopback sockets opened through the PortMediator singleton.
 * In the first test PrinterStandIn answers; in the second, a bare ServerSocket stays silent until
 * the test writes. PortMediator and RequestQueue are shared singletons, so @After closes the port
 * and each test opens a new connection.
 */
package com.dravalor.jpos.request;

import static org.junit.Assert.*;

import com.dravalor.port.PortMediator;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.PrinterStandIn;

/** Robolectric: the reader logs through android.util.Log when its read fails. */
@RunWith(RobolectricTestRunner.class)
public class BlockingReadStatusTest {

	@After
	public void closePort() {
		PortMediator.getInstance().close();
	}

	@Test
	public void readsTheStatusByteThePrinterSends() throws Exception {
		try (PrinterStandIn printer = new PrinterStandIn(0)) {
			PortMediator.getInstance().open("127.0.0.1", printer.getPort());
			RequestQueue.getInstance().addRequest(new byte[] { 16, 4, 1 });
			byte[] buffer = new byte[4];
			assertEquals(1, new BlockingReadStatus(2000).readData(buffer));
			assertEquals(PrinterStandIn.STATUS_ONLINE, buffer[0]);
		}
	}

	@Test
	public void noReplyGivesMinusOneAndQueuesDleEot1() throws Exception {
		// Port 0 picks a free port; the backlog of 1 is enough for the single connection
		// PortMediator makes.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			PortMediator.getInstance().open("127.0.0.1", silent.getLocalPort());
			try (Socket printer = silent.accept()) {
				// With this timeout, readNBytes below fails instead of hanging if the request
				// never arrives.
				printer.setSoTimeout(2000);
				// The 500 ms reader gives up with -1, yet the next assertion shows it still sent
				// the request.
				assertEquals(-1, new BlockingReadStatus(500).readData(new byte[4]));
				InputStream in = printer.getInputStream();
				assertArrayEquals(new byte[] { 16, 4, 1 }, in.readNBytes(3));
				// The late reply goes to the next read, not to the reader that gave up.
				printer.getOutputStream().write(PrinterStandIn.STATUS_ONLINE);
				byte[] buffer = new byte[4];
				// This second reader queues no request of its own and still gets the byte written
				// after the first reader gave up.
				assertEquals(1, new BlockingReadStatus(500).readData(buffer));
				assertEquals(PrinterStandIn.STATUS_ONLINE, buffer[0]);
			}
		}
	}
}
