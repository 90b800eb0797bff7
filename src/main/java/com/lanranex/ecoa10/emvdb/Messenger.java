package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.core.AbstractDevice;
import com.lanranex.ecoa10.core.Log2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * PUP link to the pinpad. Each frame (either way) is answered with DLE ACK when its checksum holds,
 * else DLE NAK; a NAKed frame is sent again, at most 3 times in all, and a frame without ACK/NAK
 * within 3 s ends the message with a timeout. Multipart frames (DLE ETB) are ACKed block by block.
 * The pinpad's setup data (2010) starts with 4 digits: the largest frame it takes (default 1024).
 */
class Messenger {

    /**
     * Timeouts reported to the listener.
     */
    enum Event {
        /** The last (or only) frame of a message was not acknowledged. */
        DEVICE_MESSAGING,
        /** A frame ending in DLE ETB was not acknowledged. */
        DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION
    }

    private static final int ACK_TIMEOUT = 3000;
    private static final int MAX_SENDS = 3;
    private static final int DEFAULT_FRAME_SIZE = 1024;

    private static final byte DLE = PupFrame.ControlCode.DLE.getValue();
    private static final byte STX = PupFrame.ControlCode.STX.getValue();
    private static final byte ETX = PupFrame.ControlCode.ETX.getValue();
    private static final byte ETB = PupFrame.ControlCode.ETB.getValue();
    private static final byte ACK = PupFrame.ControlCode.ACK.getValue();
    private static final byte NAK = PupFrame.ControlCode.NAK.getValue();

    private enum RxState { IDLE, LINK_DLE, FRAME, FRAME_DLE, CHECKSUM }

    private static final FramedMessage NONE = new NoMessage();

    private final AbstractDevice connection;
    private final PinpadListener listener;
    private final Object writeLock = new Object();

    /**
     * Last message handed to send, or a message that awaits nothing when none was sent or the
     * last one failed on the link.
     */
    volatile FramedMessage message = NONE;

    private int maxFrameSize = DEFAULT_FRAME_SIZE;
    private volatile boolean running = false;
    private Thread reader;

    // Outgoing frames of the current message (guarded by this)
    private List<PupFrame> outgoing;
    private int frameIndex;
    private int sends;
    private long ackDeadline;

    // Incoming bytes (reader thread only)
    private RxState rxState = RxState.IDLE;
    private final ByteArrayOutputStream rxFrame = new ByteArrayOutputStream();
    private int checksumLeft;
    private PupFrame head;
    private ByteArrayOutputStream parts;

    Messenger(AbstractDevice connection, PinpadListener listener) {
        this.connection = connection;
        this.listener = listener;
    }

    /**
     * Opens the connection and starts the reader thread.
     */
    public boolean connect() {
        message = NONE;
        try {
            if (connection == null || !connection.open()) return false;
        } catch (RuntimeException e) {
            Log2.logError("Unable to open the pinpad connection: " + e.getMessage());
            return false;
        }
        rxState = RxState.IDLE;
        head = null;
        running = true;
        reader = new Thread(this::readLoop, "Messenger");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    /**
     * Stops the reader thread and closes the connection.
     */
    public void close() {
        running = false;
        synchronized (this) {
            outgoing = null;
        }
        if (reader != null && reader != Thread.currentThread()) {
            try {
                reader.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        reader = null;
        if (connection != null) connection.close();
    }

    /**
     * Sends the message's frames one by one; the listener hears how it went.
     */
    public void send(FramedMessage message) {
        this.message = message;
        List<PupFrame> frames = message.toFrames(maxFrameSize);
        if (frames.isEmpty()) {
            this.message = NONE;
            listener.onSendError();
            return;
        }
        synchronized (this) {
            outgoing = frames;
            frameIndex = 0;
            sends = 0;
        }
        writeCurrent();
    }

    /**
     * Takes the pinpad's setup data; its leading 4 digits give the largest frame it accepts.
     */
    public void setSetupData(String setupData) {
        if (setupData != null && setupData.length() >= 4 && setupData.substring(0, 4).matches("[0-9]{4}")) {
            int size = Integer.parseInt(setupData.substring(0, 4));
            // A frame must hold its 14 bytes of framing and at least a DLE pair
            if (size >= 16) maxFrameSize = size;
        }
    }

    private void writeCurrent() {
        byte[] bytes;
        synchronized (this) {
            if (outgoing == null) return;
            bytes = outgoing.get(frameIndex).toBytes();
            sends++;
            ackDeadline = System.currentTimeMillis() + ACK_TIMEOUT;
        }
        write(bytes);
    }

    private void write(byte[] bytes) {
        try {
            synchronized (writeLock) {
                if (!connection.write(bytes)) throw new IOException("Write refused");
            }
        } catch (IOException e) {
            Log2.logError("Unable to write to the pinpad: " + e.getMessage());
            synchronized (this) {
                outgoing = null;
            }
            running = false;
            listener.onConnectionException();
        }
    }

    private void readLoop() {
        byte[] buffer = new byte[1024];
        while (running) {
            try {
                int count = connection.read(buffer);
                for (int i = 0; i < count && running; i++) {
                    onByte(buffer[i]);
                }
                checkAckTimeout();
            } catch (IOException e) {
                if (running) {
                    running = false;
                    Log2.logError("Unable to read from the pinpad: " + e.getMessage());
                    listener.onConnectionException();
                }
            }
        }
    }

    private void onByte(byte b) {
        switch (rxState) {
        case IDLE:
            if (b == DLE) rxState = RxState.LINK_DLE;
            break;
        case LINK_DLE:
            if (b == STX) {
                startFrame();
            } else if (b == ACK) {
                rxState = RxState.IDLE;
                onAck();
            } else if (b == NAK) {
                rxState = RxState.IDLE;
                onNak();
            } else if (b != DLE) {
                rxState = RxState.IDLE;
            }
            break;
        case FRAME:
            rxFrame.write(b);
            if (b == DLE) rxState = RxState.FRAME_DLE;
            break;
        case FRAME_DLE:
            if (b == STX) {
                // A new frame starts: the broken one is dropped
                startFrame();
                break;
            }
            rxFrame.write(b);
            if (b == ETX || b == ETB) {
                checksumLeft = 2;
                rxState = RxState.CHECKSUM;
            } else {
                rxState = RxState.FRAME;
            }
            break;
        case CHECKSUM:
            rxFrame.write(b);
            if (--checksumLeft == 0) {
                rxState = RxState.IDLE;
                onFrame(rxFrame.toByteArray());
            }
            break;
        }
    }

    private void startFrame() {
        rxFrame.reset();
        rxFrame.write(DLE);
        rxFrame.write(STX);
        rxState = RxState.FRAME;
    }

    private void onAck() {
        boolean done;
        synchronized (this) {
            if (outgoing == null) return;
            frameIndex++;
            sends = 0;
            done = frameIndex >= outgoing.size();
            if (done) outgoing = null;
        }
        if (done) {
            listener.onOutputSent();
        } else {
            writeCurrent();
        }
    }

    private void onNak() {
        boolean refused;
        synchronized (this) {
            if (outgoing == null) return;
            refused = sends >= MAX_SENDS;
            if (refused) {
                outgoing = null;
                message = NONE;
            }
        }
        if (refused) {
            Log2.log(LogLevel.Warning, "Frame refused by the pinpad");
            listener.onSendError();
        } else {
            writeCurrent();
        }
    }

    private void checkAckTimeout() {
        Event event;
        synchronized (this) {
            if (outgoing == null || System.currentTimeMillis() < ackDeadline) return;
            event = frameIndex < outgoing.size() - 1 ? Event.DEVICE_MESSAGING_PARTIAL_BLOCK_CONFIRMATION : Event.DEVICE_MESSAGING;
            outgoing = null;
            message = NONE;
        }
        Log2.log(LogLevel.Warning, "Pinpad did not acknowledge: " + event.name());
        listener.onMessagingTimeout(event);
    }

    /**
     * Checks and acknowledges a frame, joins multipart payloads and hands the whole frame on.
     */
    private void onFrame(byte[] frame) {
        int length = frame.length;
        byte[] expected = Checksum.calculate(Checksum.calculateRange(frame, 2, length - 2));
        if (!Arrays.equals(expected, Arrays.copyOfRange(frame, length - 2, length))) {
            Log2.log(LogLevel.Warning, "Bad checksum on pinpad frame");
            write(PupFrame.ControlCode.nakBytes);
            return;
        }
        write(PupFrame.ControlCode.ackBytes);

        try {
            PupFrame part = PupFrame.parse(frame, length, head != null);
            if (head == null) {
                head = part;
                parts = new ByteArrayOutputStream();
            }
            parts.write(part.payload);
            if (!part.isLastFrame()) return;

            // LENGTH counts its own 4 digits and the 4-digit type besides the body
            byte[] whole = new PupFrame(head.type, head.bodyLength - 8, PupFrame.FrameKind.SingleFrame, parts.toByteArray()).toBytes();
            head = null;
            ResponseFrame response = create(whole);
            if (response != null) listener.onInputReceived(response);
        } catch (Exception e) {
            head = null;
            Log2.logError("Unable to read pinpad frame: " + e.getMessage());
        }
    }

    /**
     * The response class for the frame's type, or null for a type the POS does not receive.
     */
    private static ResponseFrame create(byte[] frame) {
        PupFrame.FrameType type = PupFrame.FrameType.fromCode(new String(frame, 2, 4, StandardCharsets.US_ASCII));
        switch (type) {
        case InitializePinpadInput: return new PinpadSetup(frame);
        case IdleStatusInput: return new IdleStatusResponse(frame);
        case UpdateParametersInput: return new ParametersResponse(frame);
        case RequestTDESKeysLoadInput: return new KeysResponse(frame);
        case LoadTDESKeysInput: return new LoadKeysResponse(frame);
        case UpdateSoftwareInput: return new SoftwareResponse(frame);
        case UpdateSoftwareDataInput: return new SoftwareDataResponse(frame);
        case UpdateSoftwareFinalizeInput: return new SoftwareFinalizeResponse(frame);
        case UpdateLogoInput: return new AckResponse(frame);
        case RequestCardReadInput: return new CardReadResponse(frame);
        case RequestTrack2ReadInput: return new Track2ReadResponse(frame);
        case CardReadMagstripeInput: return new CardReadMagstripeResponse(frame);
        case CardReadTrack2Input: return new CardReadTrack2Response(frame);
        case CardReadEMVInput: return new CardReadEmvResponse(frame);
        case CardReadEMVOfflineInput: return new CardReadEmvOfflineResponse(frame);
        case CardPositionCommunicationInput: return new CardPositionResponse(frame);
        case RequestPINOnlineInput: return new PinOnlineResponse(frame);
        case EMVTransactionResultInput: return new EmvResultResponse(frame);
        case RequestDCCCurrencySelectionInput: return new DccSelectionResponse(frame);
        case RequestSignatureInput: return new SignatureResponse(frame);
        case CardReadManualInput:
        case ConfirmTransactionResultInput:
            return new ResponseFrame.Generic(frame);
        default:
            Log2.log(LogLevel.Warning, "Unexpected pinpad frame " + type);
            return null;
        }
    }

    /**
     * Stands for "no message": expects no reply and has no payload.
     */
    private static final class NoMessage extends FramedMessage {
        @Override
        protected byte[] payload() {
            return new byte[0];
        }
    }
}
