/*
 * Static helpers for byte arrays, hex text, big-endian integers and the current time, with no
 * shared state. toHexString and fromHexString convert in opposite directions. intToBytes and
 * readInt both use big-endian order, so bytes written by one read back with the other, and
 * shortToBytes and readShort pair up the same way.
 */
package com.lanranex.ecoa10.core;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ByteUtils {

    /**
     * Stops early at the end of data, so the result can be shorter than length: with 5 bytes of
     * data, start 3 and length 4, it returns 2 bytes.
     */
    public static byte[] copyRange(byte[] data, int start, int length) {
        var out = new ByteArrayOutputStream();
        for (int i = start; i < start + length && i < data.length; i++) {
            out.write(data[i]);
        }
        return out.toByteArray();
    }

    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, bytes.length);
    }

    /**
     * Emits two uppercase digits per byte, high nibble first, for the first length bytes only;
     * {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String toHexString(byte[] bytes, int length) {
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[length * 2];
        for ( int j = 0; j < length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Takes two characters per output byte; Integer.parseInt accepts either letter case, and the
     * byte cast turns "FF" into -1.
     */
    public static byte[] fromHexString(String hex) {
        byte[] res = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2) {
            res[i / 2] += (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return res;
    }

    /**
     * Big-endian, so 0x01020304 becomes {1, 2, 3, 4}.
     */
    public static final byte[] intToBytes(int val) {
        byte[] array = new byte[4];
        array[0] = (byte) (val >>> 24);
        array[1] = (byte) (val >>> 16);
        array[2] = (byte) (val >>> 8);
        array[3] = (byte) val;
        return array;
    }

    /**
     * ByteBuffer reads big-endian by default, so this reverses intToBytes; data needs four bytes
     * starting at offset.
     */
    public static final int readInt(byte[] data, int offset) {
        byte[] buffer = new byte[4];
        buffer[0] = data[offset];
        buffer[1] = data[offset + 1];
        buffer[2] = data[offset + 2];
        buffer[3] = data[offset + 3];

        return ByteBuffer.wrap(buffer).getInt();
    }

    public static final byte[] shortToBytes(short val) {
        byte[] array = new byte[2];
        array[0] = (byte) (val >>> 8);
        array[1] = (byte) val;
        return array;
    }

    public static final short readShort(byte[] data, int offset) {
        byte[] buffer = new byte[2];
        buffer[0] = data[offset];
        buffer[1] = data[offset + 1];

        return ByteBuffer.wrap(buffer).getShort();
    }

    /**
     * Uses the JVM default time zone; a new SimpleDateFormat per call means no formatter instance
     * is shared between threads.
     */
    public static final String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static final String formatUtc(String pattern) {
        var sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * The "Z" pattern gives the default zone's offset as a sign and four digits, such as "-0300".
     */
    public static final String currentTimeZoneOffset() {
        SimpleDateFormat sdf = new SimpleDateFormat("Z");
        return sdf.format(new Date());
    }

    /**
     * Decodes with the platform default charset.
     */
    public static final String hexToString(String hex) {
        final byte[] bytes = fromHexString(hex);
        return new String(bytes);
    }

    /**
     * Always eight hex digits: 255 gives "000000FF".
     */
    public static final String intToHexString(int value) {
        return toHexString(intToBytes(value));
    }

    public static int indexOfByte(byte[] data, int size, byte pattern) {
        return indexOfBytes(data, size, new byte[] {pattern });
    }

    /**
     * Finds the index of the first occurrence of `pattern` within the first `size` bytes of `data`, or -1.
     */
    public static int indexOfBytes(byte[] data, int size, byte[] pattern) {
        // An empty pattern yields -1, not 0.
        if (pattern.length == 0) {
            return -1;
        }

        // If pattern is longer than size, the loop never runs and -1 is returned; size must not
        // exceed data.length. With data {1,2,3}, size 3 and pattern {2,3}, i runs over 0 and 1,
        // and 1 is returned.
        for (int i = 0; i < size - pattern.length + 1; i++) {
            boolean found = true;
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Sums the lengths first so the result is allocated once, then copies the arrays in argument
     * order; no arguments gives an empty array.
     */
    public static byte[] concat(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Bit 1 is the least significant: for value 5 (binary 101), bit 3 gives (5 >> 2) & 1 = 1, so
     * the result is true.
     */
    public static boolean isBitSet(int value, int bit) {
        // bit is 1-based
        return ((value >> (bit - 1)) & 1) >= 1;
    }

}
