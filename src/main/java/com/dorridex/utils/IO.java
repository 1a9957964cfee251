/*
 * Holds static helpers for reading numbers out of byte arrays; the private constructor stops
 * instances.
 */
package com.dorridex.utils;

public class IO {

	private IO() {
	}

	/**
	 * Reads an unsigned 16-bit value stored high byte first.
	 */
	public static int readUShort(byte[] buff, int pos) {
		// Masking each byte with 0xFF stops sign extension: bytes 0x01 and 0xFF give 256 + 255 =
		// 511, never a negative value; pos + 1 must lie inside buff.
		return ((buff[pos] & 0xFF) << 8) | (buff[pos + 1] & 0xFF);
	}
}
