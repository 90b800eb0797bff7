package com.dravalor.port;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Holds the process-wide connection to the printer: a TCP socket to its host and port (WiFi).
 */
public class PortMediator {

	private static final int CONNECT_TIMEOUT = 4000;
	private static PortMediator instance;
	private Socket socket;

	public static synchronized PortMediator getInstance() {
		if (instance == null)
			instance = new PortMediator();
		return instance;
	}

	/** Connects to the printer, closing the previous connection. */
	public synchronized void open(String host, int port) throws IOException {
		close();
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
		socket = s;
	}

	public synchronized void close() {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		socket = null;
	}

	/** The bytes the printer sends back; with no open connection, a stream that has none. */
	public synchronized InputStream getIs() {
		try {
			return socket != null ? socket.getInputStream() : InputStream.nullInputStream();
		} catch (IOException e) {
			return InputStream.nullInputStream();
		}
	}

	/** Where the bytes for the printer go; IOException with no open connection. */
	public synchronized OutputStream getOs() throws IOException {
		if (socket == null)
			throw new IOException("port not open");
		return socket.getOutputStream();
	}
}
