package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.host.Crc16;

import java.util.Arrays;

/**
 * Checksum of a PUP frame: CRC-16 (reflected polynomial 0xA001, initial value 0, as host.Crc16)
 * over every byte after DLE STX up to and including the DLE ETX/ETB trailer, high byte first.
 */
final class Checksum {

    private Checksum() {
    }

    /**
     * Bytes of data from index from (inclusive) to index to (exclusive), the range calculate takes.
     */
    static byte[] calculateRange(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    /**
     * Two checksum bytes of data, high byte first.
     */
    static byte[] calculate(byte[] data) {
        return Crc16.shortToBytes(Crc16.crc16(data, 0, data.length));
    }
}
