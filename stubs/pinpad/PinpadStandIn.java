// Stand-in for a card pinpad (a device, not rebuilt): speaks the PUP link of the SDK's Messenger over a stream pair,
// written from the documented formats (not from the SDK's classes). Frame: DLE STX, TYPE(4) LENGTH(4, 8 for 4900) on
// the first frame only, payload with DLE doubled, DLE ETX (last) or DLE ETB (more), CRC-16 (reflected 0xA001, init 0)
// over every byte after DLE STX up to the trailer, high byte first. Each good frame gets DLE ACK (bad CRC: DLE NAK)
// before any reply. Answers: 2001 -> 2011 operative; 2000 -> 2010 setup (no keys); 1001/1000 -> 1011/1010 waiting
// read, then, once that reply is ACKed and a moment later (the card being swiped), pushes 0300 magstripe track 2;
// 0070 -> 0080; 3000 -> 3010; 4900 -> 4910 (all "00"); anything else is only ACKed.
package pinpad;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Card pinpad on the other end of an InputStream (what the POS writes) and an OutputStream (what it reads). */
public class PinpadStandIn {
    private static final byte DLE = 0x10, STX = 0x02, ETX = 0x03, ETB = 0x17, ACK = 0x06, NAK = 0x15;
    private static final long ACK_TIMEOUT_MS = 3000;
    private static final int MAX_SENDS = 3;
    /** Time between the read request being answered and the card frame, as a cardholder swiping */
    private static final long CARD_DELAY_MS = 500;

    private final InputStream in;
    private final OutputStream out;
    private final String serial, manufacturer, model, softwareName, softwareVersion;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private volatile String track2 = "4000000000000002=29121010000000000000";
    private volatile boolean running, corruptNext;
    private Thread thread;

    // Receiving (stand-in thread only)
    private int rxState; // 0 idle, 1 DLE seen outside a frame, 2 in frame, 3 DLE seen in frame, 4 checksum
    private int checksumLeft;
    private final ByteArrayOutputStream rxFrame = new ByteArrayOutputStream();
    private String multipartType;
    private final ByteArrayOutputStream multipartBody = new ByteArrayOutputStream();

    // Sending (stand-in thread only): the frame awaiting the POS's ACK, and the card frame to push
    private byte[] unacked;
    private int sends;
    private long ackDeadline;
    private long pushAt;

    public PinpadStandIn(InputStream in, OutputStream out, String serial, String manufacturer, String model,
                         String softwareName, String softwareVersion) {
        this.in = in;
        this.out = out;
        this.serial = serial;
        this.manufacturer = manufacturer;
        this.model = model;
        this.softwareName = softwareName;
        this.softwareVersion = softwareVersion;
    }

    /** Track 2 data of the card the next read pushes */
    public void setTrack2(String track2) { this.track2 = track2; }

    /** The first send of the next frame goes out with a wrong CRC; a NAK brings the good one */
    public void corruptNextFrame() { corruptNext = true; }

    /** TYPE codes of the messages received so far, in order */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public synchronized void start() {
        running = true;
        thread = new Thread(this::run, "pinpad-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the thread and closes both streams */
    public synchronized void close() {
        running = false;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        try { in.close(); } catch (IOException ignored) { }
        try { out.close(); } catch (IOException ignored) { }
    }

    private void run() {
        byte[] buffer = new byte[1024];
        while (running) {
            try {
                // Polling available() keeps a piped stream from blocking past close()
                int available = in.available();
                if (available > 0) {
                    int count = in.read(buffer, 0, Math.min(available, buffer.length));
                    for (int i = 0; i < count; i++) onByte(buffer[i]);
                } else if (unacked != null && System.currentTimeMillis() > ackDeadline) {
                    unacked = null; // the POS gave no ACK: the frame is dropped
                } else if (unacked == null && pushAt != 0 && System.currentTimeMillis() >= pushAt) {
                    pushAt = 0;
                    String track = track2;
                    send("0300", "00" + String.format("%02d", track.length()) + track);
                } else {
                    Thread.sleep(10);
                }
            } catch (IOException | InterruptedException e) {
                running = false;
            }
        }
    }

    private void onByte(byte b) throws IOException {
        switch (rxState) {
        case 0:
            if (b == DLE) rxState = 1;
            break;
        case 1:
            if (b == STX) {
                rxFrame.reset();
                rxState = 2;
            } else if (b == ACK) {
                unacked = null;
                rxState = 0;
            } else if (b == NAK) {
                if (unacked != null && sends < MAX_SENDS) write(unacked); else unacked = null;
                rxState = 0;
            } else if (b != DLE) {
                rxState = 0;
            }
            break;
        case 2:
            rxFrame.write(b);
            if (b == DLE) rxState = 3;
            break;
        case 3:
            if (b == STX) { // a new frame starts: the broken one is dropped
                rxFrame.reset();
                rxState = 2;
                break;
            }
            rxFrame.write(b);
            if (b == ETX || b == ETB) {
                checksumLeft = 2;
                rxState = 4;
            } else {
                rxState = 2;
            }
            break;
        default:
            rxFrame.write(b);
            if (--checksumLeft == 0) {
                rxState = 0;
                onFrame(rxFrame.toByteArray());
            }
        }
    }

    /** frame: the bytes after DLE STX, trailer and checksum included */
    private void onFrame(byte[] frame) throws IOException {
        int end = frame.length - 2;
        int crc = crc16(frame, 0, end);
        if ((frame[end] & 0xFF) != (crc >> 8) || (frame[end + 1] & 0xFF) != (crc & 0xFF)) {
            write(new byte[] {DLE, NAK});
            return;
        }
        write(new byte[] {DLE, ACK});

        int start = 0;
        if (multipartType == null) {
            multipartType = new String(frame, 0, 4, StandardCharsets.US_ASCII);
            multipartBody.reset();
            start = "4900".equals(multipartType) ? 12 : 8;
        }
        // Payload without the trailer, DLE pairs undone
        for (int i = start; i < end - 2; i++) {
            multipartBody.write(frame[i]);
            if (frame[i] == DLE && frame[i + 1] == DLE) i++;
        }
        if (frame[end - 1] == ETB) return;

        String type = multipartType;
        multipartType = null;
        received.add(type);
        answer(type);
    }

    private void answer(String type) throws IOException {
        switch (type) {
        case "2001": send("2011", "00"); break;
        case "2000": send("2010", setupBody()); break;
        case "1001": send("1011", "00"); pushAt = System.currentTimeMillis() + CARD_DELAY_MS; break;
        case "1000": send("1010", "00"); pushAt = System.currentTimeMillis() + CARD_DELAY_MS; break;
        case "0070": send("0080", "00"); break;
        case "3000": send("3010", "00"); break;
        case "4900": send("4910", "00"); break;
        default: break; // 0310, 0020, 0210 and the rest await no reply
        }
    }

    /** serial(16) manufacturer(2) model(16) softwareName(16) softwareVersion(8) signature(1) keyCount(2) entries(2)
     * setupLength(4) setupData: no signature capture, no keys, frames of up to 256 bytes */
    private String setupBody() {
        return pad(serial, 16) + pad(manufacturer, 2) + pad(model, 16) + pad(softwareName, 16)
                + pad(softwareVersion, 8) + "0" + "00" + "00" + "0004" + "0256";
    }

    private static String pad(String text, int width) {
        return String.format("%-" + width + "." + width + "s", text == null ? "" : text);
    }

    /** Sends a single frame and keeps it until the POS ACKs it */
    private void send(String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(DLE);
        frame.write(STX);
        frame.write((type + String.format("%04d", 8 + data.length)).getBytes(StandardCharsets.US_ASCII));
        for (byte b : data) {
            if (b == DLE) frame.write(DLE);
            frame.write(b);
        }
        frame.write(DLE);
        frame.write(ETX);
        byte[] bytes = frame.toByteArray();
        int crc = crc16(bytes, 2, bytes.length);
        frame.write(crc >> 8);
        frame.write(crc);
        unacked = frame.toByteArray();
        sends = 0;
        write(unacked);
    }

    private void write(byte[] bytes) throws IOException {
        if (bytes == unacked) {
            sends++;
            ackDeadline = System.currentTimeMillis() + ACK_TIMEOUT_MS;
            if (corruptNext) {
                corruptNext = false;
                bytes = bytes.clone();
                bytes[bytes.length - 1] ^= 1;
            }
        }
        out.write(bytes);
        out.flush();
    }

    /** CRC-16, reflected polynomial 0xA001, initial value 0, over data[from..to) */
    private static int crc16(byte[] data, int from, int to) {
        int crc = 0;
        for (int i = from; i < to; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}
