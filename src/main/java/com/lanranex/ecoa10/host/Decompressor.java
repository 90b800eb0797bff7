/*
 * Inflates a zlib-wrapped byte array entirely into memory. The try-with-resources block closes the
 * inflater stream, and malformed input surfaces as an IOException from the read.
 */
package com.lanranex.ecoa10.host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

/**
 * Unpacks a DelCo payload: zlib (RFC 1950, java.util.zip), as HostRequest packs its own.
 */
public class Decompressor {

	public static byte[] decompress(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;

		try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
			// Reads in 4096-byte chunks until read reports no more data, then returns the whole
			// output at once.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}
}
