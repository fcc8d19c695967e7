package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Stand-in for the camera SDK's (TUTK IOTC) Camera: the app's connection to one network camera.
 * A camera is a device, so it is simulated, not rebuilt: every Camera talks to a simulated device
 * kept per UID for the life of the process and shared by all Camera objects connecting to it.
 *
 * Devices: every well-formed UID (20 letters or digits, case ignored) is a device; any other UID
 * is an unknown device. A device starts with password "888888" (account "admin") until a
 * set-password request changes it, time zone GMT+8, motion detection off (0), record type 0,
 * stream quality 3, firmware 1.0.2.3 with 1.0.3.0 offered as update, model "IPC-720P", vendor
 * "LANCAM", and is on Wi-Fi "PPJY-Office" among three access points; a set-Wi-Fi request with a
 * password moves it to another of the three.
 * SearchLAN() answers the devices listed in the file stubs/lan-devices (read from the working
 * directory, the project root), one "UID IP" a line.
 *
 * init() (the app's MyCamera.init()) must run once before connect; a connect before it fails (8).
 * connect(uid) reports session 1, then 2 (or 4 for an unknown device); start(ch, account, pwd)
 * reports channel 1, then 2 (or 5 when account/password are not the device's). Every call is
 * carried out in order on the camera's own background thread, and listeners are called there.
 * An io-control request on a channel that is not connected is dropped; otherwise the device
 * answers with type + 1, built from its state. While showing (startShow … stopShow) a connected
 * channel delivers a frame (a Bitmap of the stream size) and its frame info once a second.
 * No audio is simulated.
 */
public class Camera {
	public static final int DEFAULT_AV_CHANNEL = 0;

	private static final int LATEST_FIRMWARE = 0x01000300;
	private static final int FPS = 15;
	/** by stream quality 1 (best) … 5 */
	private static final int[] WIDTH = {0, 1280, 960, 640, 480, 320};
	private static final int[] HEIGHT = {0, 720, 540, 360, 270, 180};
	private static final int[] KBPS = {0, 1024, 768, 512, 256, 128};
	private static final String[] WIFI_SSID = {"PPJY-Office", "PPJY-Class", "TP-LINK_5A2C"};
	private static final int[] WIFI_SIGNAL = {86, 64, 31};

	private static volatile boolean initialized;
	private static final Map<String, Device> devices = new HashMap<String, Device>();

	private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "IOTC camera");
		t.setDaemon(true);
		return t;
	});
	private volatile Device device;
	private final Set<Integer> channels = ConcurrentHashMap.newKeySet();
	private final Map<Integer, ScheduledFuture<?>> shows = new ConcurrentHashMap<Integer, ScheduledFuture<?>>();
	private final Map<Integer, Bitmap> frames = new ConcurrentHashMap<Integer, Bitmap>();

	/** The simulated device behind one UID. Guarded by itself. */
	private static class Device {
		final int colour;
		final Set<Camera> viewers = ConcurrentHashMap.newKeySet();
		String password = "888888";
		int gmtDiff = 8;
		byte[] zoneName = AVIOCTRLDEFs.field("GMT+8", 256);
		int motionSensitivity = 0;
		int recordType = 0;
		int quality = 3;
		int firmware = 0x01000203;
		String ssid = WIFI_SSID[0];

		Device(String uid) {
			colour = 0xFF000000 | (uid.hashCode() & 0xFFFFFF);
		}
	}

	/** Starts the SDK; the app calls it once (MyCamera.init()). */
	public static void init() {
		initialized = true;
	}

	public static st_LanSearchInfo[] SearchLAN() {
		List<st_LanSearchInfo> found = new ArrayList<st_LanSearchInfo>();
		try {
			for (String line : Files.readAllLines(Paths.get("stubs", "lan-devices"))) {
				String[] f = line.trim().split("\\s+");
				if (f.length < 2) {
					continue;
				}
				st_LanSearchInfo info = new st_LanSearchInfo();
				byte[] uid = f[0].getBytes(), ip = f[1].getBytes();
				System.arraycopy(uid, 0, info.UID, 0, Math.min(uid.length, info.UID.length));
				System.arraycopy(ip, 0, info.IP, 0, Math.min(ip.length, info.IP.length));
				found.add(info);
			}
		} catch (Exception e) {
			// no list: nothing answers on the LAN
		}
		return found.toArray(new st_LanSearchInfo[0]);
	}

	public void registerIOTCListener(IRegisterIOTCListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterIOTCListener(IRegisterIOTCListener listener) {
		listeners.remove(listener);
	}

	public boolean isSessionConnected() {
		return device != null;
	}

	public boolean isChannelConnected(int channel) {
		return channels.contains(channel);
	}

	public void connect(final String uid) {
		worker.execute(() -> {
			closeSession();
			each(l -> l.receiveSessionInfo(this, 1));
			if (!initialized) {
				each(l -> l.receiveSessionInfo(this, 8));
			} else if (uid == null || !uid.matches("[A-Za-z0-9]{20}")) {
				each(l -> l.receiveSessionInfo(this, 4));
			} else {
				synchronized (devices) {
					String key = uid.toUpperCase();
					if (!devices.containsKey(key)) {
						devices.put(key, new Device(key));
					}
					device = devices.get(key);
				}
				each(l -> l.receiveSessionInfo(this, 2));
			}
		});
	}

	public void start(final int channel, final String account, final String password) {
		worker.execute(() -> {
			Device d = device;
			if (d == null) {
				return;
			}
			each(l -> l.receiveChannelInfo(this, channel, 1));
			boolean ok;
			synchronized (d) {
				ok = "admin".equals(account) && d.password.equals(password);
			}
			if (ok) {
				channels.add(channel);
			}
			each(l -> l.receiveChannelInfo(this, channel, ok ? 2 : 5));
		});
	}

	public void stop(final int channel) {
		worker.execute(() -> {
			hide(channel);
			channels.remove(channel);
		});
	}

	public void disconnect() {
		worker.execute(this::closeSession);
	}

	public void startShow(final int channel) {
		worker.execute(() -> {
			if (!shows.containsKey(channel)) {
				shows.put(channel, worker.scheduleAtFixedRate(() -> frame(channel), 0, 1, TimeUnit.SECONDS));
			}
		});
	}

	public void stopShow(final int channel) {
		worker.execute(() -> hide(channel));
	}

	public void stopSpeaking(int channel) {
		// no audio is simulated: nothing to stop
	}

	public void stopListening(int channel) {
		// no audio is simulated: nothing to stop
	}

	/** A copy of the last frame shown on the channel, or null before any. */
	public Bitmap Snapshot(int channel) {
		Bitmap last = frames.get(channel);
		return last == null ? null : last.copy(Bitmap.Config.ARGB_8888, false);
	}

	public void sendIOCtrl(final int channel, final int type, final byte[] payload) {
		worker.execute(() -> {
			Device d = device;
			if (d == null || !channels.contains(channel)) {
				return;
			}
			byte[] reply;
			synchronized (d) {
				reply = answer(d, type, ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
			}
			if (reply != null) {
				each(l -> l.receiveIOCtrlData(this, channel, type + 1, reply));
			}
		});
	}

	/** The device's reply to one request, or null for a type it does not know. */
	private static byte[] answer(Device d, int type, ByteBuffer req) {
		switch (type) {
		case 784: // SETRECORD: channel, record type
			d.recordType = req.getInt(4);
			return result(0);
		case 804: // SETMOTIONDETECT: channel, sensitivity
			d.motionSensitivity = req.getInt(4);
			return result(0);
		case 806: // GETMOTIONDETECT -> channel, sensitivity
			return AVIOCTRLDEFs.channelAnd(req.getInt(0), d.motionSensitivity);
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ: // -> stream count, their channels
			return AVIOCTRLDEFs.channelAnd(1, DEFAULT_AV_CHANNEL);
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_AUDIOOUTFORMAT_REQ: // -> channel, codec (0: no audio)
			return AVIOCTRLDEFs.channelAnd(DEFAULT_AV_CHANNEL, 0);
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ: // -> model 16 bytes, vendor 16 bytes, firmware
			return AVIOCTRLDEFs.buffer(36).put(AVIOCTRLDEFs.field("IPC-720P", 16))
					.put(AVIOCTRLDEFs.field("LANCAM", 16)).putInt(d.firmware).array();
		case 818: { // SETPASSWORD: old 32 bytes, new 32 bytes -> result
			String old = text(req, 0, 32), pwd = text(req, 32, 32);
			if (!old.equals(d.password) || pwd.isEmpty()) {
				return result(-1);
			}
			d.password = pwd;
			return result(0);
		}
		case 832: { // LISTWIFIAP -> count, then SSID 32 bytes, mode, enctype, signal, status (1: on it)
			ByteBuffer b = AVIOCTRLDEFs.buffer(4 + WIFI_SSID.length * AVIOCTRLDEFs.SWifiAp.getTotalSize()).putInt(WIFI_SSID.length);
			for (int i = 0; i < WIFI_SSID.length; i++) {
				b.put(AVIOCTRLDEFs.field(WIFI_SSID[i], 32)).put((byte) 1).put((byte) 4)
						.put((byte) WIFI_SIGNAL[i]).put((byte) (WIFI_SSID[i].equals(d.ssid) ? 1 : 0));
			}
			return b.array();
		}
		case 834: { // SETWIFI: SSID 32 bytes, password 32 bytes, mode, enctype -> result
			String ssid = text(req, 0, 32);
			if (!Arrays.asList(WIFI_SSID).contains(ssid) || text(req, 32, 32).isEmpty()) {
				return result(-1);
			}
			d.ssid = ssid;
			return result(0);
		}
		case 944: // SET_TIMEZONE: cbSize, isSupport, GMT difference, name 256 bytes -> the time zone
			d.gmtDiff = req.getInt(8);
			req.position(12);
			req.get(d.zoneName);
			return AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268, 1, d.gmtDiff, d.zoneName);
		case 928: // GET_TIMEZONE -> the time zone
			return AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268, 1, d.gmtDiff, d.zoneName);
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ: { // channel, quality byte -> result
			int quality = req.get(4);
			if (quality < 1 || quality > 5) {
				return result(-1);
			}
			d.quality = quality;
			return result(0);
		}
		case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ: // -> channel, quality byte
			return AVIOCTRLDEFs.channelAnd(req.getInt(0), d.quality);
		case 8204: // reboot -> result
			return result(0);
		case 8262: { // firmware: 0 query, 1 install -> version, state (1 update offered, 2 up to date), UI and system versions 16 bytes each
			if (req.getInt(0) == 1) {
				d.firmware = LATEST_FIRMWARE;
			}
			return AVIOCTRLDEFs.buffer(40).putInt(d.firmware).putInt(d.firmware < LATEST_FIRMWARE ? 1 : 2)
					.put(AVIOCTRLDEFs.field("1.0.0", 16)).put(AVIOCTRLDEFs.field(version(d.firmware), 16)).array();
		}
		default:
			return null;
		}
	}

	private static byte[] result(int result) {
		return AVIOCTRLDEFs.buffer(4).putInt(result).array();
	}

	private static String text(ByteBuffer b, int offset, int size) {
		byte[] s = new byte[size];
		b.position(offset);
		b.get(s);
		int n = 0;
		while (n < size && s[n] != 0) {
			n++;
		}
		return new String(s, 0, n);
	}

	private static String version(int v) {
		return (v >>> 24) + "." + (v >>> 16 & 0xFF) + "." + (v >>> 8 & 0xFF) + "." + (v & 0xFF);
	}

	/** One second of video on a showing channel: a frame and its frame info. */
	private void frame(int channel) {
		Device d = device;
		if (d == null || !channels.contains(channel)) {
			return;
		}
		int quality;
		synchronized (d) {
			quality = d.quality;
		}
		Bitmap frame = frames.get(channel);
		if (frame == null || frame.getWidth() != WIDTH[quality]) {
			frame = Bitmap.createBitmap(WIDTH[quality], HEIGHT[quality], Bitmap.Config.ARGB_8888);
			frame.eraseColor(d.colour);
			frames.put(channel, frame);
		}
		d.viewers.add(this);
		final Bitmap shown = frame;
		each(l -> l.receiveFrameData(this, channel, shown));
		each(l -> l.receiveFrameInfo(this, channel, KBPS[quality], FPS, d.viewers.size(), FPS, 0));
	}

	private void hide(int channel) {
		ScheduledFuture<?> show = shows.remove(channel);
		if (show != null) {
			show.cancel(false);
		}
		Device d = device;
		if (d != null && shows.isEmpty()) {
			d.viewers.remove(this);
		}
	}

	private void closeSession() {
		for (Integer channel : new ArrayList<Integer>(shows.keySet())) {
			hide(channel);
		}
		Device d = device;
		if (d != null) {
			d.viewers.remove(this);
		}
		channels.clear();
		device = null;
	}

	private void each(Consumer<IRegisterIOTCListener> call) {
		for (IRegisterIOTCListener l : listeners) {
			try {
				call.accept(l);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
