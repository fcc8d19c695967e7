/*
 * Shows a camera's model and firmware version and offers Wi-Fi, alarm and time settings, firmware
 * update, reboot and delete for it. The camera is picked from MainTab02.CameraList by the dev_uid
 * extra, and this activity registers as its IOTC listener. Requests go out through sendIOCtrl, and
 * replies come back through receiveIOCtrlData, which hands them to the handler for parsing and
 * view updates. onCreate must read the extras before looking up the camera, and must find the
 * views before wiring listeners or sending the info request. Deletion posts a server request per
 * stored device row, with a re-login path, and ends by dropping the camera, its database rows and
 * the screen and broadcasting ACTION_DEL_DEVICE.
 */
package cn.bradalio.ppjy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.fragment.MainTab02;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.ToastUtil;
import cn.bradalio.ppjy.view.CustomDialog;

import com.squareup.okhttp.Request;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级设置
 *
 */
public class AdvancedSettingActivity extends BaseActivity implements IRegisterIOTCListener {
	private TextView tvDevType;
	private TextView tvFirmwareVersion;
	private int version;
	private String devUID;
	private String devPassword;
	private int devArea;
	private RelativeLayout rlWifiSetting;
	private RelativeLayout rlWarnSetting;
	private RelativeLayout rlTimeSetting;
	private RelativeLayout rlFirmUpdate;
	private Button btnDevDelete;
	private ImageView ivBack;
	private CustomDialog.Builder builder;
	private Button btnDevRestart;
	/**
	 * Stays null when no camera in CameraList matches devUID; in that case the info request,
	 * firmware request, reboot and camera cleanup are all skipped.
	 */
	private MyCamera mCamera;
	/**
	 * Created along with the activity, so messages are handled on the main thread; msg.what
	 * carries the IOCtrl message type and the "data" entry carries the raw reply payload.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case 817:
				// Payload layout read here: bytes 0-15 hold the zero-terminated model text, bytes
				// 16-31 are copied into bytVender, and a little-endian int at offset 32 is the
				// version. For example, bytes 04 03 02 01 at that offset read as 0x01020304 and
				// are shown as 1.2.3.4.
				byte[] bytModel = new byte[16];
				byte[] bytVender = new byte[16];
				System.arraycopy(data, 0, bytModel, 0, 16);
				System.arraycopy(data, 16, bytVender, 0, 16);
				String model = getString(bytModel);
				version = Packet.byteArrayToInt_Little(data, 32);
				tvDevType.setText(model);
				tvFirmwareVersion.setText(getVersion(version));
				
				// Clears the bold italic style set in initDeviceInfo, so the fields now read as
				// real values rather than the placeholder.
				tvDevType.setTypeface(null, Typeface.NORMAL);
				tvFirmwareVersion.setTypeface(null, Typeface.NORMAL);
				break;
			case 8205:
				// A zero int at offset 0 shows the reboot-success toast; any other value shows the
				// failure toast.
				int result = Packet.byteArrayToInt_Little(data, 0);
				if (result == 0) {
					Toast.makeText(AdvancedSettingActivity.this,
							getText(R.string.tips_reboot_ok).toString(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AdvancedSettingActivity.this,
							getText(R.string.tips_reboot_fail).toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 8263:
				// The state is the little-endian int at offset 4: state 1 opens the upgrade
				// dialog, state 3 does nothing, and every other value shows the update-disabled
				// toast.
				int state = Packet.byteArrayToInt_Little(data, 4);
				if (state == 1) {
					// The builder is kept and reused for later replies, so its title, message and
					// both buttons are set again each time.
					if (builder == null) {
						builder = new CustomDialog.Builder(AdvancedSettingActivity.this);
					}
					builder.setTitle("固件升级");
					builder.setMessage(getString(R.string.txtBtnUpdateEnable));
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// The labels are swapped relative to the roles: the positive button reads
					// cancel and only dismisses, while this negative button sends type 8262 with
					// argument 1. The firmware row sends the same type with argument 0.
					builder.setNegativeButton("升级", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (mCamera == null) {
								return;
							}
							System.out.println("发送固件升级请求");
							mCamera.sendIOCtrl(0, 8262, AVIOCTRLDEFs.SMsgAVIoctrlGetUpdateReq.parseContent(1));
						}
					});
					builder.create().show();
				} else if (state == 2) {
					ToastUtil.show(AdvancedSettingActivity.this, getString(R.string.txtBtnUpdateDisable));
				} else if (state == 3) {
					
				} else {
					ToastUtil.show(AdvancedSettingActivity.this, getString(R.string.txtBtnUpdateDisable));
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_setting);
		// Order matters: devUID must be read before the camera lookup, and the views must exist
		// before listeners are attached or placeholder text is set.
		getDataFromSetting();
		initIRegisterIOTCListener();
		findViews();
		initListener();
		initDeviceInfo();
	}
	/**
	 * 获取数据
	 */
	private void getDataFromSetting(){
		// dev_uid selects the camera, and dev_area is passed on in the delete broadcast.
		devUID = getIntent().getExtras().getString("dev_uid");
		devPassword = getIntent().getExtras().getString("dev_password");
		devArea=getIntent().getExtras().getInt("dev_area");
	}
	/**
	 * 初始化设备信息接口 
	 */
	private void initIRegisterIOTCListener(){
		// UIDs are compared ignoring case, and the loop stops at the first match. Registering
		// sends that camera's callbacks to this activity until onDestroy or deletion unregisters
		// it.
		for (MyCamera camera: MainTab02.CameraList) {
			if (devUID.equalsIgnoreCase(camera.getUID())) {
				this.mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
	}
	/**
	 * 初始化设备信息
	 */
	private void initDeviceInfo(){
		// The placeholder text in bold italic stays until the handler parses the device-info
		// reply; without a camera it never changes.
		tvDevType.setText(getText(R.string.tips_wifi_retrieving));
		tvFirmwareVersion.setText(getText(R.string.tips_wifi_retrieving));
		tvDevType.setTypeface(null, Typeface.BOLD_ITALIC);
		tvFirmwareVersion.setTypeface(null, Typeface.BOLD_ITALIC);
		if (mCamera != null) {
			mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		}
	}
	/**
	 * 监听
	 */
	private void initListener(){
		rlWifiSetting.setOnClickListener(new AdvancedOnClickListener());
		rlWarnSetting.setOnClickListener(new AdvancedOnClickListener());
		rlTimeSetting.setOnClickListener(new AdvancedOnClickListener());
		rlFirmUpdate.setOnClickListener(new AdvancedOnClickListener());
		btnDevDelete.setOnClickListener(new AdvancedOnClickListener());
		btnDevRestart.setOnClickListener(new AdvancedOnClickListener());
		ivBack.setOnClickListener(new AdvancedOnClickListener());
	}
	/**
	 * 控件实例化绑定
	 */
	private void findViews(){
		tvDevType=(TextView)findViewById(R.id.tv_dev_type);
		tvFirmwareVersion=(TextView)findViewById(R.id.tv_firmware_version);
		rlWifiSetting=(RelativeLayout)findViewById(R.id.rl_wifi_setting);
		rlWarnSetting=(RelativeLayout)findViewById(R.id.rl_warn_setting);
		rlTimeSetting=(RelativeLayout)findViewById(R.id.rl_time_setting);
		rlFirmUpdate=(RelativeLayout)findViewById(R.id.rl_firmware_update);
		btnDevDelete=(Button)findViewById(R.id.btn_dev_delete);
		btnDevRestart=(Button)findViewById(R.id.btn_dev_restart);
		ivBack=(ImageView)findViewById(R.id.iv_return_tab02_advancedSetting);
	}
	/**
	 * 监听按钮事件
	 */
	class AdvancedOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The child settings screens get the camera only through dev_uid; the Wi-Fi screen
			// additionally gets type 0.
			switch (v.getId()) {
			case R.id.iv_return_tab02_advancedSetting:
				finish();
				break;
			case R.id.rl_wifi_setting:
				Intent intent=new Intent(AdvancedSettingActivity.this, WifiSettingActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("dev_uid", devUID);
				startActivity(intent);
				break;
			case R.id.rl_warn_setting:
				Intent warnIntent=new Intent(AdvancedSettingActivity.this, WarnSettingActivity.class);
				warnIntent.putExtra("dev_uid", devUID);
				startActivity(warnIntent);
				break;
			case R.id.rl_time_setting:
				Intent timeIntent=new Intent(AdvancedSettingActivity.this,TimeZoneActivity.class);
				timeIntent.putExtra("dev_uid", devUID);
				startActivity(timeIntent);
				break;
			case R.id.rl_firmware_update:
				if (mCamera == null) {
					break;
				}
				System.out.println("发送固件升级请求");
				mCamera.sendIOCtrl(0, 8262, AVIOCTRLDEFs.SMsgAVIoctrlGetUpdateReq.parseContent(0));
				break;
			case R.id.btn_dev_delete:
				showDialogAndDEL();
				break;
			case R.id.btn_dev_restart:
				showDialogAndRestart();
				break;
			}
		}
	}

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
		// Replies from other cameras are ignored. The channel and payload are copied into a
		// Message, so the handler does the parsing instead of this callback.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	@Override
	public void receiveExtraInfo(Camera camera, int avChannel, int eventType, int recvFrame, int dispFrame) {
		
	}
	/**
	 * 字节数组转字符串（遇到0结束）
	 */
	private static String getString(byte[] data) {
		// Reads bytes as characters up to the first zero byte: for example 'A','B',0,'C' gives
		// "AB". If there is no zero byte, the whole array is used.
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0) {
				sBuilder.append((char)data[i]);
			} else {
				break;
			}
		}
		return sBuilder.toString();
	}
	/**
	 * 版本信息组成
	 */
	private String getVersion(int version) {
		byte[] bytVer = new byte[4];
		StringBuffer sb = new StringBuffer();
		bytVer[3] = (byte)(version);
		bytVer[2] = (byte)(version >>> 8);
		bytVer[1] = (byte)(version >>> 16);
		bytVer[0] = (byte)(version >>> 24);

		sb = sb.append(bytVer[0] & 0xFF);
		sb = sb.append('.');
		sb = sb.append(bytVer[1] & 0xFF);
		sb = sb.append('.');
		sb = sb.append(bytVer[2] & 0xFF);
		sb = sb.append('.');
		sb = sb.append(bytVer[3] & 0xFF);
		return sb.toString();
	}
	/**
	 * 显示对话框重启
	 */
	private void showDialogAndRestart() {
		// With no network no dialog appears; confirming sends type 8204 on channel 0, provided a
		// camera was found.
		if(NetworkUtil.checkNetWorkStatus(this)){
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getText(R.string.tips_warning))
					.setMessage(getText(R.string.tips_isdevreboot))
					.setPositiveButton(getText(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (mCamera != null) {
										mCamera.sendIOCtrl(
												0,
												8204,
												AVIOCTRLDEFs.SMsgAVIoctrlSetDevRebootReq
												.parseContent());
									}
								}
							})
					.setNegativeButton(getText(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}
	/**
	 * 重启摄像头
	 */
	private void restartDevice(){
		mCamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_AUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
		mCamera.disconnect();
	}
	/**
	 * 显示对话框删除摄像头
	 */
	private void showDialogAndDEL() {
		new AlertDialog.Builder(this,AlertDialog.THEME_TRADITIONAL).setTitle("删除摄像头").setMessage("确定删除")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteDevice();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	/**
	 * 删除摄像头
	 */
	private void deleteDevice(){
		if(NetworkUtil.checkNetWorkStatus(this)){
		SQLiteDatabase  db=null;
		Cursor cursor=null;
		try {
			DatabaseManager manager=new DatabaseManager(this, TApplication.db_name);
			db = manager.getReadableDatabase();
			// Each local row stored for this UID holds a server id in column 1, and one delete
			// request is posted per row. With no rows nothing is sent and the screen stays open.
			cursor = db.rawQuery("select * from querydevicebytype where device_uid = ?", new String[]{devUID});
			while (cursor.moveToNext()){
				Log.i("cursor",""+cursor.getString(1));
				final String dev_id = cursor.getString(1);

					OkHttpClientManager.postAsyn( "http://api.server.example:3003/deviceDelById ",
							new OkHttpClientManager.Param[]{
									new OkHttpClientManager.Param("id", dev_id)
							},
							new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
								}

								@Override
								public void onResponse(String response) {
									Log.i("删除摄像头", response);
									try {
										JSONObject jsonObj = new JSONObject(
												response);
										int status = jsonObj
												.getInt("status");
										// Status 1 removes the camera locally; any other status
										// goes to LoginAgain, which decides from errno.
										if (1 == status) {
											delDevAndDb();
										} else {
											LoginAgain(jsonObj);
										}

									} catch (Exception e) {
										ExceptionUtil.handleException(e);
									}
								}
							});
			}
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		} finally {
			// The cursor and database are closed once the loop has queued the requests; the
			// callbacks use only the dev_id copied into a final local.
			if(cursor!=null){
			cursor.close();
			}
			if(db!=null){
			db.close();
			}
		}
		}
	}
	/**
	 * 删除摄像头及数据库
	 */
	private void delDevAndDb(){
		// Stopping, disconnecting and unregistering the camera run on a new thread, while the
		// database removal, broadcast and finish continue at once without waiting for that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mCamera != null) {
					mCamera.stop(0);
					mCamera.disconnect();
					mCamera.unregisterIOTCListener(AdvancedSettingActivity.this);
					MainTab02.CameraList.remove(mCamera);
				}
			}
		}).start();
		DatabaseManager manager = new DatabaseManager(this,
				TApplication.db_name);
		manager.removeDeviceByTypeByUID( devUID);
		// Receivers of ACTION_DEL_DEVICE get both the UID and the area to update their own views.
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid",devUID);
		bundle.putInt("dev_area",devArea);
		Intent it = new Intent();
		it.setAction("ACTION_DEL_DEVICE");
		it.putExtras(bundle);
		sendBroadcast(it);
		finish();
	}
	/**
	 * 重新登录
	 */
	private void LoginAgain(JSONObject jsonObj) throws JSONException {
		// errno 1011 logs in again with the stored phone, password and role, and on status 1
		// repeats deleteDevice from the database query. errno 1020 removes the camera locally as
		// if the delete had succeeded. Any other errno shows responseText.
		if (1011 == jsonObj.getInt("errno")) {
			OkHttpClientManager.postAsyn( "http://api.server.example:3003/login",
					new OkHttpClientManager.Param[]{
							new OkHttpClientManager.Param("phone", TApplication.user),
							new OkHttpClientManager.Param("password", TApplication.psw),
							new OkHttpClientManager.Param("role", TApplication.role)
					},
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							ExceptionUtil.handleException(e);
						}
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObj = new JSONObject(
										response);
								int status = jsonObj
										.getInt("status");
								if (1 == status) {
									deleteDevice();
								} else {
									ToastUtil.show(
											AdvancedSettingActivity.this,
											getString(R.string.network_weak));
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}
						}
					});
		} else if (1020 == jsonObj.getInt("errno")) {
			delDevAndDb();
		} else {
			String resp=jsonObj.getString("responseText");
			ToastUtil.show(this, resp);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering keeps camera callbacks from reaching this destroyed activity; after a
		// delete, delDevAndDb has already removed the listener.
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
	}

}
