package com.lanranex.ecoa10.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Card data block message.
 */
public class CardDataBlock extends BaseMessage {
    private final int statusLength = 1;
    private String status = "";

    private final int terminalIdLength = 7;
    private String terminalId = "";

    private final int track1Length = 256;
    private String track1Data = "";

    private final int track2Length = 1024;
    private String track2Data = "";

    private final int track3Length = 1024;
    private String track3Data = "";

    public CardDataBlock() {
        super((short) 0xB7, (byte) 2);
    }

    /**
     * Get the status.
     *
     * @return Status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Set the status.
     *
     * @param status Value to set.
     */
    public void setStatus(String status) {
        this.status = (!fitsLength(status, statusLength) ? "" : status);
    }

    /**
     * Get the terminal identifier.
     *
     * @return Terminal identifier.
     */
    public String getTerminalId() {
        return terminalId;
    }

    /**
     * Set the terminal identifier.
     *
     * @param terminalId Value to set.
     */
    public void setTerminalId(String terminalId) {
        this.terminalId = (!fitsLength(terminalId, terminalIdLength) ? "" : terminalId);
    }

    /**
     * Get the track 1 data.
     *
     * @return Track data.
     */
    public String getTrack1Data() {
        return track1Data;
    }

    /**
     * Set the track 1 data.
     *
     * @param track1Data Value to set.
     */
    public void setTrack1Data(String track1Data) {
        this.track1Data = (!fitsLength(track1Data, track1Length) ? "" : track1Data);
    }

    /**
     * Get the track 2 data.
     *
     * @return Track data.
     */
    public String getTrack2Data() {
        return track2Data;
    }

    /**
     * Set the track 2 data.
     *
     * @param track2Data Value to set.
     */
    public void setTrack2Data(String track2Data) {
        this.track2Data = (!fitsLength(track2Data, track2Length) ? "" : track2Data);
    }

    /**
     * Get the track 3 data.
     *
     * @return Track data.
     */
    public String getTrack3Data() {
        return track3Data;
    }

    /**
     * Set the track 3 data.
     *
     * @param track3Data Value to set.
     */
    public void setTrack3Data(String track3Data) {
        this.track3Data = (!fitsLength(track3Data, track3Length) ? "" : track3Data);
    }

    /**
     * Encode the value of the message.
     *
     * @return Value encoded.
     */
    @Override
    protected byte[] encode() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        output.write(encodeField(getStatus(), statusLength));
        output.write(encodeField(getTerminalId(), terminalIdLength));
        output.write(encodeField(getTrack1Data(), track1Length));
        output.write(encodeField(getTrack2Data(), track2Length));
        output.write(encodeField(getTrack3Data(), track3Length));

        return output.toByteArray();
    }
}
