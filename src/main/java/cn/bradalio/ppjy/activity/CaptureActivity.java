/*
 * Scans a QR code from the camera preview. The camera is opened in onResume and released in
 * onPause. Preview starts only when both the camera and the surface exist; either onResume or
 * surfaceCreated may finish last, and hasSurface records the surface. Frames are requested one at
 * a time: onPreviewFrame either returns the decoded text as the "result" extra with RESULT_OK, or
 * asks for the next frame.
 */
package cn.bradalio.ppjy.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.utils.ExceptionUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码：逐帧解码摄像头预览，识别成功后以 result 返回
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.return_scan_result).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			ExceptionUtil.handleException(e);
		}
		// Camera.open returns null when there is no back camera and throws when the camera is
		// busy. Either way the screen closes without a result.
		if (camera == null) {
			finish();
			return;
		}
		// A one-shot callback delivers a single frame, so decodes never overlap; onPreviewFrame
		// re-arms it after a failed decode.
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Clearing the callback, stopping and releasing the camera frees it for other apps.
			// Setting camera to null stops surfaceCreated from using a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			ExceptionUtil.handleException(e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 解码一帧预览（NV21，取其亮度平面）
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The full preview rectangle is used. The source reads the first width*height bytes, which
		// in NV21 are the luminance plane; for example, 640x480 means 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 本帧没有识别出二维码，等下一帧
			camera.setOneShotPreviewCallback(this);
		}
	}
}
