/*
 * Checks that FileItem.isValid needs both the announced size and the hex checksum to match the
 * appended data.
 */
package com.lanranex.ecoa10.hostsession;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileItemTest {
    private static FileItem file(String content, int size, String checksum) {
        FileItem file = new FileItem();
        file.setSize(size);
        file.setChecksum(checksum);
        file.appendData(content.getBytes());
        return file;
    }

    @Test
    public void checksumDecidesValidity() {
        // Nine bytes with the right checksum, given in lower case, pass.
        assertTrue(file("123456789", 9, "bb3d").isValid());
        // A checksum one hex digit off fails.
        assertFalse(file("123456789", 9, "BB3E").isValid());
        // Content one byte short of the announced 9 fails, even with the checksum in the first
        // case.
        assertFalse(file("12345678", 9, "BB3D").isValid());
    }
}
