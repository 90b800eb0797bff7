package delcohost;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the payment (DelCo) host (a server that can't be had): a TCP server on 127.0.0.1
 * speaking host.HostClient's dialogue. Per connection it reads the request frame (STX | int32 n |
 * n bytes zlib container | ETX | CRC16 0xA001 init 0 over STX..ETX, high byte first), NAKs a bad
 * one, ACKs a good one, waits for the client's ACK echo, and answers in one write with
 * TransactionResultRecord (42; ACCEPTED, or DENIED when the sale amount equals the declined amount),
 * ReceiptMessage (74; a running 4-digit reference), AuthorizationRecord (26; a 6-digit code) and,
 * when the request's CardDataBlock carries a track 2, CardInfoRecord (90; its PAN and expiry date).
 */
public class PaymentHostStandIn implements AutoCloseable {
	private static final int STX = 0x02, ETX = 0x03, ACK = 0x06, NAK = 0x15;
	private static final short SALE = 162, REVERSAL = 164, AUTH = 161, CARD = 183;

	/** One request as received: the record tags in order, the sale amount (minor units) and type code. */
	public static class Received {
		public final List<Short> tags = new ArrayList<Short>();
		public String amount = "";
		public int type = 0;
	}

	private final int port;
	private ServerSocket server;
	private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	private volatile String declinedAmount = "";
	private final AtomicInteger sequence = new AtomicInteger();

	/** @param port port to listen on, 0 for any free one */
	public PaymentHostStandIn(int port) {
		this.port = port;
	}

	public PaymentHostStandIn start() throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this::serve, "payment-host-stand-in");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public int getPort() { return server.getLocalPort(); }

	/** Requests whose sale amount (minor units, as sent) equals this one are DENIED. */
	public void setDeclinedAmount(String amount) {
		declinedAmount = amount == null ? "" : amount;
	}

	/** @return the requests received so far, oldest first */
	public List<Received> getReceived() {
		synchronized (received) {
			return new ArrayList<Received>(received);
		}
	}

	@Override
	public void close() throws IOException {
		if (server != null) server.close();
	}

	private void serve() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread worker = new Thread(() -> converse(socket), "payment-host-connection");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException ignored) {
				// closed, or a failed accept: the loop condition decides
			}
		}
	}

	private void converse(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] payload = null;
			for (int tries = 0; payload == null && tries < 4; tries++) {
				byte[] frame = readFrame(in);
				if (frame == null) return;
				payload = unwrap(frame);
				out.write(payload == null ? NAK : ACK);
				out.flush();
			}
			if (payload == null || in.read() != ACK) return;
			byte[] response = wrap(answer(inflate(payload)));
			for (int tries = 0; tries < 4; tries++) {
				out.write(response);
				out.flush();
				if (in.read() != NAK) return;
			}
		} catch (IOException ignored) {
			// the client went away; nothing to answer
		}
	}

	/** Reads one frame, as far as its length says; null at end of stream. A short frame is returned as read. */
	private static byte[] readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		while (!complete(buffer.toByteArray())) {
			int n;
			try {
				n = in.read(chunk);
			} catch (SocketTimeoutException e) {
				if (buffer.size() == 0) {
					throw e;
				}
				break;
			}
			if (n < 0) return null;
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	/** A frame is complete when it holds the length it states, or cannot be one (no STX, a bad length). */
	private static boolean complete(byte[] b) {
		int n = readInt(b, 1);
		return b.length > 0 && (b[0] != STX || (b.length >= 5 && (n < 0 || n > (1 << 20) || b.length >= n + 8)));
	}

	/** @return the n payload bytes of a well-formed frame, or null */
	private static byte[] unwrap(byte[] frame) {
		int end = frame.length;
		boolean valid = end >= 8 && frame[0] == STX && frame[end - 3] == ETX && readInt(frame, 1) == end - 8
				&& crc16(frame, end - 2) == (((frame[end - 2] & 0xFF) << 8) | (frame[end - 1] & 0xFF));
		return valid ? Arrays.copyOfRange(frame, 5, end - 3) : null;
	}

	private static byte[] wrap(byte[] payload) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frame);
		out.writeByte(STX);
		out.writeInt(payload.length);
		out.write(payload);
		out.writeByte(ETX);
		out.writeShort(crc16(frame.toByteArray(), frame.size()));
		return frame.toByteArray();
	}

	private static byte[] inflate(byte[] data) throws IOException {
		try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
			return in.readAllBytes();
		}
	}

	/** Reads the request container and builds the answering one (uncompressed records, then zlib). */
	private byte[] answer(byte[] container) throws IOException {
		Received request = new Received();
		String merchant = "", terminal = "", track2 = "";
		int offset = 8 + 2 * Math.max(0, readInt(container, 4));
		while (offset + 7 <= container.length) {
			short tag = (short) (((container[offset] & 0xFF) << 8) | (container[offset + 1] & 0xFF));
			int length = readInt(container, offset + 3);
			int data = offset + 7;
			if (length < 0 || data + length > container.length) break;
			request.tags.add(tag);
			if (tag == SALE && length >= 19) {
				request.amount = field(container, data + 5, 13);
				request.type = container[data + 18] & 0xFF;
			} else if (tag == AUTH && length >= 56) {
				terminal = field(container, data + 18, 16);
				merchant = field(container, data + 34, 22);
			} else if (tag == CARD && length >= 1288) {
				track2 = field(container, data + 264, 1024);
			}
			offset = data + length;
		}
		received.add(request);

		boolean accepted = !(declinedAmount.length() > 0 && declinedAmount.equals(request.amount));
		int number = sequence.incrementAndGet();
		String reference = String.format("%04d", number % 10000);
		String code = accepted ? String.format("%06d", (number * 7919) % 1000000) : "";
		String text = (request.tags.contains(REVERSAL) ? "ANULACION" : "OPERACION") + " " + reference
				+ " | IMPORTE " + request.amount + " | " + (accepted ? "AUTORIZADA " + code : "DENEGADA");

		byte[] flag = {(byte) (accepted ? 1 : 0)};
		byte[] result = concat(pad("STAND-IN", 14), new byte[] {(byte) request.type}, flag, pad(accepted ? "APROBADA" : "DENEGADA", 33));
		byte[] receipt = concat(pad(merchant, 14), pad(reference, 4), pad(text, 1024));
		byte[] authorization = concat(pad(code, 18), pad(terminal, 16), pad(merchant, 22), pad(String.format("%015d", number), 15),
				pad(reference, 15), pad(accepted ? "00" : "05", 6), flag, pad(accepted ? "OK" : "KO", 5));

		// CardInfoRecord: entry mode 1, cardholder 46, PAN 16, expiry 20, issuer 27, then 354 bytes left empty (CVV .. verified)
		int separator = track2.indexOf('=');
		byte[] cardInfo = concat(new byte[47], pad(track2.substring(0, Math.max(0, separator)), 16),
				pad(track2.substring(separator + 1, Math.min(track2.length(), separator + 5)), 20), pad("BANCO DE PRUEBA", 27), new byte[354]);

		short[] tags = separator > 0 ? new short[] {42, 74, 26, 90} : new short[] {42, 74, 26};
		byte[][] records = {result, receipt, authorization, cardInfo};
		byte[] revisions = {3, 1, 3, 16};
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(packed))) {
			out.writeInt(0);
			out.writeInt(tags.length);
			for (short tag : tags) out.writeShort(tag);
			for (int i = 0; i < tags.length; i++) {
				out.writeShort(tags[i]);
				out.writeByte(revisions[i]);
				out.writeInt(records[i].length);
				out.write(records[i]);
			}
		}
		return packed.toByteArray();
	}

	/** ASCII value in a field of width bytes, NUL-padded on the right. */
	private static byte[] pad(String value, int width) {
		byte[] field = new byte[width];
		byte[] data = value.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(data, 0, field, 0, Math.min(width, data.length));
		return field;
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) out.write(part, 0, part.length);
		return out.toByteArray();
	}

	private static String field(byte[] buffer, int offset, int width) {
		int end = offset;
		while (end < offset + width && buffer[end] != 0) end++;
		return new String(buffer, offset, end - offset, StandardCharsets.US_ASCII);
	}

	/** Big-endian int32 at offset, -1 past the end. */
	private static int readInt(byte[] b, int offset) {
		return b.length < offset + 4 ? -1 : ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF);
	}

	/** CRC-16, reflected polynomial 0xA001, initial value 0, over b[0..end). */
	private static int crc16(byte[] b, int end) {
		int crc = 0;
		for (int i = 0; i < end; i++) {
			crc ^= b[i] & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
		}
		return crc;
	}
}
