package com.tutk.IOTC;

/**
 * Stand-in for the camera SDK's (TUTK IOTC) LAN search record: one device that answered
 * Camera.SearchLAN(), its UID and IP as zero-padded ASCII bytes.
 */
public class st_LanSearchInfo {
	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];
}
