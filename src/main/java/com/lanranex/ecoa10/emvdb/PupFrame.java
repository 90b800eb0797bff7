package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.core.ByteUtils;
import com.lanranex.ecoa10.core.Log2;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Frame of the PUP protocol
 */
class PupFrame {
    //Type of frame
    protected PupFrame.FrameType type = PupFrame.FrameType.Unknown;
    //Width of the length field, in digits
    protected int lengthWidth = 4;
    //Body Length
    protected int bodyLength = 0;
    //Communication flow type
    protected PupFrame.FrameKind frameKind = PupFrame.FrameKind.SingleFrame;


    //FrameFlag
    protected boolean flag = false;
    //Framedata
    protected byte[] payload;
    //Length of framedata
    protected int payloadLength;

    /**
     * Initializes a new instance of the {@link PupFrame} class
     * @param type Frame Type
     * @param length Frame body length
     * @param frameKind Communication flow type
     * @param payload Data Body
     * @param payloadLength Length of body
     */
    public PupFrame(FrameType type, int length, FrameKind frameKind, byte[] payload, int payloadLength) {
        // Both public constructors end up here, so a frame's length-field width is always chosen
        // from its type and never from the caller.
        this.type = type;
        this.bodyLength = length;
        this.frameKind = frameKind;
        this.payload = payload;
        this.payloadLength = payloadLength;

        //Logo update frames use an 8-digit length field
        if (type.equals(FrameType.UpdateLogoOutput))
            lengthWidth = 8;
        else
            lengthWidth = 4;
    }

    /**
     * Intializes a new instance of the {@link PupFrame} class
     * @param type Frame Type
     * @param length Frame body length
     * @param frameKind Communication flow type
     * @param payload Data Body
     */
    public PupFrame(FrameType type, int length, FrameKind frameKind, byte[] payload){
        // The payload length is taken from the array itself, so a null payload fails here with a
        // NullPointerException.
        this(type, length, frameKind, payload, payload.length);
    }

    /**
     * Determines if the frame is a single frame or the last part of a multipart frame
     * @return true if no more parts follow this frame
     */
    public boolean isLastFrame(){
        // A head or middle part returns false, so callers keep reading until a SingleFrame or
        // MultipartEnd arrives.
        return frameKind == FrameKind.SingleFrame ||  frameKind == FrameKind.MultipartEnd;
    }

    /**
     * Converts the frame to a byte array
     * @return Array of bytes
     */
    public byte[] toBytes(){
        return encode();
    }

    private byte[] encode() {
        //It contains the ending frame
        ByteArrayOutputStream frameStream = new ByteArrayOutputStream();

        try {
            //Add prefix <DLE><STX>
            frameStream.write(ControlCode.stxBytes);

            //A single frame or the head of a multipart frame carries the header: Type and LENGTH
            if (frameKind == FrameKind.SingleFrame || frameKind == FrameKind.MultipartHead){
                // Type codes are 4 ASCII digits, so the header is always 4 bytes followed by
                // lengthWidth digits.
                frameStream.write(type.getBytes());

                // The declared length counts the length field, the 4-byte type and the body. For
                // example, a 20-byte body gives 4+4+20 = 28, written "0028", and a logo frame
                // gives 8+4+20 = 32, written "00000032".
                int frameLength = lengthWidth + 4 + bodyLength;
                // The inner format builds "%04d" or "%08d". A value with more digits than the
                // width is written longer, not truncated.
                String lengthStr = String.format(String.format("%%0%dd", lengthWidth), frameLength);
                frameStream.write(lengthStr.getBytes());
            }

            //Add the Body
            frameStream.write(payload);

            //A single frame or the last part of a multipart frame ends in <DLE><ETX>, any other part in <DLE><ETB>
            frameStream.write((frameKind == FrameKind.SingleFrame || frameKind == FrameKind.MultipartEnd) ? ControlCode.etxBytes : ControlCode.etbBytes);

            //Calculate and add the Checksum
            byte[] rangeBytes = Checksum.calculateRange(frameStream.toByteArray(), ControlCode.stxBytes.length, frameStream.size());
            // The range handed over starts after <DLE><STX> and ends at the current size, so the
            // trailer is included but the prefix is not.
            byte[] checksumBytes = Checksum.calculate(rangeBytes);
            frameStream.write(checksumBytes);
        }catch (IOException e){
            // The bytes written so far are still returned after the error is logged, so the caller
            // may get a frame without a trailer or checksum.
            Log2.log("Unable to generate PUP frame "+ e.getMessage());
        }

        return frameStream.toByteArray();
    }

    /**
     * It translates bytes into a PUP frame
     * @param stream Array of bytes received
     * @param dataLength Data length received
     * @param finalTrama Whether the frame is the last part of a multipart frame
     * @return Trama (frame)
     */
    public static PupFrame parse(byte[] stream, int dataLength, boolean finalTrama){

        // Below 7 bytes there is no room for the 2-byte prefix, the 2-byte trailer, the 2-byte
        // checksum and at least one body byte.
        if (dataLength < 7)
            throw new IllegalArgumentException("The frame read was too small");

        //Position of the closing control characters, ahead of the 2 checksum bytes
        int trailerPosition = dataLength - 2 - 2;
        //Skips the leading <DLE><STX>
        byte[] bodyBytes = ByteUtils.copyRange(stream, 2, trailerPosition - 2);

        byte[] typeBytes = new byte[4];
        byte[] lengthBytes = new byte[4];
        byte[] trailerBytes = new byte[2];

        int length = 0;
        int bodyStartPosition = 0;
        // Only a frame that is not a final part carries the TYPE and LENGTH header. For a final
        // part, length stays 0 and the data starts at offset 0.
        if (!finalTrama){
            if (!(bodyBytes.length >= 4))
                throw new IllegalArgumentException("Frame read was too small. Unable to read Type.");

            System.arraycopy(bodyBytes, 0, typeBytes, 0, 4);

            FrameType frameType = FrameType.fromCode(new String(typeBytes));
            if (frameType == FrameType.Unknown)
                throw new IllegalArgumentException("Illegal Type. Code was Unknown");

            bodyStartPosition = 8;

            if (!(bodyBytes.length >= bodyStartPosition))
                throw new IllegalArgumentException("Frame read was too small. Unable to read LENGTH.");

            System.arraycopy(bodyBytes, 4, lengthBytes, 0, 4);
            // The length field is always read as 4 digits here. Non-digit characters throw a
            // NumberFormatException.
            length = Integer.parseInt(new String(lengthBytes));
        }

        // Rest the header sizes
        byte[] data = new byte[bodyBytes.length - bodyStartPosition];
        System.arraycopy(bodyBytes, bodyStartPosition, data, 0, data.length);

        // The trailer is <DLE> followed by ETX or ETB, and only its second byte decides the kind.
        System.arraycopy(stream, trailerPosition, trailerBytes, 0, 2);

        FrameKind kind;

        // An ETB trailer always means MultipartBody, even for the first part, so a parsed frame is
        // never MultipartHead.
        if(trailerBytes[1] == ControlCode.ETB.getValue())
            kind = FrameKind.MultipartBody;
        else if (finalTrama)
            kind = FrameKind.MultipartEnd;
        else
            kind = FrameKind.SingleFrame;

        // The payload length is taken from the stripped data, so it excludes the header and the
        // trailer.
        return new PupFrame(FrameType.fromCode(new String(typeBytes)), length, kind, data);

    }

    /**
     * It represents the type of flows between the POS and the PinPad
     */
    enum FrameKind{

        /**
         * Single Frame
         */
        SingleFrame,
        /**
         * Head Frame Multitrama
         */
        MultipartHead,
        /**
         * Body Frame Multitrama
         */
        MultipartBody,
        /**
         * End Frame Multitrama
         */
        MultipartEnd
    }

    /**
     * PUP control characters
     */
    enum ControlCode{
        STX(0x02),
        ETX(0x03),
        EOT(0x04),
        ENQ(0x05),
        ACK(0x06),
        DLE(0x10),
        NAK(0x15),
        ETB(0x17),
        REQ(0x30),
        RES(0x31);

        /**
         * The bytes are fixed when the class loads. Every value is below 0x80, so the byte cast in
         * getValue keeps it unchanged.
         */
        public static final byte[] ackBytes = new byte[] { DLE.getValue(), ACK.getValue() };
        public static final byte[] nakBytes = new byte[] { DLE.getValue(), NAK.getValue() };
        public static final byte[] eotBytes = new byte[] { DLE.getValue(), EOT.getValue() };

        public static final byte[] stxBytes = new byte[] { DLE.getValue(), STX.getValue() };
        public static final byte[] etxBytes = new byte[] { DLE.getValue(), ETX.getValue() };
        public static final byte[] etbBytes = new byte[] { DLE.getValue(), ETB.getValue() };

        private final int value;

        ControlCode(int value){
            this.value = value;
        }

        public byte getValue(){
            return (byte)this.value;
        }
    }

    /**
     * Type of frames
     */
    enum FrameType {

        InitializePinpadOutput("2000"),
        InitializePinpadInput("2010"),

        IdleStatusOutput("2001"),
        IdleStatusInput("2011"),

        RequestCardReadOutput("1000"),
        RequestCardReadInput("1010"),

        CardReadMagstripeInput("0010"),
        CardReadMagstripeOutput("0020"),

        CardReadEMVInput("0100"),
        CardReadEMVOutput("0110"),
        EMVTransactionResultInput("0101"),
        EMVTransactionResultOutput("0111"),
        CardReadEMVOfflineInput("0102"),
        CardReadEMVOfflineOutput("0112"),

        CardReadManualInput("0200"),
        CardReadManualOutput("0210"),

        RequestPINOnlineOutput("0050"),
        RequestPINOnlineInput("0060"),

        ConfirmTransactionResultOutput("0070"),
        ConfirmTransactionResultInput("0080"),

        RequestSignatureOutput("0030"),
        RequestSignatureInput("0040"),

        RequestTrack2ReadOutput("1001"),
        RequestTrack2ReadInput("1011"),

        CardReadTrack2Input("0300"),
        CardReadTrack2Output("0310"),

        RequestDCCCurrencySelectionOutput("1002"),
        RequestDCCCurrencySelectionInput("1012"),

        UpdateParametersOutput("3000"),
        UpdateParametersInput("3010"),

        RequestTDESKeysLoadOutput("2002"),
        RequestTDESKeysLoadInput("2012"),

        LoadTDESKeysOutput("2003"),
        LoadTDESKeysInput("2013"),

        UpdateLogoOutput("4900"),
        UpdateLogoInput("4910"),

        UpdateSoftwareOutput("4001"),
        UpdateSoftwareInput("4011"),

        UpdateSoftwareDataOutput("4002"),
        UpdateSoftwareDataInput("4012"),

        UpdateSoftwareFinalizeOutput("4003"),
        UpdateSoftwareFinalizeInput("4013"),

        CardPositionCommunicationInput("6002"),
        CardPositionCommunicationOutput("6012"),

        Unknown("");


        /**
         * Codes must stay unique, because a duplicate would overwrite the earlier constant in this
         * map.
         */
        private static final Map<String, PupFrame.FrameType> CODE_MAP;
        private final String code;

        static {
            // This block runs after all constants exist, so values() is complete here.
            CODE_MAP = new HashMap<>();
            for (FrameType type : values()){
                CODE_MAP.put(type.code, type);
            }
        }

        public static FrameType fromCode(String code){
            // Unmatched codes return Unknown, as does a null code, since HashMap accepts a null
            // key. The empty code maps to Unknown too.
            FrameType frameType = CODE_MAP.get(code);
            return frameType == null ? Unknown : frameType;
        }

        FrameType(String code){
            this.code = code;
        }

        @Override
        public String toString() {
            // Returns the wire code, so Unknown prints as an empty string.
            return this.code;
        }

        public byte[] getBytes() {
            return this.code.getBytes();
        }

    }

}
