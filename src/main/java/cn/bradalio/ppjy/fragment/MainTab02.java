/*
 * Keeps the school camera list in step across three places: the rows in the ListView, the shared
 * static CameraList and devInfoList, and the local querydevicebytype table. On view creation it
 * first shows what the table holds, then asks the server. saveDevices merges a successful reply
 * into the table, and loadFromDB rebuilds everything from it. Broadcasts from other screens add,
 * drop or reload devices, and the live view screen returns a snapshot in its result.
 */
package cn.bradalio.ppjy.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.activity.AddInviteCodeActivity;
import cn.bradalio.ppjy.activity.LiveViewActivity;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.DevInfo;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.menu.MySimplePopMenu;
import cn.bradalio.ppjy.utils.ExceptionUtil;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 看宝宝：学校的摄像机列表。
 * 设备从 /queryDeviceByType 获取，保存在本地 querydevicebytype 表，列表从本地表显示（名称和最后的截图）。
 */
public class MainTab02 extends Fragment {
	/** 学校摄像机，直播和设置页面按UID从这里取 */
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	/** 摄像机的本地设置（事件通知），与数据库一致 */
	public static List<DevInfo> devInfoList = new ArrayList<DevInfo>();
	/** 本次进入后年级是否已从服务器取过（取过则区域选择读本地） */
	public static boolean isUpdateGrade = false;

	private static final int REQUEST_CODE_LIVEVIEW = 1000;
	private View view;
	private ListView lstCameraList;
	/**
	 * Rows shown by the adapter; index i here and index i in devInfoList refer to the same device.
	 */
	private List<SchoolDevice> devList = new ArrayList<SchoolDevice>();
	private DeviceAdapter adapter;
	private DeviceReceiver receiver;
	private MySimplePopMenu menu;

	/** 本地表中的一台摄像机 */
	private static class SchoolDevice {
		String name, uid, password, gradeName, className, onTime, offTime;
		int area;
		/**
		 * Last saved frame. When it is null, the row shows the no_video image.
		 */
		Bitmap snapshot;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset for each new fragment, so the first area selection after entering fetches grades
		// from the server again.
		isUpdateGrade = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tab02, container, false);
		lstCameraList = (ListView) view.findViewById(R.id.lstCameraList);
		adapter = new DeviceAdapter();
		lstCameraList.setAdapter(adapter);
		lstCameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				toLiveView(devList.get(position));
			}
		});
		final View titleBar = view.findViewById(R.id.rl_baby_titlebar);
		view.findViewById(R.id.add_device).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is created on the first tap and reused afterwards. Its height is the
				// fragment's height minus the title bar, measured at tap time after layout has
				// run.
				if (menu == null) {
					menu = new MySimplePopMenu(MainTab02.this, view.getHeight() - titleBar.getHeight());
				}
				menu.getMenu().showAsDropDown(titleBar);
			}
		});
		receiver = new DeviceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_ADD_DEVICE");
		filter.addAction("ACTION_DEL_DEVICE");
		filter.addAction("ACTION_ALERT_DEVICE");
		getActivity().registerReceiver(receiver, filter);
		// The local table is shown first so the list appears at once; queryDevices then refreshes
		// it asynchronously.
		loadFromDB();
		queryDevices();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration made in onCreateView, so the receiver stops updating a view
		// that no longer exists.
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * 打开直播
	 */
	private void toLiveView(SchoolDevice dev) {
		// The status reads connected only when a camera object exists and both its session and
		// channel 0 are up. A device with no camera object shows as disconnected.
		MyCamera camera = findCamera(dev.uid);
		String status = getString(camera != null && camera.isSessionConnected() && camera.isChannelConnected(0)
				? R.string.connstus_connected : R.string.connstus_disconnect);
		Intent intent = new Intent(getActivity(), LiveViewActivity.class);
		intent.putExtra("dev_uid", dev.uid);
		intent.putExtra("dev_nickname", dev.name);
		intent.putExtra("dev_password", dev.password);
		intent.putExtra("conn_status", status);
		intent.putExtra("dev_gradeName", dev.gradeName);
		intent.putExtra("dev_className", dev.className);
		intent.putExtra("dev_area", dev.area);
		intent.putExtra("dev_status", status);
		intent.putExtra("dev_onTime", dev.onTime);
		intent.putExtra("dev_offTime", dev.offTime);
		// Started for a result so that the live view can return its last snapshot, which
		// onActivityResult handles.
		startActivityForResult(intent, REQUEST_CODE_LIVEVIEW);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Needs the live view request code, RESULT_OK and a data Intent; a cancelled or empty
		// result changes nothing.
		if (requestCode == REQUEST_CODE_LIVEVIEW && resultCode == Activity.RESULT_OK && data != null) {
			// 直播返回时带回最后的截图
			byte[] snapshot = data.getByteArrayExtra("snapshot");
			String uid = data.getStringExtra("dev_uid");
			for (SchoolDevice dev : devList) {
				// UIDs are compared case-insensitively, and every row with a matching UID gets the
				// new snapshot.
				if (snapshot != null && dev.uid.equalsIgnoreCase(uid)) {
					dev.snapshot = DatabaseManager.getBitmapFromByteArray(snapshot);
				}
			}
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 1 && resultCode == AddInviteCodeActivity.RESULTCODE_ADDCODE) {
			// 家长添加了班级代码，重新获取摄像机
			queryDevices();
		}
	}

	/**
	 * Linear, case-insensitive search of the shared CameraList; returns null when no camera has
	 * that UID.
	 */
	private MyCamera findCamera(String uid) {
		for (MyCamera camera : CameraList) {
			if (camera.getUID().equalsIgnoreCase(uid)) {
				return camera;
			}
		}
		return null;
	}

	/**
	 * 从本地表读出摄像机，刷新列表、CameraList 和 devInfoList
	 */
	private void loadFromDB() {
		// Both lists are cleared together and refilled in the same loop, which keeps their indexes
		// aligned.
		devList.clear();
		devInfoList.clear();
		// The new camera list is built separately so that the old CameraList can be compared
		// against it before being replaced.
		List<MyCamera> cameras = new ArrayList<MyCamera>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = new DatabaseManager(getActivity(), TApplication.db_name).getReadableDatabase();
			cursor = db.rawQuery("select * from querydevicebytype", null);
			while (cursor.moveToNext()) {
				SchoolDevice dev = new SchoolDevice();
				dev.name = cursor.getString(cursor.getColumnIndex("name"));
				dev.uid = cursor.getString(cursor.getColumnIndex("device_uid"));
				dev.area = cursor.getInt(cursor.getColumnIndex("area"));
				dev.gradeName = cursor.getString(cursor.getColumnIndex("gradeName"));
				dev.className = cursor.getString(cursor.getColumnIndex("className"));
				dev.password = cursor.getString(cursor.getColumnIndex("password"));
				dev.onTime = cursor.getString(cursor.getColumnIndex("on_time"));
				dev.offTime = cursor.getString(cursor.getColumnIndex("off_time"));
				// The snapshot is read by fixed column position, not by name. A null or empty blob
				// leaves snapshot null.
				byte[] snapshot = cursor.getBlob(13);
				if (snapshot != null && snapshot.length > 0) {
					dev.snapshot = DatabaseManager.getBitmapFromByteArray(snapshot);
				}
				devList.add(dev);
				DevInfo info = new DevInfo();
				info.device_uid = dev.uid;
				info.eventNotification = cursor.getInt(cursor.getColumnIndex("event_notification"));
				devInfoList.add(info);
				// 同一UID沿用已有的摄像机对象（保持连接）
				MyCamera camera = findCamera(dev.uid);
				if (camera == null) {
					// Newly created cameras always use the account admin with the row's password.
					camera = new MyCamera(dev.name, dev.uid, "admin", dev.password);
				}
				cameras.add(camera);
			}
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Cameras not carried into the new list are disconnected before CameraList is replaced, so
		// removed devices do not keep their sessions.
		for (MyCamera camera : CameraList) {
			if (!cameras.contains(camera)) {
				camera.disconnect();
			}
		}
		// The list is cleared and refilled in place rather than reassigned, so code holding the
		// static list sees the new contents.
		CameraList.clear();
		CameraList.addAll(cameras);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 从服务器获取学校的摄像机，存入本地表
	 */
	private void queryDevices() {
		// Posts type 0 asynchronously. Errors are only logged, which leaves the list as loaded
		// from the table.
		OkHttpClientManager.postAsyn("http://api.example:3003/queryDeviceByType",
				new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("type", "0") },
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						ExceptionUtil.handleException(e);
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							// Acts only when status is 1 and the fragment is still attached,
							// because both saveDevices and loadFromDB need an activity to open the
							// database.
							if (jsonObj.getInt("status") == 1 && getActivity() != null) {
								saveDevices(jsonObj.getJSONArray("data"));
								// Reloading after the save makes the list show exactly what the
								// table now holds.
								loadFromDB();
							}
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}
				});
	}

	/**
	 * 新设备加入本地表，已有的更新服务器字段（保留本地的年级、班级、截图和事件通知），服务器上没有的删除
	 */
	private void saveDevices(JSONArray array) throws Exception {
		DatabaseManager manager = new DatabaseManager(getActivity(), TApplication.db_name);
		List<String> uids = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			String uid = obj.getString("device_uid");
			int areaId = obj.getInt("area_id");
			int area = obj.getInt("area");
			// Each server UID is recorded so that the final pass can delete rows the server no
			// longer returns.
			uids.add(uid);
			SQLiteDatabase db = manager.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from querydevicebytype where device_uid = ?", new String[] { uid });
			// A row with the same UID, area and area_id gets its server fields updated while
			// keeping its local values. The else branch handles two cases: the same UID with a
			// changed area gets a new place, and an unknown UID gets a new row.
			if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("area")) == area
					&& cursor.getInt(cursor.getColumnIndex("area_id")) == areaId) {
				// The local grade, class, channel and notification values are read before the
				// update so that they carry over into it.
				int gradeId = cursor.getInt(cursor.getColumnIndex("gradeId"));
				String gradeName = cursor.getString(cursor.getColumnIndex("gradeName"));
				String className = cursor.getString(cursor.getColumnIndex("className"));
				int channel = cursor.getInt(cursor.getColumnIndex("camera_channel"));
				int notification = cursor.getInt(cursor.getColumnIndex("event_notification"));
				cursor.close();
				db.close();
				manager.updateDevByUID(obj.getString("id"), obj.getString("name"), uid, areaId, area, gradeId, gradeName,
						className, obj.getString("password"), obj.getString("on_time"), obj.getString("off_time"),
						obj.getInt("read"), channel, notification);
			} else {
				// The place is looked up while the database is still open. place[0] is always a
				// numeric string, so parseInt below cannot fail.
				boolean exists = cursor.getCount() > 0;
				String[] place = placeOf(db, area, areaId);
				cursor.close();
				db.close();
				if (exists) {
					manager.updateDevAreaByUID(uid, areaId, area, Integer.parseInt(place[0]), place[1], place[2]);
				} else {
					// A new row starts with channel 0 and event notification 3, which DevInfo
					// defines as ring and vibrate.
					manager.addDevByType(obj.getString("id"), obj.getString("name"), uid, areaId, area,
							Integer.parseInt(place[0]), place[1], place[2], obj.getString("password"),
							obj.getString("on_time"), obj.getString("off_time"), obj.getInt("read"), 0, 3);
				}
			}
		}
		// Second pass: rows whose UID was not in the reply are collected first and removed only
		// after the cursor closes, so the table is not changed while it is being read.
		SQLiteDatabase db = manager.getReadableDatabase();
		Cursor cursor = db.rawQuery("select device_uid from querydevicebytype", null);
		List<String> gone = new ArrayList<String>();
		while (cursor.moveToNext()) {
			if (!uids.contains(cursor.getString(0))) {
				gone.add(cursor.getString(0));
			}
		}
		cursor.close();
		db.close();
		for (String uid : gone) {
			manager.removeDeviceByTypeByUID(uid);
		}
	}

	/**
	 * 区域的年级id、年级名、班级名（与区域选择页面返回的一致），名称从本地保存的年级、班级、公共区中查找
	 */
	private String[] placeOf(SQLiteDatabase db, int area, int areaId) {
		// These defaults are used for any area other than 1 or 2: grade id "0", the grade name 未定义
		// and an empty class name.
		String[] place = { "0", "未定义", "" };
		// Area 2 is a public area. The grade name is the fixed text 公共区, and the class slot takes
		// the area's name from areaQueryAll.
		if (area == 2) {
			place[1] = "公共区";
			Cursor c = db.rawQuery("select name from areaQueryAll where id = ?", new String[] { String.valueOf(areaId) });
			if (c.moveToFirst()) {
				place[2] = c.getString(0);
			}
			c.close();
		} else if (area == 1) {
			place[1] = "";
			Cursor c = db.rawQuery("select c.name, c.grade, g.name from classQuery c left join gradeQueryAll g on g.id = c.grade "
					+ "where c.class = ?", new String[] { String.valueOf(areaId) });
			// With no matching class, the grade id stays "0" and both names stay empty.
			if (c.moveToFirst()) {
				place[2] = c.getString(0);
				place[0] = String.valueOf(c.getInt(1));
				// For example, a class row with grade 5 and no gradeQueryAll entry yields {"5",
				// "", class name}.
				place[1] = c.isNull(2) ? "" : c.getString(2);
			}
			c.close();
		}
		return place;
	}

	/**
	 * Handles broadcasts from other screens. ADD appends one device built from the extras, DEL
	 * drops rows by UID, and ALERT reloads everything from the table.
	 */
	class DeviceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_ADD_DEVICE".equals(intent.getAction())) {
				// 新设备由添加页面写入本地表（在后台线程），这里按广播内容直接加入列表
				Bundle extras = intent.getExtras();
				String uid = extras.getString("dev_uid");
				// The broadcast is ignored if a camera with that UID already exists, so a repeated
				// broadcast adds no duplicate row.
				if (findCamera(uid) == null) {
					SchoolDevice dev = new SchoolDevice();
					dev.name = extras.getString("dev_nickname");
					dev.uid = uid;
					dev.password = extras.getString("view_pwd");
					dev.area = extras.getInt("area");
					dev.gradeName = extras.getString("gradeName");
					dev.className = extras.getString("className");
					dev.onTime = extras.getString("on_time");
					dev.offTime = extras.getString("off_time");
					devList.add(dev);
					DevInfo info = new DevInfo();
					info.device_uid = uid;
					// The value 3 matches the default written for new rows in saveDevices.
					info.eventNotification = 3;
					devInfoList.add(info);
					// Unlike loadFromDB, the account here comes from the view_acc extra instead of
					// the fixed admin.
					CameraList.add(new MyCamera(dev.name, uid, extras.getString("view_acc"), dev.password));
					adapter.notifyDataSetChanged();
				}
			} else if ("ACTION_DEL_DEVICE".equals(intent.getAction())) {
				String uid = intent.getStringExtra("dev_uid");
				// The loop walks backwards so that removing an index does not shift the rows still
				// to be checked. devInfoList loses the same index, which relies on the two lists
				// staying aligned.
				for (int i = devList.size() - 1; i >= 0; i--) {
					if (devList.get(i).uid.equalsIgnoreCase(uid)) {
						devList.remove(i);
						devInfoList.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
			} else if ("ACTION_ALERT_DEVICE".equals(intent.getAction())) {
				// Rebuilds the rows, CameraList and devInfoList from the local table.
				loadFromDB();
			}
		}
	}

	/**
	 * Draws each devList entry as its name and snapshot; item ids are just positions.
	 */
	class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return devList.size();
		}

		@Override
		public Object getItem(int position) {
			return devList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but the name and the image are set every time, so nothing
			// stale remains from the previous row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.device_list, parent, false);
			}
			SchoolDevice dev = devList.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(dev.name);
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			if (dev.snapshot != null) {
				img.setImageBitmap(dev.snapshot);
			} else {
				img.setImageResource(R.drawable.no_video);
			}
			return convertView;
		}
	}
}
