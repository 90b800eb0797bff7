package com.dravalor.jpos.request;

import android.util.Log;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.LockSupport;

/**
 * Reads one status reply from the port's input stream on a helper thread, waiting at most timeOut
 * milliseconds.
 */
public class BlockingReadStatus {

	private InputStream inputStream;
	private RequestQueue queue;
	private int timeOut;

	public BlockingReadStatus() {
		this(4000);
	}

	public BlockingReadStatus(int tTimeout) {
		timeOut = tTimeout;
		queue = RequestQueue.getInstance();
		inputStream = PortMediator.getInstance().getIs();
	}

	public int readData(byte[] tBuffer) throws InterruptedException {
		ReadStatusThread thd = new ReadStatusThread();
		byte[] temp;
		Thread rthread = new Thread(thd);
		rthread.start();

		long now = System.currentTimeMillis();
		// This always waits 400 ms first, then polls every 100 ms. With the default 4000, waiting
		// stops after about 4000–4100 ms even if no reply has come.
		Thread.sleep(400);
		while (rthread.isAlive()) {
			if ((System.currentTimeMillis() - now) > timeOut) {
				break;
			}
			Thread.sleep(100);
		}
		// A reader still waiting gives up, so it takes no bytes meant for the next read.
		rthread.interrupt();

		temp = thd.getBuffer();
		if (temp == null) {
			// No reply: queue a DLE EOT 1 status request
			byte[] transmit = { 16, 4, 1 };
			queue.addRequest(transmit);
			Thread.sleep(100);
			return -1;
		} else if (temp.length > tBuffer.length) {
			System.arraycopy(temp, 0, tBuffer, 0, tBuffer.length);
			return tBuffer.length;
		} else {
			System.arraycopy(temp, 0, tBuffer, 0, temp.length);
			return temp.length;
		}
	}

	class ReadStatusThread implements Runnable {
		private static final String TAG = "WiFiPortConnection RThread";
		private byte[] readData;

		public void run() {
			byte[] temp = new byte[259];
			int readcount = 0;
			try {
				Thread.sleep(100);
				// Reads only once bytes are there; readData's interrupt at the timeout ends the wait.
				while (inputStream.available() == 0 && !Thread.currentThread().isInterrupted())
					LockSupport.parkNanos(10000000L);
				if (!Thread.currentThread().isInterrupted())
					readcount = inputStream.read(temp, 0, temp.length);
				// A return of 0 or -1 leaves the buffer null, so readData reports -1.
				if (readcount > 0)
					setBuffer(temp, 0, readcount);
			} catch (IOException e) {
				Log.e(TAG, "run() : " + e.getMessage());
			} catch (InterruptedException e) {
				Log.e(TAG, "run() : " + e.getMessage());
			}
		}

		public synchronized byte[] getBuffer() {
			return readData;
		}

		public synchronized void setBuffer(byte[] tData, int tOffset,
				int tLength) {
			readData = new byte[tLength - tOffset];
			System.arraycopy(tData, tOffset, readData, 0, tLength);
		}
	}
}
