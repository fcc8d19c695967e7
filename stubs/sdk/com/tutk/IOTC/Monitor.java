package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the camera SDK's (TUTK IOTC) video view: a plain View that draws the latest frame
 * of the camera channel attached to it, scaled to fit. Pinch zoom is not simulated.
 */
public class Monitor extends View implements IRegisterIOTCListener {
	private Camera camera;
	private int channel;
	private volatile Bitmap frame;

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * maxZoom is ignored here, while the SDK's Monitor uses it as the upper limit of its pinch
	 * zoom.
	 */
	public void setMaxZoom(float maxZoom) {
		// the frame is always drawn whole
	}

	public void attachCamera(Camera camera, int channel) {
		deattachCamera();
		this.camera = camera;
		this.channel = channel;
		if (camera != null) {
			camera.registerIOTCListener(this);
		}
	}

	public void deattachCamera() {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
			camera = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap shown = frame;
		if (shown == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / shown.getWidth(), (float) getHeight() / shown.getHeight());
		int w = (int) (shown.getWidth() * scale), h = (int) (shown.getHeight() * scale);
		int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
		canvas.drawBitmap(shown, null, new Rect(left, top, left + w, top + h), null);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == this.camera && avChannel == channel) {
			frame = bmp;
			postInvalidate();
		}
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
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void receiveExtraInfo(Camera camera, int avChannel, int eventType, int recvFrame, int dispFrame) {
	}
}
