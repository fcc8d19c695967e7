/*
 * Moves a camera onto another Wi-Fi network. The camera is chosen by dev_uid from one of two
 * static lists, depending on the type extra, and this screen registers as its listener. listWifi
 * requests the network list, and the handler parses the 833 reply into wifiList for the adapter.
 * Tapping a row opens a password dialog that sends the set request, and an accepted 835 reply
 * calls listWifi again. Replies reach the handler through receiveIOCtrlData, which ignores other
 * cameras.
 */
package cn.bradalio.ppjy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.fragment.MainTab02;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像机的Wi-Fi设置：列出摄像机搜到的Wi-Fi（832/833），选择一个并输入密码后设置（834/835），再重新列出。
 * type 0：学校摄像机（MainTab02.CameraList），type 1：家庭摄像机（FamilyActivity.CameraList）。
 */
public class WifiSettingActivity extends Activity implements IRegisterIOTCListener {
	private MyCamera mCamera;
	/**
	 * Rebuilt on each list reply. Its positions match the adapter rows and the click handler.
	 */
	private List<WifiAp> wifiList = new ArrayList<WifiAp>();
	private WifiAdapter adapter;

	/** 一个Wi-Fi：SSID、模式、加密方式、信号、状态（1-4 为当前连接） */
	private static class WifiAp {
		/**
		 * The 32-byte SSID is kept as raw bytes so the set request sends it back unchanged.
		 */
		byte[] ssid;
		byte mode, enctype, signal, status;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_setting);
		String devUID = getIntent().getStringExtra("dev_uid");
		// Any type other than 1, including a missing extra (default 0), selects the school list.
		List<MyCamera> cameras = getIntent().getIntExtra("type", 0) == 1 ? FamilyActivity.CameraList : MainTab02.CameraList;
		for (MyCamera camera : cameras) {
			// Only the UID is compared, ignoring case, and the first match wins. With no match
			// mCamera stays null and every request is skipped.
			if (camera.getUID().equalsIgnoreCase(devUID)) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		findViewById(R.id.iv_return_wifi_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lvWifi = (ListView) findViewById(R.id.panelWiFiSetting);
		adapter = new WifiAdapter();
		lvWifi.setAdapter(adapter);
		lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPasswordDialog(wifiList.get(position));
			}
		});
		listWifi();
	}

	private void listWifi() {
		if (mCamera != null) {
			// Sent on channel 0. The reply arrives as type 833.
			mCamera.sendIOCtrl(0, 832, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
		}
	}

	/**
	 * 输入所选Wi-Fi的密码，确定后让摄像机连接它
	 */
	private void showPasswordDialog(final WifiAp ap) {
		final EditText etPassword = new EditText(this);
		// Text input with password masking.
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etPassword.setHint("Wi-Fi密码");
		new AlertDialog.Builder(this).setTitle(getString(ap.ssid)).setView(etPassword)
				.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mCamera != null) {
							// Mode and encryption type are copied from the chosen entry. The
							// password is encoded with the platform default charset.
							mCamera.sendIOCtrl(0, 834, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ap.ssid,
									etPassword.getText().toString().getBytes(), ap.mode, ap.enctype));
						}
					}
				}).setNegativeButton(getText(R.string.cancel), null).show();
	}

	/**
	 * 以0结尾的字节串
	 */
	private static String getString(byte[] s) {
		int n = 0;
		while (n < s.length && s[n] != 0) {
			n++;
		}
		// Decodes with the default charset up to the first zero byte; 'h','o','m','e',0 gives
		// "home", and 32 bytes with no zero are used in full.
		return new String(s, 0, n);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case 833:
				// 个数，之后每条：SSID 32字节，模式，加密方式，信号，状态
				wifiList.clear();
				// The network count is the first four bytes, read little-endian.
				int cnt = Packet.byteArrayToInt_Little(data, 0);
				int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
				// Parsing stops at cnt, or when the next 36-byte record would run past the data,
				// so a short payload yields fewer entries. Records are spaced by
				// SWifiAp.getTotalSize but only their first 36 bytes are read; with a size of 36
				// and cnt of 2, records start at 4 and 40 and need 76 bytes.
				for (int i = 0; i < cnt && 4 + i * size + 36 <= data.length; i++) {
					int pos = 4 + i * size;
					WifiAp ap = new WifiAp();
					ap.ssid = new byte[32];
					System.arraycopy(data, pos, ap.ssid, 0, 32);
					ap.mode = data[pos + 32];
					ap.enctype = data[pos + 33];
					ap.signal = data[pos + 34];
					ap.status = data[pos + 35];
					wifiList.add(ap);
				}
				adapter.notifyDataSetChanged();
				break;
			case 835:
				// A result of 0 means the request was accepted. The list is requested again so the
				// new current network is shown.
				if (Packet.byteArrayToInt_Little(data, 0) == 0) {
					ToastUtil.show(WifiSettingActivity.this, getString(R.string.tips_wifi_connecting));
					listWifi();
				} else {
					ToastUtil.show(WifiSettingActivity.this, getString(R.string.connstus_connection_failed));
				}
				break;
			}
		}
	};

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			// obtainMessage takes a pooled Message that already targets this handler.
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
	}

	class WifiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_wifiselect, parent, false);
			}
			WifiAp ap = wifiList.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(getString(ap.ssid));
			// The signal byte is signed, so it prints as a plain number from -128 to 127.
			String state = "信号 " + ap.signal + "%";
			// Status values 1 to 4 mark the current connection, as the WifiAp comment states.
			if (ap.status >= 1 && ap.status <= 4) {
				state = getString(R.string.tips_wifi_connected) + "  " + state;
			}
			((TextView) convertView.findViewById(R.id.tv_status)).setText(state);
			return convertView;
		}
	}
}
