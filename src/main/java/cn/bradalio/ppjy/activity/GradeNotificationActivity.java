/*
 * Shows a paged list of class notifications fetched from a server. Pull-down reloads page 1 and
 * pull-up fetches the next page. Loading and deleting share the page counter, the gradeData list,
 * the adapter and the local userUid. updateData sends a GET with page and size, turns each JSON
 * item into a GradeNotificInfo and refreshes the adapter. For a status other than 1, errHandle
 * either logs in again and repeats the request or shows the server's message. Deleting posts the
 * item id and its '#'-joined image paths, and drops the row locally only for notifications whose
 * teacher matches userUid.
 */
package cn.bradalio.ppjy.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.MixListAdapter;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.GradeNotificInfo;
import cn.bradalio.ppjy.entity.ImageInfo;
import cn.bradalio.ppjy.entity.ParameterEntity;
import cn.bradalio.ppjy.helper.ClickDelListener;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Bimp;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.StringUtil;
import cn.bradalio.ppjy.utils.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeNotificationActivity extends BaseActivity{

	/**
	 * Screen size in pixels, read from display metrics in onCreate.
	 */
	public float Width, Height;
	private PullToRefreshListView mixlist;// 刷新
	private MixListAdapter adapter;
	private ArrayList<GradeNotificInfo> gradeData;
	/**
	 * Stays "" when the users table has no row; compared with each item's teacher before a local
	 * delete.
	 */
	public String userUid = "";
	private static final int pageSize = 10;
	/**
	 * Next page to request, starting at 1; reset to 1 on pull-down and incremented after each
	 * status-1 response.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade_notification);
		
		Bimp.tempSelectBitmap.clear();
		// 登录时保存在本地的uid，用来判断通知是不是自己发的
		SQLiteDatabase db = new DatabaseManager(this, TApplication.db_name).queryUser();
		Cursor cursor = db.rawQuery("select uid from users", null);
		// Only the first row's uid is used.
		if (cursor.moveToFirst()) userUid = cursor.getString(0);
		cursor.close();
		db.close();
		
		// 记录屏幕尺寸
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Width = dm.widthPixels;
		Height = dm.heightPixels;

		mixlist = (PullToRefreshListView) findViewById(R.id.mixlist);
		// BOTH enables both directions, routed to the two callbacks below.
		mixlist.setMode(PullToRefreshBase.Mode.BOTH);
		mixlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				updateData(RefreshAction.DOWNPULLREFRESH);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				updateData(RefreshAction.UPPULLREFRESH);

				// Pull-up also ends the indicator after 2000 ms from a background thread, posting
				// back to the UI thread because views must be touched there; the isRefreshing
				// check skips it when the response already completed the refresh.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (mixlist.isRefreshing()) {
										mixlist.onRefreshComplete();
									}

								}
							});

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}).start();

			}
		});
		gradeData = new ArrayList<GradeNotificInfo>();
		
		mixlist.autoRefresh();
		
	}
	
	/**
	 * refreshAction is final so the response callback can tell a reload from an append.
	 */
	private void updateData(final int refreshAction) {
		if (refreshAction == RefreshAction.DOWNPULLREFRESH) {
			// Reset before the query is built, so a pull-down always asks for page 1.
			page = 1;
		}
		ParameterEntity params = new ParameterEntity();
		params.add("page", page + "");
		params.add("size", pageSize + "");
		String query = StringUtil.encodeParameters(params);

		String url = "http://api.example:3003/queryInform" + query;
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(GradeNotificationActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
				mixlist.onRefreshComplete();
				ExceptionUtil.handleException(e);
			}

			@Override
			public void onResponse(String response) {
				System.out.println("班级通知：" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					int status = jsonObj.getInt("status");
					if (status == 1) {
						JSONArray dataArray = jsonObj.getJSONArray("data");
						// An empty page leaves the list as it is, but the code below still sets
						// the adapter and increments page.
						if(dataArray == null || dataArray.length() == 0){
							Toast.makeText(GradeNotificationActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
						}else{
							// The old rows are cleared only once new rows have arrived, so an
							// empty pull-down keeps what was shown.
							if (refreshAction == RefreshAction.DOWNPULLREFRESH) {
								gradeData.clear();
							}
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject dataObj = dataArray.getJSONObject(i);
								int mId = dataObj.getInt("id");
								String mContent = dataObj.getString("content");
								long mTime = dataObj.getLong("time");
								String mTeacherId = dataObj.getString("teacher");
								String mName = dataObj.getString("name");
								String headImg = dataObj.getString("headImg");
								String path = dataObj.getString("path");
								
								// 没有图片时path为空串，split会得到一个空元素
								String[] imgs = path.length() == 0 ? new String[0] : path.split("#");
								// Each path piece becomes an ImageInfo with a fixed 236 by 236
								// size; "a.jpg#b.jpg" yields two entries, an empty path none.
								ArrayList<ImageInfo> imgArray = new ArrayList<ImageInfo>();
								if(imgs == null || imgs.length == 0){
									
								}else{
									for(int j = 0; j < imgs.length; j++){
										ImageInfo imageInfo = new ImageInfo();
										imageInfo.url = imgs[j];
										imageInfo.width = 236;
										imageInfo.height = 236;
										imgArray.add(imageInfo);
									}
								}
								
								GradeNotificInfo info = new GradeNotificInfo();
								info.id = mId;
								info.content = mContent;
								info.time = mTime;
								info.teacher = mTeacherId;
								info.images = imgArray;
								info.name = mName;
								info.headImg = headImg;
								
								gradeData.add(info);
							}
						}
						// The adapter is created on the first successful response and only
						// notified afterwards; the delete listener is reattached each time.
						if (adapter == null) {
							adapter = new MixListAdapter(GradeNotificationActivity.this, gradeData);
							mixlist.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						// 点击删除图标
						adapter.setClickDeleteListener(new DeleListener());
						page++;
						mixlist.onRefreshComplete();
					} else {
						// errHandle may throw JSONException, which the catch below handles like a
						// parse failure.
						errHandle(jsonObj, refreshAction); // 处理错误信息
					}
				} catch (Exception e) {
					// A missing key or bad JSON ends up here, stopping the indicator and leaving
					// the list unchanged.
					ExceptionUtil.handleException(e);
					mixlist.onRefreshComplete();
				}
			}
		});

	}
	
	/**
	 * The position it receives indexes gradeData, the list the adapter was given.
	 */
	class DeleListener implements ClickDelListener{

		@Override
		public void ClickDate(int postion) {
			// 调用网路删除服务,并移除
			Toast.makeText(GradeNotificationActivity.this, "删除" + postion, Toast.LENGTH_SHORT).show();
			
			ArrayList<ImageInfo> paths = gradeData.get(postion).images;
			StringBuilder sb = new StringBuilder();
			String pathParam = "";
			if(paths == null || paths.size() == 0){
				// 没有图片,直接删除该条数据
			}else{
				// 有图片，遍历拼接,并将末尾的#删除
				for(int i= 0;i<paths.size();i++){
					sb.append(paths.get(i).url).append("#");
				}
				// Drops the trailing separator: "a.jpg#b.jpg#" becomes "a.jpg#b.jpg"; with no
				// images pathParam stays "".
				pathParam = sb.substring(0, sb.length()-1);
			}
			
			OkHttpClientManager.Param idParam = new OkHttpClientManager.Param("id", String.valueOf(gradeData.get(postion).id));
			OkHttpClientManager.Param pathParameter = new OkHttpClientManager.Param("paths", pathParam);
			
			// onError is empty, so a failed request leaves the list untouched.
			OkHttpClientManager.postAsyn("http://api.example:3003/delInformById",new OkHttpClientManager.Param[]{idParam,pathParameter},
					new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public void onError(Request request, Exception e) {

						}

						@Override
						public void onResponse(String response) {
							System.out.println("删除====" + response);
							Toast.makeText(GradeNotificationActivity.this, "删除====" + response, Toast.LENGTH_SHORT)
							.show();
							try {
								// The item is read again by position when the response arrives,
								// and removed locally only if its teacher equals this user's uid.
								if(userUid.equals(gradeData.get(postion).teacher)){
									gradeData.remove(postion);
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}

						}
					});
			
			
		}
		
	}
	
	//0表示下拉刷新，1表示上拉加载
	class RefreshAction{
		/**
		 * Refresh directions passed through updateData and errHandle to choose between
		 * reset-and-replace and append.
		 */
		private final static int DOWNPULLREFRESH = 0;
		private final static int UPPULLREFRESH = 1;
	}

	private void errHandle(JSONObject jsonObj, final int refreshAction) throws JSONException {
		// Error 1011 triggers a login with the credentials stored in TApplication; on a status-1
		// login the same updateData call is repeated with the same action, and the indicator is
		// left running for that retry.
		if (jsonObj.getInt("errno") == 1011) {
			// 重新发送登陆请求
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
								int status = jsonObj.getInt("status");
								if (status == 1) {
									updateData(refreshAction);
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}

						}
					});
		} else {
			// Any other error shows the server's responseText and stops the indicator; a pull-down
			// also empties the list.
			String resp = jsonObj.getString("responseText");
			ToastUtil.show(this, resp);
			mixlist.onRefreshComplete(); // 刷新停止
			if (refreshAction == RefreshAction.DOWNPULLREFRESH) {
				gradeData.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		}
	}
	
	/**
	 * Closes the screen for the back icon; any other view id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return_grade_notification:
			finish();
			break;
		}
	}
	
}
