package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Stand-in for the camera SDK's (TUTK IOTC) listener interface: the six callbacks a Camera makes
 * to every registered listener, always from the camera's own background thread.
 * Result codes: 1 connecting, 2 connected, 3 disconnected, 4 unknown device, 5 wrong password,
 * 6 timeout, 8 connection failed.
 */
public interface IRegisterIOTCListener {

	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

	void receiveExtraInfo(Camera camera, int avChannel, int eventType, int recvFrame, int dispFrame);
}
