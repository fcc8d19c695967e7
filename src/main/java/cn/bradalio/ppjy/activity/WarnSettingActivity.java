/*
 * Lets the user switch the camera's motion-detection alarm and pick an event-notification mode,
 * then stores that mode locally and on the camera. init binds the camera and its DevInfo by the
 * "dev_uid" extra, requests the motion-detection state and shows the stored mode; the toggle stays
 * disabled until the handler decodes a 807 reply. Toggling sends a motion-detection set request,
 * and the notification row opens EventNotificationActivity to choose a mode. quit, run by the
 * return button or the back key, writes the mode to the database and to the shared DevInfo and
 * sends it to the camera as the record setting.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.DevInfo;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.fragment.MainTab02;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class WarnSettingActivity extends BaseActivity implements
		IRegisterIOTCListener {

	private String devUID;
	private MyCamera mCamera;
	private DevInfo mDevInfo;

	private RelativeLayout rlEventNofication;
	private TextView tvModel;
	private ToggleButton togButton;
	/**
	 * -1 until the first 807 reply; afterwards 0 when detection is off, or 1 to 4 for increasing
	 * detection values.
	 */
	private int mMotionDetection = -1;
	/**
	 * After quit this holds 0 or 3, or -1 when the shown label matched neither literal.
	 */
	private int eventNotification;// 事件通知模式

	private final int REQUEST_TO_EVENTNOTIFICATION = 1000;

	private int channelIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warn_setting);

		findViews();
		init();
		initListeners();
	}

	/**
	 * The camera lookup ignores case and stops at the first match, while the DevInfo lookup
	 * compares exactly and keeps the last match.
	 */
	private void init() {
		devUID = this.getIntent().getExtras().getString("dev_uid");
		for (MyCamera camera : MainTab02.CameraList) {
			if (devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		for (DevInfo dev : MainTab02.devInfoList) {
			if (devUID.equals(dev.device_uid)) {
				mDevInfo = dev;
			}
		}
		System.out.println("notification:" + mDevInfo.eventNotification);
		if (mCamera != null) {
			initMotionDetection();
			initEventNotification();
		}
	}

	private void initMotionDetection() {
		togButton.setEnabled(false);
		if (mCamera != null) {
			mCamera.sendIOCtrl(0,
					806,
					AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq
							.parseContent(channelIndex));
		}
	}

	private void initEventNotification() {
		if (mDevInfo != null) {

			// Only codes 0 and 3 change the label; any other code leaves the layout's default
			// text.
			if (mDevInfo.eventNotification == 0) {
				tvModel.setText(getText(R.string.quit));
			}
			if (mDevInfo.eventNotification == 3) {
				tvModel.setText(getText(R.string.ring));
			}
		}

	}

	private void initListeners() {
		togButton.setOnCheckedChangeListener(new MyTogCheckListener());
		rlEventNofication.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WarnSettingActivity.this,
						EventNotificationActivity.class);
				// 传入当前模式
				if (tvModel.getText().toString().trim().equals("安静模式")) {
					intent.putExtra("position", 0);
				} else {
					intent.putExtra("position", 1);
				}
				startActivityForResult(intent, REQUEST_TO_EVENTNOTIFICATION);

			}
		});
	}

	private void findViews() {
		togButton = (ToggleButton) findViewById(R.id.togButton);
		rlEventNofication = (RelativeLayout) findViewById(R.id.rl_warn_notification);
		tvModel = (TextView) findViewById(R.id.model_warn_setting);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮监听
		case R.id.return_warnSetting:
			// quit does not finish the activity itself, so finish follows it here.
			quit();
			finish();
			break;
		}
	}

	private void quit() {
		String strModel = tvModel.getText().toString().trim();
		int evtNotify = -1;
		// Maps the label back to a code: one literal gives 0, the other gives 3, and any other
		// text leaves -1.
		if (strModel.equals("安静模式")) {
			evtNotify = 0;
		}
		if (strModel.equals("铃声及震动")) {
			evtNotify = 3;
		}
		eventNotification = evtNotify;
		// 将数据存储到数据库

		DatabaseManager dbm = new DatabaseManager(this, TApplication.db_name);
		// The database row and the shared DevInfo get the same value, -1 included.
		dbm.updateDevByUID(devUID, eventNotification);
		mDevInfo.eventNotification = eventNotification;

		// recordType equals evtNotify for 0 and 3, and is 0 for anything else, so -1 is sent as 0.
		int recordType = 0;
		if (evtNotify == 0) {
			recordType = 0;
		}
		if (evtNotify == 3) {
			recordType = 3;
		}
		System.out.println("recordType===" + recordType);
		System.out.println("evtNotify==" + evtNotify);

		// 将数据发送给摄像机
		if (mCamera != null) {
			mCamera.sendIOCtrl(0,
					784,
					AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(
							channelIndex, recordType));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// After quit the event still passes to super, so the default back handling follows.
			quit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_TO_EVENTNOTIFICATION:
			if (resultCode == RESULT_OK) {
				String model = data.getExtras().getString("notificationModel");
				// A missing or empty model leaves the current label unchanged.
				if (model != null && !model.equals("")) {
					tvModel.setText(model);
				}
			}
			break;
		}
	}

	class MyTogCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// The notification row follows the toggle, usable only while detection is on.
			rlEventNofication.setEnabled(isChecked);

			int sensitivity = 0;
			// 50 is sent only once a 807 reply has arrived, and unchecking sends 0, which the
			// decoder reads as off. The 807 handler sets the state with this listener detached,
			// so a reply triggers no set request.
			if (isChecked && mMotionDetection != -1) {
				sensitivity = 50;
			}

			if (mCamera != null) {
				mCamera.sendIOCtrl(
						0,
						804,
						AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(
								channelIndex, sensitivity));
			}

		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {

			case 807: {
				boolean bCheckState = false;
				// Reads a little-endian int starting at byte offset 4 of the reply.
				int mDetection = Packet.byteArrayToInt_Little(data, 4);
				// Example: 50 falls in 36..65, so the toggle is checked and level 2 stored; 0
				// unchecks it, and a negative value unchecks it while leaving the previous level.
				if (mDetection == 0) {
					bCheckState = false;// 关闭报警
					mMotionDetection = 0;
				} else if ((mDetection > 0) && (mDetection <= 35)) {
					bCheckState = true;
					mMotionDetection = 1;
				} else if ((mDetection > 35) && (mDetection <= 65)) {
					bCheckState = true;
					mMotionDetection = 2;
				} else if ((mDetection > 65) && (mDetection <= 95)) {
					bCheckState = true;
					mMotionDetection = 3;
				} else if (mDetection > 95) {
					bCheckState = true;
					mMotionDetection = 4;
				}

				System.out.println("mMotionDetection" + mMotionDetection);
				togButton.setOnCheckedChangeListener(null);
				togButton.setChecked(bCheckState);
				togButton.setOnCheckedChangeListener(new MyTogCheckListener());
				rlEventNofication.setEnabled(bCheckState);
				// Enabling here lets the user change the toggle only after the camera's state has
				// been shown, which initMotionDetection held off.
				togButton.setEnabled(true);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Replies from other cameras are dropped; the rest are posted so the handler updates the
		// views on the thread that created the activity.
		if (mCamera == camera) {
			System.out.println("IOTC ====receive");
			Bundle bd = new Bundle();
			bd.putInt("sessionChannel", avChannel);
			bd.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}

	}

	@Override
	public void receiveExtraInfo(Camera camera, int avChannel, int eventType, int recvFrame, int dispFrame) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			// Balances the registration made in init.
			mCamera.unregisterIOTCListener(this);
		}
	}
}
