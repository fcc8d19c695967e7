/*
 * Shows the camera's time zone in a spinner and writes the selected zone back to the camera on
 * return. onCreate finds the camera whose UID matches the "dev_uid" extra in the shared camera
 * list, registers this activity for its IOCTRL callbacks, sends a time-zone request and fills the
 * spinner from three parallel resource arrays. Replies reach receiveIOCtrlData and are forwarded
 * to the handler, where message types 929 and 945 reselect the entry equal to the camera's GMT
 * difference times 60 and enable the spinner. quit sends the shown zone, and onDestroy removes the
 * listener.
 */
package cn.bradalio.ppjy.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.fragment.MainTab02;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class TimeZoneActivity extends BaseActivity implements
		IRegisterIOTCListener {

	private Spinner spinTimeZone;// 时区选择列表框

	private String devUID;
	private MyCamera mCamera;
	/**
	 * Values from TimeZoneValue; an entry matches the camera when it equals getGMTDiff() * 60, and
	 * the same index picks the display name and the request string.
	 */
	private int timeZoneList[] = null;// 时区的值与时差数组
	private String timeZoneNameList[] = null;// 选择列表框时区显示内容
	private String timeZoneNameReq[] = null;

	/**
	 * Index of the matched zone; it stays -1 until some entry matches, and quit sends nothing
	 * while it is -1.
	 */
	private int mPostition = -1;
	private byte[] szTimeZoneString = null;// 时区信息的请求信息
	/**
	 * Set in quit to the selected value divided by 60, e.g. an entry of 480 gives 8.
	 */
	private int mtotalMinute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_zone);

		devUID = this.getIntent().getExtras().getString("dev_uid");

		spinTimeZone = (Spinner) this.findViewById(R.id.spinTimeZone);

		// The UID comparison ignores case, and the first matching camera is taken.
		for (MyCamera camera : MainTab02.CameraList) {
			if (devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		if (mCamera != null) {
			System.out.println("timeZone mCamera not null");
			// The request goes out before initTimeZone, but its reply is queued to the handler,
			// which cannot run until onCreate returns and the arrays are loaded.
			mCamera.sendIOCtrl(0,
					928,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			initTimeZone();
		}
	}

	private void initTimeZone() {
		getTimeZoneCSV();

		// 判断当前界面选择的项目
		for (int i = 0; i < timeZoneList.length; i++) {
			int diffTime = mCamera.getGMTDiff() * 60;
			System.out.println("diffTime:" + diffTime);
			if (diffTime == timeZoneList[i]) {
				mPostition = i;
				break;
			}
		}

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, android.R.layout.simple_spinner_item, timeZoneNameList);
		adapter.setDropDownViewResource(R.layout.myspinner);
		spinTimeZone.setAdapter(adapter);
		spinTimeZone.setSelection(mPostition);
		// Stays disabled until a reply or onNothingSelected finds a matching entry.
		spinTimeZone.setEnabled(false); // 禁止选择
		spinTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			private String strRecvMsg;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				// Only records the index; nothing is sent to the camera until quit.
				mPostition = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				int diffTime = mCamera.getGMTDiff() * 60;
				for (int i = 0; i < timeZoneList.length; i++) {
					if (diffTime == timeZoneList[i]) {
						mPostition = i;
						spinTimeZone.setEnabled(true);
						break;
					}
				}
			}

		});
	}

	/**
	 * Index i in the value, name and request arrays describes the same zone, so the three
	 * resources must have equal length and order.
	 */
	private void getTimeZoneCSV() {

		timeZoneList = getResources().getIntArray(R.array.TimeZoneValue);
		timeZoneNameList = getResources().getStringArray(R.array.TimeZoneName);
		timeZoneNameReq = getResources()
				.getStringArray(R.array.TimeZoneValueReq);
	}

	private void quit() {
		// The sent zone comes from the spinner's current position, not from mPostition, so it is
		// whatever entry is shown.
		if (mCamera != null && mPostition != -1) {
			// 向设备设置当前时区
			getTimeZonetDate(spinTimeZone.getSelectedItemPosition());
			mtotalMinute = timeZoneList[spinTimeZone.getSelectedItemPosition()] / 60;
			// The message is built from the 268-byte size, the constant 1, the selected value
			// divided by 60 and the request string's bytes.
			mCamera.sendIOCtrl(
					0,
					944,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(
							TIMEZONE_MSG_SIZE, 1, mtotalMinute,
							szTimeZoneString));

		}

		// The activity finishes whether or not anything was sent.
		finish();
	}

	/**
	 * 时区消息结构的长度
	 */
	private static final int TIMEZONE_MSG_SIZE = 268;

	private void getTimeZonetDate(int postion) {
		// String.getBytes() encodes with the platform default charset.
		szTimeZoneString = timeZoneNameReq[postion].getBytes();

	}

	/**
	 * 1.按钮监听
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_time_zone:
			quit();
			break;
		}
	}

	/**
	 * 2.handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");

			switch (msg.what) {
			case 929: {
				// Skips the reselection if the arrays were not yet loaded.
				if (timeZoneList != null) {
					int mD = mCamera.getGMTDiff() * 60;
					for (int i = 0; i < timeZoneList.length; i++) {
						if (mD == timeZoneList[i]) {
							mPostition = i;
							spinTimeZone.setEnabled(true);
							break;
						}
					}
					spinTimeZone.setSelection(mPostition, true);
				}
				break;
			}
			case 945: {
				byte[] msgTimeZone2 = new byte[TIMEZONE_MSG_SIZE];
				System.arraycopy(data, 0, msgTimeZone2, 0, data.length);
				int mD = mCamera.getGMTDiff() * 60;
				// This loop has no break, so when several entries equal the difference the last
				// one is selected.
				for (int i = 0; i < timeZoneList.length; i++) {
					int diffTime = mCamera.getGMTDiff() * 60;
					if (diffTime == timeZoneList[i]) {
						mPostition = i;
						spinTimeZone.setEnabled(true);
					}
				}
				spinTimeZone.setSelection(mPostition, true);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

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

		// Only replies from the bound camera are forwarded; posting to the handler runs the
		// spinner updates on the thread that created the activity rather than in the callback.
		if (mCamera == camera) {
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
			// Balances the registration made in onCreate.
			mCamera.unregisterIOTCListener(this);
		}
	}
}
