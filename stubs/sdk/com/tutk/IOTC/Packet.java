package com.tutk.IOTC;

/**
 * Stand-in for the camera SDK's (TUTK IOTC) byte helper: reads the little-endian ints of
 * io-control replies.
 */
public class Packet {

	public static int byteArrayToInt_Little(byte[] b, int offset) {
		return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 3] & 0xFF) << 24;
	}
}
