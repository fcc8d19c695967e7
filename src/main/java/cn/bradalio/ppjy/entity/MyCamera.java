/*
 * Wraps the camera SDK's Camera with this app's device identity and listens to its own callbacks.
 * Only receiveIOCtrlData does any work; the other callbacks are empty. mGMTDiff is volatile, so a
 * value written in a callback is visible to any thread that calls getGMTDiff.
 */
package cn.bradalio.ppjy.entity;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.UUID;

/**
 * 摄像头：SDK 的 Camera 加上本应用的设备信息。
 * new MyCamera(name, uid, account, password)：name 设备昵称，uid 设备UID，account/password 观看账号
 * ("admin") 和密码（连接时传给 start）。UUID 每个对象新生成，与 DeviceInfo.UUID 对应。
 * 自己也注册为监听，从 929/945 时区回复中记下设备的时差（小时）。
 */
public class MyCamera extends Camera implements IRegisterIOTCListener {
	private final String mName;
	private final String mUID;
	private final String mAccount;
	private final String mPassword;
	private final String mUUID = UUID.randomUUID().toString();
	/**
	 * Stays 0 until a time zone reply arrives.
	 */
	private volatile int mGMTDiff = 0;

	public MyCamera(String name, String uid, String account, String password) {
		mName = name;
		mUID = uid;
		mAccount = account;
		mPassword = password;
		// The listener is registered in the constructor, so replies are caught from the first
		// command sent on this camera.
		registerIOTCListener(this);
	}

	/**
	 * 初始化摄像头SDK
	 */
	public static void init() {
		Camera.init();
	}

	public String getUID() {
		return mUID;
	}

	public String getUUID() {
		return mUUID;
	}

	public int getGMTDiff() {
		return mGMTDiff;
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// 时区回复：cbSize, isSupport, 时差(小时), 时区名
		if (camera == this && (avIOCtrlMsgType == 929 || avIOCtrlMsgType == 945) && data.length >= 12) {
			mGMTDiff = Packet.byteArrayToInt_Little(data, 8);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveExtraInfo(Camera camera, int avChannel, int eventType, int recvFrame, int dispFrame) {
	}
}
