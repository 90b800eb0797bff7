package com.lanranex.ecoa10.hostsession;

import com.lanranex.ecoa10.host.Crc16;

import java.io.ByteArrayOutputStream;

/**
 * One file received from the update host. Its checksum is the CRC-16 of the content (as
 * host.Crc16 computes it) in four hexadecimal digits.
 */
public class FileItem {
    private String name = "";
    private int size = 0;
    private String checksum = "";
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }

    public void setChecksum(String checksum) { this.checksum = checksum; }

    public void appendData(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    public byte[] getContent() {
        return data.toByteArray();
    }

    public byte[] getData() {
        return getContent();
    }

    /**
     * @return true if all announced bytes arrived and their CRC-16 matches the checksum
     */
    public boolean isValid() {
        byte[] content = getContent();
        return content.length == size && checksum.equalsIgnoreCase(checksumOf(content));
    }

    private static String checksumOf(byte[] content) {
        return String.format("%04X", Crc16.crc16(content, 0, content.length));
    }
}
