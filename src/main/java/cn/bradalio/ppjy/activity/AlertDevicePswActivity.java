/*
 * Changes a family camera's security code. onCreate finds the camera in FamilyActivity.CameraList
 * that matches both the dev_uuid and dev_uid extras, then registers for its callbacks. save
 * validates the three fields and sends message type 818 carrying the old and new passwords.
 * receiveIOCtrlData hands incoming data to the handler as a Message. A type-819 reply whose result
 * is zero stores the new password in the local device table and closes the screen. onDestroy
 * unregisters the listener.
 */
package cn.bradalio.ppjy.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.utils.JudgeUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

/**
 * 修改家庭摄像机的密码（安全码）
 */
public class AlertDevicePswActivity extends BaseDeviceManagerActivity {
	private EditText etOldPsw, etNewPsw, etPswAgain;
	private MyCamera mCamera;
	/**
	 * Kept as a field because the handler writes it to the database only after the reply arrives,
	 * so it holds whatever save read last.
	 */
	private String devUID, newPsw;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			// Only type 819 with at least four bytes is handled, and every other message falls
			// through. The length check keeps byteArrayToInt_Little from reading past the array.
			if (msg.what == 819 && data != null && data.length >= 4) {
				// The first four bytes, read little-endian, are the result. Zero means accepted;
				// any other value is reported as a wrong old password.
				if (Packet.byteArrayToInt_Little(data, 0) == 0) {
					// 下次连接用新密码
					SQLiteDatabase db = new DatabaseManager(AlertDevicePswActivity.this, TApplication.db_name)
							.getWritableDatabase();
					// Only rows whose dev_uid matches are changed. FamilyActivity reads view_pwd
					// from this column when it opens the device settings screen, so later screens
					// get the new code.
					db.execSQL("update device set view_pwd = ? where dev_uid = ?", new Object[] { newPsw, devUID });
					db.close();
					ToastUtil.show(AlertDevicePswActivity.this, getString(R.string.tips_modify_security_code_ok));
					finish();
				} else {
					ToastUtil.show(AlertDevicePswActivity.this, getString(R.string.tips_old_password_is_wrong));
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_device_psw);
		((TextView) findViewById(R.id.title_top)).setText("修改设备密码");
		etOldPsw = (EditText) findViewById(R.id.etOldPsw);
		etNewPsw = (EditText) findViewById(R.id.etNewPsw);
		etPswAgain = (EditText) findViewById(R.id.etPswAgain);
		findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.saveAlertPsw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		String devUUID = getIntent().getStringExtra("dev_uuid");
		devUID = getIntent().getStringExtra("dev_uid");
		// Both the UUID and the UID must match, ignoring case. If none matches, mCamera stays null
		// and save reports the camera as disconnected.
		for (MyCamera camera : FamilyActivity.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
	}

	private void save() {
		String oldPsw = etOldPsw.getText().toString().trim();
		newPsw = etNewPsw.getText().toString().trim();
		String pswAgain = etPswAgain.getText().toString().trim();
		// The checks run in order: empty fields, mismatch, format, connection. The first one that
		// fails shows its toast and nothing is sent.
		if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw) || TextUtils.isEmpty(pswAgain)) {
			ToastUtil.show(this, getString(R.string.passpword_not_null));
		} else if (!newPsw.equals(pswAgain)) {
			ToastUtil.show(this, getString(R.string.tips_new_passwords_do_not_match));
		} else if (!JudgeUtil.judgeIsCode(newPsw)) {
			ToastUtil.show(this, getString(R.string.psw_format_wrong));
		} else if (mCamera == null || !mCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {
			ToastUtil.show(this, getString(R.string.connstus_disconnect));
		} else {
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 818,
					AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPsw, newPsw));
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
		// Only data from this screen's camera is forwarded. The Bundle carries the bytes and what
		// carries the message type, which the handler switches on.
		if (camera == mCamera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
