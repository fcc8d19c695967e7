/*
 * Lets the user pick one entry from a server list, either public areas or the classes of one grade
 * depending on the "identity" extra, and passes the choice on. onCreate starts one of two
 * asynchronous requests. Its callback fills listClassArea, binds it to the ListView through
 * SortDevAdapter and writes the downloaded rows into local SQLite tables. The submit button
 * broadcasts the checked entry and closes the screen. The return button and the back key instead
 * hand the entry back through setResult before closing. Server error statuses go to errorHandle,
 * and doAgain maps the same type codes back to the fetch that uses them.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.SortDevAdapter;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.ClassAreaBean;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.NetworkUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共设备选择班级
 * 
 */
public class SortDevActivity extends BaseActivity {

	private ListView lv;
	/**
	 * listClassArea is exactly what the ListView shows, so checked positions index it directly.
	 * list collects every class the server returns, unfiltered, and is used only for the database
	 * sync.
	 */
	private ArrayList<ClassAreaBean> listClassArea,list;
	private ArrayList<String> groups;
	private String gradeId, behindUri;
	/**
	 * It is sent along with the selection so the receiver can tell which kind of list the id came
	 * from.
	 */
	private int areaId = 0;// 1为public//2为class
	private String gradeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_device);
		Intent intent = getIntent();
		String identity = intent.getStringExtra("identity");
		lv = (ListView) findViewById(R.id.lv_grade);
		listClassArea = new ArrayList<ClassAreaBean>();
		list = new ArrayList<ClassAreaBean>();
		
		// The caller must supply an "identity" extra. Any value other than "public" takes the
		// class branch.
		if (identity.equals("public")) {
			behindUri = "areaQueryAll ";
			areaId = 1;
			getDataPublic();
		} else {
			// gradeId is later compared as text with String.valueOf of each class's integer grade.
			// For example, "3" matches grade 3 but "03" would not.
			gradeId = intent.getStringExtra("id");
			areaId = 2;
			getClassAreaData();
		}
		// This is read after the request starts. That is fine, because gradeName is only used once
		// a selection is returned.
		gradeName = intent.getStringExtra("gradeName");
		
	}

	

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_tab02_sort:
			quit();
			break;
		case R.id.btnSubmitDev:
			// A position of -1 means no row is checked, so submit does nothing and the screen
			// stays open.
			int position = lv.getCheckedItemPosition();
			if (-1 != position) {
				Bundle b = new Bundle();
				b.putInt("areaId", areaId);
				b.putString("gradeName", gradeName);
				b.putString("className", listClassArea.get(position).getName());
				b.putInt("classId", listClassArea.get(position).getClassId());
				b.putInt("gradeId", listClassArea.get(position).getGrade());
				
				Intent intent = new Intent();
				// The broadcast carries the same keys that quit returns as a result, for receivers
				// registered on this action.
				intent.setAction("ACTION_SORT_DEVICE");
				intent.putExtras(b);
				sendBroadcast(intent);
				//发送广播，通知处理
				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * This returns the checked entry to the caller. If no row is checked, it finishes without
	 * calling setResult, so the caller gets Android's default cancelled result.
	 */
	private void quit() {
		int position = lv.getCheckedItemPosition();
		if (-1 != position) {
			System.out.println(position);
			Intent intent = new Intent();
			intent.putExtra("areaId", areaId);
			intent.putExtra("gradeName", gradeName);
			intent.putExtra("className", listClassArea.get(position).getName());
			intent.putExtra("classId", listClassArea.get(position).getClassId());
			intent.putExtra("gradeId", listClassArea.get(position).getGrade());
			System.out.println("sortDev areaId: "+areaId);
			setResult(RESULT_OK, intent);
		}
		finish();
	}


	/***
	 * 获取所属年级的班级数据
	 */
	private void getClassAreaData() {
		// With no network, no request is made and no message is shown, so the list stays empty.
		if(NetworkUtil.checkNetWorkStatus(this)){
			String path = "http://www.app.example:3003/classQuery";
			// The server returns classes of every grade. Filtering to gradeId happens locally in
			// the response loop.
			OkHttpClientManager.Param[] param = new OkHttpClientManager.Param[] {
					new OkHttpClientManager.Param("state", "0") };

			OkHttpClientManager.postAsyn(path, param,
					new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {
							ExceptionUtil.handleException(e);
						}

						@Override
						public void onResponse(String response) {
							System.out.println("查询到的班级："+response);
							try {
								JSONObject jsonObj = new JSONObject(response);
								int status = jsonObj.getInt("status");
								if (status == 1) {
									JSONArray array = jsonObj
											.getJSONArray("data");
									// An empty data array returns before the adapter is set. The
									// list stays blank and the no_class toast is not shown.
									if (array == null || array.length() == 0)
										return;
									
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										String name = obj.getString("name");
										int classId = obj.getInt("class");
										int grade = obj.getInt("grade");
										String time = obj.getString("time");
										String state = obj.getString("state");
										
										ClassAreaBean classArea = new ClassAreaBean();
										classArea.setName(name);
										classArea.setClassId(classId);
										classArea.setGrade(grade);
										classArea.setTime(time);
										classArea.setState(state);
										
										// Only classes of the requested grade are shown. With
										// gradeId "2", a class with grade 2 goes to both lists,
										// while one with grade 5 goes only to list.
										if (String.valueOf(grade).equals(gradeId)) {
											listClassArea.add(classArea);
										}
										list.add(classArea);
									}
									// The adapter is still set below even when nothing matched, so
									// the toast appears over an empty list.
									if (listClassArea.size() == 0) {
										ToastUtil.show(SortDevActivity.this,getString(R.string.no_class));
									}
									SortDevAdapter adapter = new SortDevAdapter(SortDevActivity.this, listClassArea);
									lv.setAdapter(adapter);
									
									//数据库插入或更新
									addOrUpdateClassTable(list);
									
								} else {
									errorHandle(jsonObj, Config.HTTPCONFIG_GETCLASSAREADATA);
								}
								

							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}
						}
					});
		}
	}
	
	
	/**
	 * For each bean, this looks up its class id in the classQuery table and inserts the row if it
	 * is absent or updates it if present. Each iteration opens and closes its own DatabaseManager
	 * handle. The catch sits outside the loop, so one exception stops the remaining items from
	 * being written.
	 */
	private void addOrUpdateClassTable(ArrayList<ClassAreaBean>listClassArea ) {
		try {
			for (int i = 0; i < listClassArea.size(); i++) {
				DatabaseManager manager = new DatabaseManager(this, TApplication.db_name);
				SQLiteDatabase sqlDb = manager.getReadableDatabase();
				
				int class_id = listClassArea.get(i).getClassId();
				String name = listClassArea.get(i).getName();
				int grade = listClassArea.get(i).getGrade();
				String time = listClassArea.get(i).getTime();
				String state = listClassArea.get(i).getState();
	
				// class_id is an int, so the concatenation produces a plain numeric literal in the
				// query.
				Cursor cursor = sqlDb.rawQuery("select * from classQuery where class = "+class_id, null);
				if(cursor.getCount()==0){
					manager.addClassQuery(name, class_id, grade, time, state);
				}else{
					manager.updateClassById(name, class_id, grade, time, state);
				}
				
				cursor.close();
				sqlDb.close();
			}
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		}
	}


	//获取公共的班级所属年级
	private void getDataPublic() {
		// Unlike the class request, this one does no network check, and request errors are
		// ignored.
		OkHttpClientManager.getAsyn("http://www.app.example:3003/areaQueryAll ",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						System.out.println("response:" + response);
						try {
							JSONObject jsonObj = new JSONObject(response);
							int status = jsonObj.getInt("status");
							if (status == 1) {
								JSONArray array = jsonObj.getJSONArray("data");
								if (array == null || array.length() == 0)
									return;
								
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									String name = obj.getString("area_name");
									int id = obj.getInt("id");
									
									ClassAreaBean areaBean = new ClassAreaBean();
									// The area id is stored in the classId field, so onClick and
									// quit return it under the "classId" key.
									areaBean.setClassId(id);
									areaBean.setName(name);
									listClassArea.add(areaBean);
									
									
								}
								SortDevAdapter adapter = new SortDevAdapter(SortDevActivity.this, listClassArea);
								lv.setAdapter(adapter);
								
								//将返回的数据保存到数据库
								addOrUpdatePublic(listClassArea);
								
							} else {
								errorHandle(jsonObj,Config.HTTPCONFIG_GETDATAPUBLIC);
							}

						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}
				});
	}

	/**
	 * 将公共班级数据插入或更新到本地数据库
	 * @param publicList
	 */
	private void addOrUpdatePublic(ArrayList<ClassAreaBean> publicList) {
		try {
			for (int i = 0; i < listClassArea.size(); i++) {
				DatabaseManager manager = new DatabaseManager(this, TApplication.db_name);
				SQLiteDatabase sqlDb = manager.getReadableDatabase();
				
				int id = publicList.get(i).getClassId();
				String name = publicList.get(i).getName();

	
				// This is the same insert-or-update pattern as the class table, but keyed by area
				// id in the areaQueryAll table.
				Cursor cursor = sqlDb.rawQuery("select * from areaQueryAll where id = "+id, null);
				if(cursor.getCount()==0){
					manager.addPublicAll(id, name);
				}else{
					manager.updatePublicAll(id,name);
				}
				
				cursor.close();
				sqlDb.close();
			}
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key. Only the back key triggers quit, and all other keys
		// have no effect here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			quit();
			break;
		}
		return true;
	}

	@Override
	protected void doAgain(int type) {
		// The type codes are the ones passed to errorHandle by the two fetch methods. Each code
		// re-runs its own request.
		super.doAgain(type);
		if (type == Config.HTTPCONFIG_GETDATAPUBLIC) {
			getDataPublic();
		}
		if (type == Config.HTTPCONFIG_GETCLASSAREADATA) {
			getClassAreaData();
		}
	}
}
