/*
 * Computes a table-driven CRC-16 over a byte range and compares it with a two-byte big-endian
 * checksum. verifyCrc combines crc16, which uses buildTable's 256 entries, with toUnsignedShort.
 */
package com.lanranex.ecoa10.host;

public class Crc16 {

    /**
     * Each entry is its index shifted right eight times, XORing in the key whenever the bit
     * shifted out was 1.
     */
    private static short[] buildTable(int key) {
        short[] table = new short[256];
        for (int i = 0; i < 256; ++i) {
            int value = i;
            for (int j = 0; j < 8; ++j) {
                if ((value & 0x01) != 0) {
                    value = (value >> 1) ^ key;
                } else {
                    value = value >> 1;
                }
            }
            table[i] = (short) value;
        }
        return table;
    }

    // Reflected polynomial 0xA001, initial value 0; end is exclusive
    public static int crc16(byte[] bytes, int start, int end) {
        int key = 0xA001;
        short[] table = buildTable(key);
        int value = 0;
        for (int i = start; i < end; ++i) {
            final int index = ((value & 0xFF) ^ (bytes[i] & 0xFF));
            // Masked table entries keep the running value within 0..0xFFFF; an empty range returns
            // 0.
            value = ((table[index] & 0xFFFF) ^ (value >> 8));
        }
        return value;
    }

    public static byte[] shortToBytes(int value) {
        byte[] array = new byte[2];
        array[0] = (byte) (value >> 8);
        array[1] = (byte) value;
        return array;
    }

    /**
     * {(byte) 0xFF, (byte) 0xFE} reads as short -2 and is returned as 65534.
     */
    public static int toUnsignedShort(byte[] data) {
        return readShort(data) & 0xFFFF;
    }

    private static short readShort(byte[] data) {
        return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
    }

    /**
     * size is passed to crc16 as its exclusive end index.
     */
    public static boolean verifyCrc(byte[] buffer, int start, int size, byte[] expected) {
        long crc = crc16(buffer, start, size);
        return crc == Crc16.toUnsignedShort(expected);
    }
}
