package com.dravalor.jpos.request;

import com.dravalor.port.PortMediator;

import standin.PrinterStandIn;

/** The library's example: reads the printer status from the stand-in printer, then with no printer. */
public class ExampleReadStatus {
	public static void main(String[] args) throws Exception {
		byte[] status = new byte[1];
		try (PrinterStandIn printer = new PrinterStandIn(0)) {
			PortMediator.getInstance().open("127.0.0.1", printer.getPort());
			RequestQueue.getInstance().addRequest(new byte[] { 16, 4, 1 });
			int n = new BlockingReadStatus().readData(status);
			System.out.printf("read %d byte, status 0x%02X%n", n, status[0]);
			PortMediator.getInstance().close();
		}
		System.out.println("no printer: readData() = " + new BlockingReadStatus(1000).readData(status));
	}
}
