/*
 * Collects a camera UID, security code, nickname and area choice, checks them, and registers the
 * device with a server. When that succeeds, it fetches the server's device list, saves the
 * matching record to a local SQLite table, broadcasts ACTION_ADD_DEVICE and finishes. The UID can
 * be typed, returned by the barcode scanner through onActivityResult, or picked from a LAN search
 * dialog. The class, grade and area ids are shared fields: the area picker's result or the
 * SortReceiver broadcast sets them, and confirmOk reads them when it builds the request. A
 * full-screen popup covers the form while requests run, and dismissPop removes it.
 */
package cn.bradalio.ppjy.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.SearchLanAdapter;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.SearchLanInfo;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager.Param;
import cn.bradalio.ppjy.helper.OkHttpClientManager.ResultCallback;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.JudgeUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.StringUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.squareup.okhttp.Request;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备 添加设备时还需要进行sort设置
 *
 */
public class AddDeviceActivity extends BaseActivity implements
		IRegisterIOTCListener {
	private String tag = "AddDeviceActivity";
	private EditText etUID;
	private EditText edtSecurityCode;
	private TextView tvShowArea;
	private EditText etDevName;
	/**
	 * Holds LAN search results. search clears it on the UI thread, a worker thread fills it, and
	 * then the adapter and the item click read it back on the UI thread.
	 */
	private List<SearchLanInfo> list = new ArrayList<SearchLanInfo>();
	private static final String ZXING_DOWNLOAD_URL = "http://push.iotcplatform.com/release/BarcodeScanner.apk";
	/**
	 * Request code for the scanner. onActivityResult reads the "result" extra only when this code
	 * comes back with RESULT_OK.
	 */
	private final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 0;
	/**
	 * Request code for the area picker. Its result is accepted only with result code 2000, not
	 * RESULT_OK.
	 */
	private static final int REQUEST_TO_AREAFIRACTIVITY = 2010;
	private LinearLayout rootView;
	/**
	 * LAN-result popup built by initPopView and closed by dismissPopWindow.
	 */
	private PopupWindow pop;
	/**
	 * Blocking popup built by initView. It is shown while the add request and the follow-up
	 * requests run.
	 */
	private PopupWindow popupWindow;
	private ListView listResult;
	private SortReceiver sortReceiver;

	/**
	 * Sent as area_id whenever areaId is not 0.
	 */
	private int classId = 0;
	/**
	 * Chooses the parameter set in confirmOk: 0 sends area "0" with no area_id, 1 sends area "2",
	 * and any other value sends area "1".
	 */
	private int areaId = 0;
	private int gradeId = 0;
	private String areaParams;
	/**
	 * Grade or area label. It is shown in tvShowArea and passed to addDeviceInDB as the grade
	 * name, and it starts as "未定义" until a selection arrives.
	 */
	private String area = "未定义";
	private String className;
	/**
	 * Rebuilt on every confirmOk call, so a call made after re-login sends the current form
	 * values.
	 */
	private Param[] param;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_video);
		// findViews must run first, because filterName attaches its watcher to etDevName and
		// initView's popup is later shown over rootView.
		findViews();
		initView();
		filterName();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerBroadReceiver();
	}
	
	private void registerBroadReceiver() {
		sortReceiver = new SortReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SORT_DEVICE");
		// From API 33, a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(sortReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sortReceiver, filter);
		}
	}

	private void initView() {
		View contentView = this.getLayoutInflater().inflate(
				R.layout.activity_pop_dialog_menu, null);
		popupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Strips characters that StringUtil.stringFilter rejects from the nickname and caps its length
	 * at mMaxLenth (12) characters.
	 */
	private void filterName() {
		etDevName.addTextChangedListener(new TextWatcher() {
			int mMaxLenth = 12;
			private int cou = 0;
			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cou = before + count;
				String editable = etDevName.getText().toString();
				String str = StringUtil.stringFilter(editable);
				// Resets the text only when the filter changed it. setText fires this watcher
				// again, and on that second pass the strings are equal, so the recursion stops.
				if (!editable.equals(str)) {
					etDevName.setText(str);
				}
				// setText puts the cursor back at the start, so it is moved to the end to keep
				// typing natural.
				etDevName.setSelection(etDevName.length());
				cou = etDevName.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: typing a 13th character gives cou 13 with the cursor at 13, so
				// s.delete(12, 13) removes the new character and keeps the first 12.
				if (cou > mMaxLenth) {
					selectionEnd = etDevName.getSelectionEnd();
					s.delete(mMaxLenth, selectionEnd);
				}
			}
		});
	}

	private void findViews() {
		etUID = (EditText) findViewById(R.id.et_UID);
		edtSecurityCode = (EditText) findViewById(R.id.et_SecurityCode);
		tvShowArea = (TextView) findViewById(R.id.tv_area_show);
		etDevName = (EditText) findViewById(R.id.et_devName);
		rootView = (LinearLayout) findViewById(R.id.rootView);
	}

	/**
	 * Dispatches clicks by view id. Ids not listed fall through to default and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_return_tab02_addvideo:
			finish();
			break;

		case R.id.btn_scan:
			scan();
			break;
		
			
		case R.id.rl_addDev:
			// Opens the area picker. The chosen area and ids come back through onActivityResult.
			Intent intent = new Intent(AddDeviceActivity.this, AreaFirActivity.class);
			startActivityForResult(intent, REQUEST_TO_AREAFIRACTIVITY);
			break;

		case R.id.btn_commit_addVideo:
			confirmOk();
			break;
			
		case R.id.btn_search:
			search();
			break;

		default:
			break;
		}
	}

	private void confirmOk() {
		// With no network, the method returns without any message or request.
		if (NetworkUtil.checkNetWorkStatus(AddDeviceActivity.this)) {

			final String dev_uid = etUID.getText().toString().trim();
			final String view_pwd = edtSecurityCode.getText().toString().trim();
			final String dev_nickname = etDevName.getText().toString().trim();

			// Checks run in a fixed order and stop at the first failure with a toast: UID,
			// security code, then nickname.
			if (TextUtils.isEmpty(dev_uid)) {
				ToastUtil.show(AddDeviceActivity.this,
						getString(R.string.enter_device_uid));
			} else if (dev_uid.length() != 20) {
				ToastUtil.show(AddDeviceActivity.this,
						getString(R.string.uid_length_limit));
			} else if (TextUtils.isEmpty(view_pwd)) {
				ToastUtil.show(AddDeviceActivity.this,
						getString(R.string.enter_code));
			} else if (JudgeUtil.judgeIsCode(view_pwd) == false) {
				ToastUtil.show(AddDeviceActivity.this,
						getString(R.string.psw_format_wrong));
			} else if (TextUtils.isEmpty(dev_nickname)) {
				ToastUtil.show(AddDeviceActivity.this,
						getString(R.string.enter_device_nick));
			} else if (JudgeUtil.judgeMatchName(dev_nickname) == false) {
				ToastUtil.show(AddDeviceActivity.this,
						getString(R.string.nick_format_wrong));
			} else {
				// Shown before the request starts. The error paths and the final success path
				// close it through dismissPop.
				popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				// With no area chosen, areaId stays 0 and no area_id parameter is sent.
				if(areaId == 0){
					areaParams = "0";
					param = new Param[] { new Param("device_uid", dev_uid),
							new Param("name", dev_nickname),
							new Param("password", view_pwd),
							new Param("type", "0"),
							new Param("area", areaParams) };
				}else if(areaId == 1){
					areaParams = "2";
					param = new Param[] { new Param("device_uid", dev_uid),
							new Param("name", dev_nickname),
							new Param("password", view_pwd),
							new Param("area_id", String.valueOf(classId)),
							new Param("type", "0"),
							new Param("area", areaParams) };
				}else{
					areaParams = "1";
					param = new Param[] { new Param("device_uid", dev_uid),
							new Param("name", dev_nickname),
							new Param("password", view_pwd),
							new Param("area_id", String.valueOf(classId)),
							new Param("type", "0"),
							new Param("area", areaParams) };
				}
				// Asynchronous post. The response callback parses JSON and either continues to
				// addDeviceInDB or hands the object to loginAgain.
				OkHttpClientManager.postAsyn("http://api.example:3003/deviceAddToSchool",
						param,
					new ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								ExceptionUtil.handleException(e);
								dismissPop();
							}
							@Override
							public void onResponse(String response) {
								System.out.println("添加视频response: " + response);
								try {
									final JSONObject jsonObj = new JSONObject(
											response);
									int status = jsonObj.getInt("status");
									// A status of 1 means the device was added. Any other status
									// goes to loginAgain, which picks between re-login and showing
									// the server's message.
									if (status == 1) {
										// gradeId, area and className are read from the fields
										// when the response arrives, not when the button was
										// pressed.
										addDeviceInDB(dev_uid, gradeId,area,className);
									} else {
										loginAgain(jsonObj);
									}
								} catch (Exception e) {
									ExceptionUtil.handleException(e);
									dismissPop();
								}
							}

						}
								);
			}

		}
	}
	
	/**
	 * Queries every type-0 device from the server and looks for the one whose device_uid equals
	 * myDevUid. For that entry it stores or updates the local row on a background thread,
	 * broadcasts the details, closes the popup and finishes the activity. If no entry matches,
	 * none of this happens.
	 */
	private void addDeviceInDB(final String myDevUid,final int myGradeId,final String myGradeName,final String myClassName){
		OkHttpClientManager.postAsyn("http://api.example:3003/queryDeviceByType",
				new Param[] { new Param("type", "0") },
				new ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						ExceptionUtil.handleException(e);
					}
					@Override
					public void onResponse(String response) {
						System.out.println("addDeviceInDb");
						try {
							JSONObject jsonObj = new JSONObject(response);
							int status = jsonObj.getInt("status");
							if (status == 1) {
								JSONArray array = jsonObj.getJSONArray("data");
								if (array.length() != 0) {
									// Each entry's fields are all read before the UID comparison,
									// so a missing key in any entry throws and skips the rest of
									// the array.
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										final String dev_id = obj
												.getString("id");
										final String nickName = obj
												.getString("name");
										final String device_uid = obj
												.getString("device_uid");
										final int area_id = obj
												.getInt("area_id");
										final int area = obj.getInt("area");
										final String password = obj
												.getString("password");
	                                    final String on_time = obj.getString("on_time");
	    									final String off_time = obj.getString("off_time");
	    									final int read = obj.getInt("read");
										if (device_uid.equals(myDevUid)) {

											// Database work runs off the UI thread, concurrently
											// with the broadcast and finish that follow. The
											// activity can therefore finish before the row is
											// written.
											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														DatabaseManager manager = new DatabaseManager(
																AddDeviceActivity.this,
																TApplication.db_name);
														SQLiteDatabase sqlDb = manager
																.getReadableDatabase();
														Cursor cursor = sqlDb
																.rawQuery(
																		"select * from querydevicebytype where device_uid = ?",
																		new String[] { device_uid });
														System.out.println("哔哩哔哩"
																+ device_uid
																+ " "
																+ cursor.getCount());
														// A count of 0 means the UID is new, so a row is
														// inserted. Otherwise the existing row is updated by
														// UID, so adding the same camera twice does not
														// create a second row.
														if (cursor.getCount() == 0) {
															manager.addDevByType(
																	dev_id,
																	nickName,
																	device_uid,
																	area_id,
																	area,
																	myGradeId,
																	myGradeName,
																	myClassName,
																	password,
																	on_time,
																	off_time,
																	read, 0, 3);
														} else {
															manager.updateDevByUID(
																	dev_id,
																	nickName,
																	device_uid,
																	area_id,
																	area,
																	myGradeId,
																	myGradeName,
																	myClassName,
																	password,
																	on_time,
																	off_time,
																	read, 0, 3);
														}
														// Toasts must be posted from the UI thread. The
														// application context stays valid after this
														// activity finishes.
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																ToastUtil
																		.show(getApplicationContext(), "添加摄像机成功");
															}
														});

													} catch (Exception e) {
														ExceptionUtil
																.handleException(e);
													}
												}
											}).start();
											// The extras combine the server record with the grade
											// and class names chosen in this screen. view_acc is
											// always the fixed value "admin".
											Bundle extras = new Bundle();
											extras.putString("dev_nickname",
													nickName);
											extras.putString("dev_uid",
													device_uid);
											extras.putString("view_acc",
													"admin");
											extras.putString("view_pwd",
													password);
											extras.putInt("area_id", area_id);
											extras.putInt("area", area);
											extras.putInt("gradeId", myGradeId);
											extras.putString("gradeName", myGradeName);
											extras.putString("className", myClassName);
											extras.putString("on_time",on_time);
											extras.putString("off_time",off_time);
											extras.putInt("read", read);
											Intent intent = new Intent();
											// Other components listening for ACTION_ADD_DEVICE
											// receive the new device through these extras.
											intent.setAction("ACTION_ADD_DEVICE");
											intent.putExtras(extras);
											sendBroadcast(intent);
											dismissPop();

											finish();
										}

									}
								}

							}
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					
					}
				});

	}
	
		/**
		 * errno 1011 triggers a login with the credentials held in TApplication. If that login
		 * returns status 1, confirmOk runs again, re-reading the form and resending the add
		 * request. Any other errno shows the server's responseText. A missing "errno" throws
		 * JSONException to the caller, whose catch closes the popup.
		 */
		private void loginAgain(JSONObject jsonObj) throws JSONException {
		if (jsonObj.getInt("errno") == 1011) {
			OkHttpClientManager.postAsyn("http://api.example:3003/login",
					new Param[] { new Param("phone", TApplication.user),
							new Param("password", TApplication.psw),
							new Param("role", TApplication.role)
							},
							new ResultCallback<String>() {
							@Override
							public void onError(Request request,
								Exception e) {
								ExceptionUtil.handleException(e);	
							}
							@Override
							public void onResponse(String response) {
								try {
									JSONObject jsonObj = new JSONObject(
											response);
									if (jsonObj.getInt("status") == 1) {
										confirmOk();
									} else {
										ToastUtil
												.show(AddDeviceActivity.this,
														getString(R.string.network_weak));
										// A failed re-login closes the popup so the form becomes
										// usable again.
										dismissPop();
									}
								} catch (Exception e) {
									ExceptionUtil.handleException(e);
								}
								
							}
					});

		} else {
			String resp = jsonObj.getString("responseText");
			ToastUtil.show(this, resp);
			dismissPop();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sortReceiver);
	}
	
	/**
	 * Builds the LAN-result popup. Tapping the outer layout or the cancel button closes it through
	 * dismissPopWindow.
	 */
	private void initPopView() {
		View contentView = this.getLayoutInflater().inflate(
				R.layout.pop_lansearch, null);
		listResult = (ListView) contentView.findViewById(R.id.lv_search_result);
		Button btnCancel = (Button) contentView.findViewById(R.id.cancel_search);
		LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.pop_search);
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindow();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindow();
			}
		});

		pop = new PopupWindow(contentView, ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);

		pop.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Calls dismiss only when the popup is actually visible.
	 */
	private void dismissPopWindow() {
		if (pop.isShowing()) {
			pop.dismiss();
		}
	}
	
	private void dismissPop() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Shows a loading dialog and runs Camera.SearchLAN on a worker thread. When at least one
	 * device answers, it shows a bottom-anchored dialog listing UID and IP, and tapping a row
	 * copies that UID into etUID.
	 */
	private void search() {
		final Dialog dialog = createCustomDialog(getString(R.string.inSearching));
		if (dialog != null) {
			dialog.show();
		}
		Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.HoloAlertDialog));
		final AlertDialog dlg = builder.create();
		Window window = dlg.getWindow();
		LayoutInflater inflate = dlg.getLayoutInflater();
		View view = inflate.inflate(R.layout.dialog_search, null);
		dlg.setView(view);
		window.setGravity(Gravity.BOTTOM);
		final ListView lstSearchResult = (ListView) view.findViewById(R.id.lv_searchLan);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel_searchLan);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				
			}
		});
		
		// Cleared before the worker starts so results from an earlier search do not mix with new
		// ones.
		list.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					st_LanSearchInfo[] arrResp = Camera.SearchLAN();
					if (arrResp != null && arrResp.length > 0) {
						for (st_LanSearchInfo resp : arrResp) {
							// UID and IP arrive as byte arrays. trim removes trailing characters
							// at or below space, including NUL padding.
							list.add(new SearchLanInfo(
									new String(resp.UID).trim(),
									new String(resp.IP).trim()));
							System.out.println(new String(resp.UID).trim()+"=="+new String(resp.IP).trim());
						}
						// Results are shown only while the loading dialog is still open. If the
						// user cancelled it, the list fills but no result dialog appears.
						if(dialog.isShowing()){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									dialog.cancel();
									SearchLanAdapter adapter = new SearchLanAdapter(AddDeviceActivity.this, list);
									lstSearchResult.setAdapter(adapter);
									lstSearchResult.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
											etUID.setText(list.get(position).getUID());
											dlg.dismiss();
										}
									});
									dlg.show();
								}
							});
						}
					}
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
				// Runs after an empty result, an exception or success alike, so the loading dialog
				// never stays up. Dismissing an already dismissed dialog has no effect.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}
		}).start();
	}

	private void scan() {
		// The capture screen returns the scanned text in the "result" extra, which
		// onActivityResult copies into etUID.
		Intent openCameraIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(openCameraIntent,
				REQUEST_CODE_GETUID_BY_SCAN_BARCODE);
	}

	/**
	 * Returns true only when external storage reports MEDIA_MOUNTED.
	 */
	private boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Streams a network URL into a new BarcodeScanner*.apk temp file in the external storage root,
	 * 1024 bytes at a time. A URL that is not a network URL is skipped without any message.
	 */
	private void startDownload(String url) {
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			if (URLUtil.isNetworkUrl(url)) {
				URL myUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myUrl
						.openConnection();
				conn.connect();
				is = conn.getInputStream();
				if (is != null) {
					bis = new BufferedInputStream(is);
					File tempFile = File.createTempFile("BarcodeScanner",
							".apk", Environment.getExternalStorageDirectory());
					fos = new FileOutputStream(tempFile);
					byte[] buff = new byte[1024];
					int read = 0;
					// read returns -1 at end of stream, and the loop also stops on a 0-byte read.
					while ((read = bis.read(buff)) > 0) {
						fos.write(buff, 0, read);
					}
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
			}

		}
	}

	/**
	 * The two request codes are checked independently, so one callback handles both the scanner
	 * and the area picker.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		if (requestCode == REQUEST_CODE_GETUID_BY_SCAN_BARCODE
				&& resultCode == Activity.RESULT_OK) {
			String scanResult = data.getExtras().getString("result");
			etUID.setText(scanResult);
		}
		if (requestCode == REQUEST_TO_AREAFIRACTIVITY
				&& resultCode == 2000) {
			area = data.getExtras().getString("area");
			className = data.getExtras().getString("className");
			System.out.println("area: " + area);
			// The ids are updated only when the area label is non-empty. Otherwise area and
			// className change but the previous ids stay.
			if (!TextUtils.isEmpty(area)) {
				// "公共区" shows only the class name and "未定义" shows only the label. Any other area
				// shows "area-className": area "A" with class "B" shows "A-B".
				if(area.equals("公共区")){
					tvShowArea.setText(className);
				}else if(area.equals("未定义")){
					tvShowArea.setText(area);
				}else{
					tvShowArea.setText(area + "-" + className);
				}
				classId = data.getExtras().getInt("classId");
				gradeId = data.getExtras().getInt("gradeId");
				areaId = data.getExtras().getInt("areaId");
				System.out.println("classId: " + classId);
				System.out.println("areaId: " + areaId);
			}
		}
		
	}

	/**
	 * Builds an unshown loading dialog with a spinning image and the given message. Outside
	 * touches do not close it, and its cancel button dismisses and cancels it.
	 */
	private Dialog createCustomDialog(String msg) {
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_ios_style, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView iv = (ImageView) v.findViewById(R.id.img);
		TextView tv = (TextView) v.findViewById(R.id.tipTextView);
		tv.setText(msg);
		Button btn = (Button) v.findViewById(R.id.btn_loading_cancel);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.load_anim);
		iv.setAnimation(anim);

		final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadingDialog != null || loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
			}
		});
		return loadingDialog;
	}

	/**
	 * Camera listener callbacks are left empty, so this screen ignores frame, session, channel and
	 * IO-control events.
	 */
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
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
			byte[] data) {
	}

	@Override
	public void receiveExtraInfo(Camera camera, int avChannel,
			int resultExtraInfoType, int ntpServerTime, int frameCount) {
	}

	
	/**
	 * Applies an area selection delivered by ACTION_SORT_DEVICE. It uses the same display and id
	 * rules as onActivityResult, but reads the label from "gradeName". It runs on the main thread,
	 * so updating tvShowArea here is allowed.
	 */
	class SortReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent.getAction().equals("ACTION_SORT_DEVICE")){
					Bundle extras = intent.getExtras();
					area = extras.getString("gradeName");
					className = extras.getString("className");
					if (!TextUtils.isEmpty(area)) {
						if(area.equals("公共区")){
							tvShowArea.setText(className);
						}else if(area.equals("未定义")){
							tvShowArea.setText(area);
						}else{
							tvShowArea.setText(area + "-" + className);
						}
						// Set only for a non-empty label, matching onActivityResult, so the next
						// confirmOk sends these ids.
						classId = extras.getInt("classId");
						gradeId = extras.getInt("gradeId");
						areaId = extras.getInt("areaId");
						System.out.println("classId: " + classId);
						System.out.println("areaId: " + areaId);
					}
				}
			} catch (Exception e) {
				ExceptionUtil.handleException(e);
			}
		}
		
	}
}
