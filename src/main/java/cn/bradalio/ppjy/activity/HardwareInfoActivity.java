/*
 * Shows a family camera's model, vendor and firmware version. onCreate finds the camera in
 * FamilyActivity.CameraList by UUID and UID, registers for its callbacks and sends a device-info
 * request. receiveIOCtrlData forwards incoming data to the handler, which fills the three text
 * views from a type-817 payload. If no camera matches, nothing is sent and the fields stay empty.
 */
package cn.bradalio.ppjy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.MyCamera;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

/**
 * 家庭摄像机的硬件信息：型号、厂商、固件版本
 */
public class HardwareInfoActivity extends BaseDeviceManagerActivity {
	private TextView tvModel, tvVendor, tvFirmwareVersion;
	private MyCamera mCamera;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			// 型号 0-15，厂商 16-31，固件版本 32起的int
			if (msg.what == 817 && data != null && data.length >= 36) {
				byte[] bytModel = new byte[16];
				byte[] bytVendor = new byte[16];
				System.arraycopy(data, 0, bytModel, 0, 16);
				System.arraycopy(data, 16, bytVendor, 0, 16);
				tvModel.setText(getString(bytModel));
				tvVendor.setText(getString(bytVendor));
				// The version is a little-endian int read at offset 32.
				tvFirmwareVersion.setText(getVersion(Packet.byteArrayToInt_Little(data, 32)));
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hardware);
		((TextView) findViewById(R.id.title_top)).setText("硬件信息");
		tvModel = (TextView) findViewById(R.id.tv_dev_type);
		tvVendor = (TextView) findViewById(R.id.tv_vendor);
		tvFirmwareVersion = (TextView) findViewById(R.id.tv_firmware_version);
		findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String devUUID = getIntent().getStringExtra("dev_uuid");
		String devUID = getIntent().getStringExtra("dev_uid");
		for (MyCamera camera : FamilyActivity.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				// The request is sent only after registering, so the reply cannot arrive before
				// the listener exists.
				mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (camera == mCamera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	private static String getString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();
		// Reading stops at the first zero byte or at 16 bytes. Each byte is cast straight to char,
		// so ASCII text comes through as written; bytes 'A','B',0 give "AB".
		for (int i = 0; i < data.length && data[i] != 0; i++) {
			sBuilder.append((char) data[i]);
		}
		return sBuilder.toString();
	}

	/**
	 * 版本号：四个字节由高到低，以点分隔
	 */
	private static String getVersion(int version) {
		return (version >>> 24) + "." + (version >>> 16 & 0xFF) + "." + (version >>> 8 & 0xFF) + "." + (version & 0xFF);
	}
}
