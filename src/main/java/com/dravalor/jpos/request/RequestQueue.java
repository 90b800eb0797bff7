package com.dravalor.jpos.request;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Bytes for the printer, sent in order by one writer thread on PortMediator's connection.
 */
public class RequestQueue {

	private static RequestQueue instance;
	private final BlockingQueue<byte[]> requests = new LinkedBlockingQueue<byte[]>();

	public static synchronized RequestQueue getInstance() {
		if (instance == null) {
			instance = new RequestQueue();
			Thread writer = new Thread(instance::write, "RequestQueue writer");
			writer.setDaemon(true);
			writer.start();
		}
		return instance;
	}

	/** Queues the bytes and returns at once. */
	public void addRequest(byte[] tData) {
		requests.add(tData);
	}

	private void write() {
		while (true) {
			try {
				byte[] data = requests.take();
				OutputStream os = PortMediator.getInstance().getOs();
				os.write(data);
				os.flush();
			} catch (IOException e) {
				// no open port or a broken one: the request is dropped
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
