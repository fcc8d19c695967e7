package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the camera SDK's (TUTK IOTC) io-control definitions: the type numbers the app names
 * and the request builders it calls. Requests are little-endian; Camera reads them back.
 */
public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x320;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x322;
	public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP = 0x323;
	public static final int IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ = 808;
	public static final int IOTYPE_USER_IPCAM_GET_AUDIOOUTFORMAT_REQ = 810;
	public static final int IOTYPE_USER_IPCAM_DEVINFO_REQ = 816;

	static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** ASCII of s, cut or zero-padded to size bytes. */
	static byte[] field(String s, int size) {
		byte[] out = new byte[size];
		if (s != null) {
			byte[] b = s.getBytes();
			System.arraycopy(b, 0, out, 0, Math.min(b.length, size));
		}
		return out;
	}

	/** Two ints: channel, value. */
	static byte[] channelAnd(int channel, int value) {
		return buffer(8).putInt(channel).putInt(value).array();
	}

	public static class SMsgAVIoctrlGetSupportStreamReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlDeviceInfoReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetAudioOutFormatReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	public static class SMsgAVIoctrlGetStreamCtrlReq {
		public static byte[] parseContent(int channel) {
			return channelAnd(channel, 0);
		}
	}

	/** channel int, quality byte at 4 (1 best … 5 lowest). */
	public static class SMsgAVIoctrlSetStreamCtrlReq {
		public static byte[] parseContent(int channel, byte quality) {
			return channelAnd(channel, quality & 0xFF);
		}
	}

	public static class SMsgAVIoctrlGetMotionDetectReq {
		public static byte[] parseContent(int channel) {
			return channelAnd(channel, 0);
		}
	}

	/** channel int, sensitivity int (0 = off … 100). */
	public static class SMsgAVIoctrlSetMotionDetectReq {
		public static byte[] parseContent(int channel, int sensitivity) {
			return channelAnd(channel, sensitivity);
		}
	}

	/** channel int, record type int. */
	public static class SMsgAVIoctrlSetRecordReq {
		public static byte[] parseContent(int channel, int recordType) {
			return channelAnd(channel, recordType);
		}
	}

	/** 268 bytes: cbSize int, isSupport int, GMT difference in hours int, zone name in 256 bytes. */
	public static class SMsgAVIoctrlTimeZone {
		public static byte[] parseContent() {
			return parseContent(268, 0, 0, new byte[0]);
		}

		public static byte[] parseContent(int cbSize, int isSupport, int gmtDiff, byte[] name) {
			ByteBuffer b = buffer(268).putInt(cbSize).putInt(isSupport).putInt(gmtDiff);
			b.put(name, 0, Math.min(name.length, 256));
			return b.array();
		}
	}

	public static class SMsgAVIoctrlListWifiApReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** SSID in 32 bytes, password in 32 bytes, mode, enctype. */
	public static class SMsgAVIoctrlSetWifiReq {
		public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
			byte[] out = new byte[66];
			System.arraycopy(ssid, 0, out, 0, Math.min(ssid.length, 32));
			System.arraycopy(password, 0, out, 32, Math.min(password.length, 32));
			out[64] = mode;
			out[65] = enctype;
			return out;
		}
	}

	/** old password in 32 bytes, new password in 32 bytes. */
	public static class SMsgAVIoctrlSetPasswdReq {
		public static byte[] parseContent(String oldPwd, String newPwd) {
			return buffer(64).put(field(oldPwd, 32)).put(field(newPwd, 32)).array();
		}
	}

	public static class SMsgAVIoctrlSetDevRebootReq {
		public static byte[] parseContent() {
			return new byte[4];
		}
	}

	/** one int: 0 asks for the firmware state, 1 installs the offered firmware. */
	public static class SMsgAVIoctrlGetUpdateReq {
		public static byte[] parseContent(int command) {
			return buffer(4).putInt(command).array();
		}
	}

	/** One access point of the LISTWIFIAP reply: SSID in 32 bytes, then mode, enctype, signal, status. */
	public static class SWifiAp {
		public static int getTotalSize() {
			return 36;
		}
	}
}
