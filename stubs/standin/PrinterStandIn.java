package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for an ESC/POS receipt printer on the network (not a real device): a TCP server on
 * 127.0.0.1 that answers each DLE EOT 1 (0x10 0x04 0x01) it receives with one status byte.
 */
public class PrinterStandIn implements AutoCloseable {

	/** DLE EOT 1 reply: fixed bits 1 and 4 set, online, drawer pin low. */
	public static final int STATUS_ONLINE = 0x12;
	private static final byte[] DLE_EOT_1 = { 0x10, 0x04, 0x01 };
	private final ServerSocket server;

	/** Listens on 127.0.0.1:port (0 = any free port) and serves each connection on its own thread. */
	public PrinterStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		start(() -> {
			while (true)
				try {
					Socket client = server.accept();
					start(() -> serve(client));
				} catch (IOException e) {
					return;
				}
		});
	}

	public int getPort() {
		return server.getLocalPort();
	}

	@Override
	public void close() throws IOException {
		server.close();
	}

	private static void start(Runnable r) {
		Thread t = new Thread(r, "PrinterStandIn");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			int matched = 0;
			for (int b = in.read(); b >= 0; b = in.read()) {
				matched = b == DLE_EOT_1[matched] ? matched + 1 : (b == DLE_EOT_1[0] ? 1 : 0);
				if (matched == DLE_EOT_1.length) {
					out.write(STATUS_ONLINE);
					out.flush();
					matched = 0;
				}
			}
		} catch (IOException e) {
			// client gone
		}
	}
}
