/*
 * Lists family cameras with their connection state. CameraList and DeviceList are static and
 * filled together by addCamera, so they stay index-aligned for the life of the process. On first
 * open they are loaded from the local device table and each camera is connected; on later opens
 * the existing cameras are only re-registered. Connection callbacks update statusMap on the UI
 * thread and refresh the adapter. New devices arrive through the ACTION_ADD_FAMILY_DEVICE
 * broadcast, and other screens find cameras in CameraList by UID and UUID.
 */
package cn.bradalio.ppjy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.DeviceInfo;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.helper.UIHelper;

import com.tutk.IOTC.Camera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭视频：本地保存的家庭摄像机列表，显示名称和连接状态
 */
public class FamilyActivity extends BaseDeviceManagerActivity {
	/** 家庭摄像机，与DeviceList一一对应 */
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();

	/** 连接状态的文字，按摄像机UUID */
	private Map<String, Integer> statusMap = new HashMap<String, Integer>();
	private FamilyAdapter adapter;

	private BroadcastReceiver addReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast must carry these four extras. The new camera is connected immediately,
			// like the ones loaded from the database.
			Bundle bundle = intent.getExtras();
			addCamera(bundle.getString("dev_nickname"), bundle.getString("dev_uid"), bundle.getString("view_acc"),
					bundle.getString("view_pwd"));
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_video);
		((TextView) findViewById(R.id.title_top)).setText("家庭视频");
		findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.add_device).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FamilyActivity.this, AddFamilyDevActivity.class);
				intent.putExtra("access", 0);
				startActivity(intent);
			}
		});

		// Because the lists are static, an empty CameraList means nothing has been loaded in this
		// process yet. Loading again would add every camera a second time.
		if (CameraList.size() == 0) {
			loadDevices();
		} else {
			// 列表还在内存中，摄像机保持着连接
			for (MyCamera camera : CameraList) {
				camera.registerIOTCListener(this);
				// statusMap belongs to each instance, so on a later open the state is rebuilt from
				// whether the default channel is connected.
				statusMap.put(camera.getUUID(), camera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)
						? R.string.connstus_connected : R.string.connstus_disconnect);
			}
		}
		adapter = new FamilyAdapter();
		((ListView) findViewById(R.id.lstCameraList)).setAdapter(adapter);
		// The receiver is registered after the adapter exists because onReceive calls
		// adapter.notifyDataSetChanged.
		registerReceiver(addReceiver, new IntentFilter("ACTION_ADD_FAMILY_DEVICE"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置页改名后刷新
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(addReceiver);
		// Only the listener is removed. The cameras stay in CameraList and stay connected for the
		// next visit.
		for (MyCamera camera : CameraList) {
			camera.unregisterIOTCListener(this);
		}
	}

	/**
	 * 从本地数据库读出家庭摄像机
	 */
	private void loadDevices() {
		DatabaseManager manager = new DatabaseManager(this, TApplication.db_name);
		SQLiteDatabase db = manager.getReadableDatabase();
		Cursor cursor = db.rawQuery("select dev_nickname, dev_uid, view_acc, view_pwd from device", null);
		while (cursor.moveToNext()) {
			// The columns, in select order, map to addCamera's nickName, uid, viewAcc and viewPwd.
			addCamera(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
		}
		cursor.close();
		db.close();
	}

	private void addCamera(String nickName, String uid, String viewAcc, String viewPwd) {
		MyCamera camera = new MyCamera(nickName, uid, viewAcc, viewPwd);
		DeviceInfo device = new DeviceInfo();
		device.UID = uid;
		device.UUID = camera.getUUID();
		device.NickName = nickName;
		// Both lists grow together, so DeviceList entry i describes CameraList entry i.
		CameraList.add(camera);
		DeviceList.add(device);
		statusMap.put(camera.getUUID(), R.string.connstus_connecting);
		camera.registerIOTCListener(this);
		// The camera connects by UID, then opens the default channel with the view account and
		// password. Progress comes back through receiveSessionInfo and receiveChannelInfo.
		camera.connect(uid);
		camera.start(Camera.DEFAULT_AV_CHANNEL, viewAcc, viewPwd);
	}

	/**
	 * 本地保存的观看密码
	 */
	private String getViewPwd(String uid) {
		DatabaseManager manager = new DatabaseManager(this, TApplication.db_name);
		SQLiteDatabase db = manager.getReadableDatabase();
		Cursor cursor = db.rawQuery("select view_pwd from device where dev_uid = ?", new String[] { uid });
		// With no matching row, an empty string is passed on.
		String pwd = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		db.close();
		return pwd;
	}

	private void showStatus(final Camera camera, final int status) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The update is posted to the UI thread because it touches the adapter. Cameras
				// that are not MyCamera are ignored because the map is keyed by UUID.
				if (camera instanceof MyCamera) {
					statusMap.put(((MyCamera) camera).getUUID(), status);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 连接结果：1 连接中，2 已连接，3 断开，4 未知设备，5 密码错误，其它 连接失败
	 */
	private int statusText(int resultCode) {
		switch (resultCode) {
		case 1:
			return R.string.connstus_connecting;
		case 2:
			return R.string.connstus_connected;
		case 3:
			return R.string.connstus_disconnect;
		case 4:
			return R.string.connstus_unknown_device;
		case 5:
			return R.string.connstus_wrong_password;
		default:
			return R.string.connstus_connection_failed;
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// 会话连上后还要等通道连上
		if (resultCode != 2) {
			showStatus(camera, statusText(resultCode));
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		showStatus(camera, statusText(resultCode));
	}

	private class FamilyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return DeviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return DeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_family_video, parent, false);
			}
			final DeviceInfo device = DeviceList.get(position);
			// For example, a camera added with no callback yet shows "connecting", and a UUID with
			// no entry shows "disconnected".
			Integer status = statusMap.get(device.UUID);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(device.NickName);
			((TextView) convertView.findViewById(R.id.tv_status)).setText(
					status == null ? R.string.connstus_disconnect : status);
			// Listeners are set on every getView because convertView may be recycled from another
			// row.
			convertView.findViewById(R.id.iv_setting_dev).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FamilyActivity.this, DeviceSettingActivity.class);
					intent.putExtra("dev_uid", device.UID);
					intent.putExtra("dev_uuid", device.UUID);
					// The password is read fresh from the database, so a code saved by
					// AlertDevicePswActivity is passed on.
					intent.putExtra("view_pwd", getViewPwd(device.UID));
					intent.putExtra("dev_nickname", device.NickName);
					startActivity(intent);
				}
			});
			convertView.findViewById(R.id.iv_video).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UIHelper.redirectToVideoList(FamilyActivity.this, device.UID);
				}
			});
			return convertView;
		}
	}
}
