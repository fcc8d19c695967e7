/*
 * Shows a list of grades followed by two fixed entries, and routes the user's pick. When
 * MainTab02.isUpdateGrade is set, onCreate reads grades from the local gradeQueryAll table.
 * Otherwise it fetches them from the server, stores them with addOrUpdataGradeDB and sets the
 * flag. Either path ends in initListview. A failed fetch with error number 1011 logs in again with
 * the stored credentials and repeats the fetch. Picking the last entry returns its name with
 * result code 2000; the other entries open SortDevActivity for a result, and an ACTION_SORT_DEVICE
 * broadcast closes this screen.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.MyAdapter;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.GradeBean;
import cn.bradalio.ppjy.fragment.MainTab02;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaFirActivity extends BaseActivity {
	private PopupWindow popupWindow;
	private String returnGradeName;// 返回选择的年级名
	private String returnClassName;// 返回选择的班级名

	/**
	 * These fields are set only in onActivityResult, from the result returned by SortDevActivity.
	 */
	private int areaId;// 区域id
	private int gradeId;// 年级名对应的id
	private int classId;// 班级名对应的id
	private String tag = "AreaFirActivity";
	private FinishRecevier sortReceiver;

	/**
	 * Filled by either load path; list view positions index straight into it in the click handler.
	 */
	List<GradeBean> listGradeName = new ArrayList<GradeBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_fir);
		findViews();

		// The flag is static on MainTab02 and is set after a successful non-empty fetch, so later
		// openings read the local table instead of the network.
		if (MainTab02.isUpdateGrade) {
			getLocalData();
		} else {
			getDataFromNetword();
		}

		registerBroadReceiver();
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, or
	 * unregisterReceiver throws.
	 */
	private void registerBroadReceiver() {
		sortReceiver = new FinishRecevier();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SORT_DEVICE");
		registerReceiver(sortReceiver, filter);
	}

	private void getLocalData() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			DatabaseManager manager = new DatabaseManager(AreaFirActivity.this,
					TApplication.db_name);
			db = manager.getReadableDatabase();
			cursor = db.rawQuery("select * from gradeQueryAll", null);

			while (cursor.moveToNext()) {
				// Columns 1 and 2 are read as id and name, so column 0 is skipped; a null column
				// leaves that bean field unset.
				String id = cursor.getString(1);
				String name = cursor.getString(2);
				GradeBean gradeBean = new GradeBean();
				if (id != null) {
					gradeBean.setId(id);
				}
				if (name != null) {
					gradeBean.setGradeName(name);
				}
				listGradeName.add(gradeBean);
			}
			// Runs even when the table is empty, which gives a list holding only the two fixed
			// entries.
			initListview();
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}

		}
	}

	private void getDataFromNetword() {
		if (NetworkUtil.checkNetWorkStatus(this)) {
			// 获取年级名和id
			OkHttpClientManager.getAsyn(
					"http://api.example:3003/gradeQueryAll",
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							ExceptionUtil.handleException(e);
						}

						@Override
						public void onResponse(String response) {
							System.out.println("年级查询response: " + response);
							try {
								JSONObject jsonObj = new JSONObject(response);
								int status = jsonObj.getInt("status");
								if (status == 1) {
									JSONArray array = jsonObj
											.getJSONArray("data");
									// An empty data array skips saving and list building and
									// leaves isUpdateGrade false.
									if (array != null && array.length() != 0) {
										MainTab02.isUpdateGrade = true;
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.getJSONObject(i);
											String gradeName = obj.getString("name");
											String id = obj.getString("id");
											GradeBean grade = new GradeBean();
											grade.setId(id);
											grade.setGradeName(gradeName);
											listGradeName.add(grade);
										}
										// Saving must come before initListview, because
										// initListview appends the two fixed entries to the same
										// list and they would otherwise be written to the table.
										addOrUpdataGradeDB(listGradeName);
										initListview();
									}

								} else {
									loginAgain(jsonObj);
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}
						}
					}, tag);
		}
	}

	/**
	 * Appends the two fixed entries, with empty ids, after the loaded grades, so the last two
	 * positions always hold them.
	 */
	private void initListview() {
		GradeBean grade1 = new GradeBean();
		GradeBean grade2 = new GradeBean();
		grade1.setId("");
		grade1.setGradeName("公共区");
		listGradeName.add(grade1);
		grade2.setId("");
		grade2.setGradeName("未定义");
		listGradeName.add(grade2);
		MyAdapter adapter = new MyAdapter(AreaFirActivity.this, listGradeName);
		ListView lv = (ListView) findViewById(R.id.lv_area_fir);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println(listGradeName.size());
				System.out.println(position + 1);
				// Example: with three grades the list has five items. Position 4 returns its name
				// with result 2000 and closes; position 3 opens SortDevActivity as "public";
				// positions 0 to 2 open it as "class" with that grade's id.
				if (position == listGradeName.size() - 1) {
					Intent intent = new Intent();
					intent.putExtra("area", listGradeName.get(position)
							.getGradeName());
					setResult(2000, intent);
					finish();
				} else {
					Intent intent = new Intent(AreaFirActivity.this,
							SortDevActivity.class);
					if (position == listGradeName.size() - 2) {
						intent.putExtra("identity", "public");
					} else {
						intent.putExtra("identity", "class");
						intent.putExtra("id", listGradeName.get(position)
								.getId());
					}
					intent.putExtra("gradeName", listGradeName.get(position)
							.getGradeName());
					// Request code 1001 is the one onActivityResult reads.
					startActivityForResult(intent, 1001);
				}
			}
		});
	}

	/**
	 * Upserts each grade by id: a lookup on gradeQueryAll chooses between addGrade and
	 * updateGradeById. A new DatabaseManager and connection are opened for each item. An exception
	 * ends the loop, and items saved before it stay saved.
	 */
	private void addOrUpdataGradeDB(List<GradeBean> listGradeName) {
		try {
			for (int i = 0; i < listGradeName.size(); i++) {
				DatabaseManager manager = new DatabaseManager(
						AreaFirActivity.this, TApplication.db_name);
				SQLiteDatabase sqlDb = manager.getReadableDatabase();

				String id = listGradeName.get(i).getId();
				String name = listGradeName.get(i).getGradeName();
				Cursor cursor = sqlDb.rawQuery(
						"select * from gradeQueryAll where id = ?", new String[] { id });
				if (cursor.getCount() == 0) {
					manager.addGrade(id, name);
				} else {
					manager.updateGradeById(id, name);
				}
				cursor.close();
				sqlDb.close();
			}
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		}
	}

	/**
	 * Only error number 1011 triggers a new login with TApplication.user, psw and role. A
	 * successful login repeats the grade fetch; a failed status shows the weak network toast. Any
	 * other error shows the server's responseText. A missing field throws JSONException to the
	 * caller, which catches it.
	 */
	private void loginAgain(JSONObject jsonObj) throws JSONException {
		if (jsonObj.getInt("errno") == 1011) {
			// errno 为 1011 时重新登录
			OkHttpClientManager.postAsyn("http://api.example:3003/login", new OkHttpClientManager.Param[] {
							new OkHttpClientManager.Param("phone", TApplication.user),
							new OkHttpClientManager.Param("password", TApplication.psw),
							new OkHttpClientManager.Param("role", TApplication.role) },
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							ExceptionUtil.handleException(e);
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObj = new JSONObject(response);
								if (jsonObj.getInt("status") == 1) {
									// 重新登录成功，继续查询年级信息
									getDataFromNetword();
								} else {
									ToastUtil.show(AreaFirActivity.this,
											getString(R.string.network_weak));
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}
						}
					});
		} else {
			String resp = jsonObj.getString("responseText");
			ToastUtil.show(this, resp);
		}
	}

	private void findViews() {
		ImageView iv = (ImageView) findViewById(R.id.iv_return_fir);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sortReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1001 with RESULT_OK is read; int keys that are absent from the extras read
		// as 0.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				returnGradeName = data.getExtras().getString("gradeName");
				returnClassName = data.getExtras().getString("className");
				classId = data.getExtras().getInt("classId");
				gradeId = data.getExtras().getInt("gradeId");
				areaId = data.getExtras().getInt("areaId");
				System.out.println("gradeId : " + gradeId);

				System.out.println("返回年级名: " + returnGradeName);
				System.out.println("areaFirst areaId: " + areaId);

			}
		}
	}

	/**
	 * Finishes this screen when an ACTION_SORT_DEVICE broadcast arrives; registerBroadReceiver
	 * registers it for that action only.
	 */
	class FinishRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("ACTION_SORT_DEVICE")) {
					finish();
				}
			} catch (Exception e) {
				ExceptionUtil.handleException(e);
			}
		}

	}
}
