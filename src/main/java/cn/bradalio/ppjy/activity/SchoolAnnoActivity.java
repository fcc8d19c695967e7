/*
 * Lists the school's announcements in a pull-to-refresh list under a header that shows the
 * school's name, summary and logo, plus three links to article pages. updateData fetches one page
 * of articles per call and keeps the next page number in page. A pull-down (0) restarts from page
 * 1 and replaces the list, a pull-up (1) appends the next page, and the first load (2) falls back
 * to articles cached in the database when the request fails. School info is shown from the
 * database first, then refreshed from the server and saved. Every article fetched is collected in
 * listNews and written to the database in onDestroy.
 */
package cn.bradalio.ppjy.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.adapter.MyBaseAdapter;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.NewsEntity;
import cn.bradalio.ppjy.entity.ParameterEntity;
import cn.bradalio.ppjy.entity.SchoolInfo;
import cn.bradalio.ppjy.helper.DatabaseHelper;
import cn.bradalio.ppjy.helper.ImageLoaders;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.Config;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.StringUtil;
import cn.bradalio.ppjy.utils.ToolImage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolAnnoActivity extends BaseActivity {

	private PullToRefreshListView pull;
	/**
	 * Article type sent as the type query parameter on every article request.
	 */
	private static final int TYPE_ANNO = 0;
	private ImageLoader universalimageloader;
	/**
	 * Next page to request, starting at 1; advanced after each successful response and reset to 1
	 * by a pull-down.
	 */
	private int page = 1;
	private int pageSize = 10;
	private ListView listView;
	private NLAdapter adapter;
	/**
	 * Formats each row's epoch-millisecond time as year-month-day hour:minute in the device's time
	 * zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public void onClick(View v) {
		finish();
	}

	private TextView titleSchool;
	private ImageView schoolHeaderIcon;
	private TextView contentSchool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_anno);
		universalimageloader = ToolImage
				.initImageLoader(getApplicationContext());
		// initView must run before initSchoolInfo, which writes into the header views that
		// initView creates.
		initView();
		initSchoolInfo();
		// BOTH enables pulling down to reload and pulling up to load more.
		pull.setMode(PullToRefreshBase.Mode.BOTH);
		pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateData(0);
				// For both pull directions, the refresh indicator is dismissed after a fixed 2
				// seconds, whenever the request actually finishes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (pull.isRefreshing()) {
										pull.onRefreshComplete();
									}
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateData(1);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (pull.isRefreshing()) {
										pull.onRefreshComplete();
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
		// 2 marks the initial load, the only action that falls back to the database on a network
		// error.
		updateData(2);
		updateSchoolInfo();

	}

	private void updateSchoolInfo() {
		OkHttpClientManager.getAsyn("http://www.kinder.example:3003/querySchoolInfo",
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						JSONObject jsonObj = null;
						System.out.println("学校信息" + response);
						try {
							jsonObj = new JSONObject(response);
							// On status 1 the parsed info replaces the header text and logo and is
							// saved through DatabaseManager. Other statuses go to the inherited
							// errorHandle with HTTPCONFIG_SCHOOLANNO_INFO, which doAgain maps back
							// to this method.
							if (jsonObj.getInt("status") == 1) {

								JSONArray jsonArray = jsonObj
										.getJSONArray("data");
								SchoolInfo schoolinfo = SchoolInfo
										.parseSchoolInfo(jsonArray);
								if (schoolinfo != null) {
									titleSchool.setText(schoolinfo.name);
									contentSchool.setText(schoolinfo.summary);
									ImageLoaders.setsendimg(
											"http://source.kinder.example/"
													+ schoolinfo.logo,
											schoolHeaderIcon);
									DatabaseManager dbm = new DatabaseManager(
											SchoolAnnoActivity.this,
											TApplication.db_name);
									dbm.addSchoolInfo(schoolinfo);
								}
							} else {
								errorHandle(jsonObj, Config.HTTPCONFIG_SCHOOLANNO_INFO);

							}
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}
				});
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initView() {
		pull = (PullToRefreshListView) findViewById(R.id.list_anno);

		ListView.LayoutParams lp = new ListView.LayoutParams(
				ListView.LayoutParams.MATCH_PARENT,
				ListView.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(R.layout.header_school,
				pull, false);
		schoolHeaderIcon = (ImageView) view.findViewById(R.id.header_icon_school);
		titleSchool = (TextView) view.findViewById(R.id.title_school);
		contentSchool = (TextView) view.findViewById(R.id.content_school);
		LinearLayout l1, l2, l3;
		l1 = (LinearLayout) view.findViewById(R.id.l1_anno);
		l2 = (LinearLayout) view.findViewById(R.id.l2_anno);
		l3 = (LinearLayout) view.findViewById(R.id.l3_anno);
		view.setOnClickListener(null);
		l1.setOnClickListener(new SchoolOnClickListener());
		l2.setOnClickListener(new SchoolOnClickListener());
		l3.setOnClickListener(new SchoolOnClickListener());
		view.setLayoutParams(lp);
		listView = pull.getRefreshableView();
		// The school header sits above the articles, so list positions include header rows (see
		// ItemClickListener).
		listView.addHeaderView(view);
		adapter = new NLAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());

	}

	/**
	 * Each of the three header links gets its own instance and Intent. The clicked view's id picks
	 * the type extra (1, 3 or 2) and the page title for NewsDetailsActivity; repeated clicks
	 * overwrite the same extras.
	 */
	class SchoolOnClickListener implements View.OnClickListener {
		Intent i = new Intent(SchoolAnnoActivity.this,
				NewsDetailsActivity.class);

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.l1_anno:
				i.putExtra("type", 1);
				i.putExtra("title", "园所介绍");
				break;
			case R.id.l2_anno:
				i.putExtra("type", 3);
				i.putExtra("title", "招生简章");
				break;
			case R.id.l3_anno:
				i.putExtra("type", 2);
				i.putExtra("title", "教师风采");
				break;
			}
			startActivity(i);
		}

	}

	/**
	 * Every article parsed from the server this session, across all pages and refreshes; saved to
	 * the database in onDestroy.
	 */
	List<NewsEntity> listNews = new ArrayList<NewsEntity>();

	private void updateData(final int refreshAction) {
		// Only a pull-down resets paging; pull-up and the initial load use the current page.
		if (refreshAction == 0)
			page = 1;
		ParameterEntity parameterEntity = new ParameterEntity();
		parameterEntity.add("page", page + "");
		parameterEntity.add("size", pageSize + "");
		parameterEntity.add("type", TYPE_ANNO + "");
		OkHttpClientManager.getAsyn(
				"http://www.kinder.example:3003/articleQuery"
						+ StringUtil.encodeParameters(parameterEntity),
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// Only the initial load shows cached articles on failure; refreshes just
						// show a toast.
						if (refreshAction == 2) {
							List<NewsEntity> list = NewsEntity
									.getNewsEntitysFronDB(SchoolAnnoActivity.this);
							// Cached rows are mapped to the same keys as network rows. The time is
							// stored as a string and parsed back to a long, so getView and the
							// item click can cast it.
							if (list != null && list.size() != 0)
								for (int i = 0; i < list.size(); i++) {
									Map<String, Object> rowDate = new LinkedHashMap<String, Object>();
									NewsEntity newsEntity = list.get(i);
									rowDate.put("id", newsEntity.getId());
									rowDate.put("type",
											newsEntity.getAc_type());
									rowDate.put("title",
											newsEntity.getTitle());
									rowDate.put("content",
											newsEntity.getContent());
									rowDate.put("read", newsEntity.getCount());
									rowDate.put("author",
											newsEntity.getAuthor());
									rowDate.put("image",
											newsEntity.getImgPath());
									rowDate.put("time",
											Long.parseLong(newsEntity.getTime()));
									adapter.addItem(rowDate);
									adapter.notifyDataSetChanged();
								}
						} else {
							Toast.makeText(SchoolAnnoActivity.this, "更新失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onResponse(String response) {
						System.out.println("校园公告" + response);
						JSONObject jsonObj = null;
						try {
							jsonObj = new JSONObject(response);
							int status = jsonObj.getInt("status");
							if (status == 1) {
								JSONArray dataArray = jsonObj
										.getJSONArray("data");
								// An empty data array leaves the list untouched, even on a
								// pull-down, yet page still advances below.
								if (dataArray != null
										&& dataArray.length() != 0) {
									// Old rows are cleared only once new data has arrived, so a
									// failed pull-down keeps the current list.
									if (refreshAction == 0) {
										adapter.clear();
									}
									for (int i = 0; i < dataArray.length(); i++) {

										JSONObject dataObj = dataArray
												.getJSONObject(i);
										int mId = dataObj.getInt("id");
										int mType = dataObj.getInt("ac_type");
										String mTitle = dataObj
												.getString("title");
										int read = dataObj.getInt("read");
										String mContent = dataObj
												.getString("content");
										long mTime = dataObj.getLong("time");
										int mAuthor = dataObj.getInt("author");
										String mImage = dataObj
												.getString("image");
										NewsEntity newsInfo = new NewsEntity();
										newsInfo.setId(mId);
										newsInfo.setAc_type(mType);
										newsInfo.setTitle(mTitle);
										newsInfo.setCount(read);
										newsInfo.setContent(mContent);
										newsInfo.setAuthor(mAuthor);
										newsInfo.setImgPath(mImage);
										newsInfo.setTime(mTime + "");
										// Kept for onDestroy's database update; the row map built
										// below is what the adapter displays.
										listNews.add(newsInfo);

										Map<String, Object> rowDate = new LinkedHashMap<String, Object>();
										rowDate.put("id", mId);
										rowDate.put("type", mType);
										rowDate.put("title", mTitle);
										rowDate.put("content", mContent);
										rowDate.put("read", read);
										rowDate.put("author", mAuthor);
										rowDate.put("image", mImage);
										rowDate.put("time", mTime);

										adapter.addItem(rowDate);
									}
								}
								adapter.notifyDataSetChanged();
								// E.g. after the initial load of page 1, the next pull-up asks for
								// page 2.
								page++;
							} else {
								// A non-1 status goes to errHandle, which can retry the same
								// refreshAction after logging in again.
								errHandle(jsonObj, refreshAction);
							}
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}
				});

	}

	private void errHandle(JSONObject jsonObj, final int refreshAction)
			throws JSONException {
		// Only errno 1011 is acted on. It logs in again with the stored phone, password and role,
		// and on a status 1 reply repeats updateData with the same action; other errors get no
		// response here.
		if (jsonObj.getInt("errno") == 1011) {
			OkHttpClientManager.postAsyn("http://www.kinder.example:3003/login",
					new OkHttpClientManager.Param[] { new OkHttpClientManager.Param("phone", TApplication.user),
							new OkHttpClientManager.Param("password", TApplication.psw),
							new OkHttpClientManager.Param("role", TApplication.role) },
					new OkHttpClientManager.ResultCallback<String>() {
						@Override
						public void onError(Request request, Exception e) {
							ExceptionUtil.handleException(e);
						}

						@Override
						public void onResponse(String response) {
							JSONObject jsonObj = null;
							try {
								jsonObj = new JSONObject(response);
								if (jsonObj.getInt("status") == 1) {
									updateData(refreshAction);
								}
							} catch (Exception e) {
								ExceptionUtil.handleException(e);
							}
						}
					});
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position also counts header rows; subtracting 2 maps the first article, at position
			// 2, to adapter item 0.
			Map<String, Object> rowData = (Map<String, Object>) adapter
					.getItem(position - 2);

			// Every extra comes from the row map, whose value types (int, long, String) must match
			// the casts here as set in updateData.
			Intent intent = new Intent(SchoolAnnoActivity.this,
					ShowNewsActivity.class);
			// 设置id
			intent.putExtra("id", (int) rowData.get("id"));
			// 设置标题
			intent.putExtra("title", (String) rowData.get("title"));
			// 设置阅读数
			intent.putExtra("count", (int) rowData.get("read") + 1); // 这里:直接加上1;
			// 设置时间
			intent.putExtra("time", (long) rowData.get("time"));

			// 设置内容
			intent.putExtra("content", (String) rowData.get("content"));
			// 设置配图
			intent.putExtra("path", (String) rowData.get("image"));
			// 设置作者
			intent.putExtra("author", (int) rowData.get("author"));

			startActivity(intent);

		}

	}

	class NLAdapter extends MyBaseAdapter {
		class ViewHolder {
			ImageView ivImg;
			TextView tvTitle;
			TextView tvCount;
			TextView tvTime;
			TextView tvContent;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses convertView when one is given, taking the ViewHolder from its tag to skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.school_anno, null);
				holder = new ViewHolder();
				holder.ivImg = (ImageView) convertView
						.findViewById(R.id.iv_notice);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.title_notice);
				holder.tvCount = (TextView) convertView
						.findViewById(R.id.count_notice);
				holder.tvTime = (TextView) convertView
						.findViewById(R.id.time_notic);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.content_notice);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> rowData = (Map<String, Object>) getItem(position);
			// The image field is a path appended to the source host; the loading drawable is
			// passed in all three option slots.
			universalimageloader.displayImage("http://source.kinder.example/" + (String) rowData.get("image"),
					holder.ivImg, ToolImage.getFadeOptions(R.drawable.loading,
							R.drawable.loading, R.drawable.loading));

			holder.tvTitle.setText((String) rowData.get("title"));

			holder.tvCount.setText((int) rowData.get("read") + "");
			// Rows from both the network and the cache hold time as a long in milliseconds, so
			// this cast works for either source.
			long time = (long) rowData.get("time");
			String date = sdf.format(new Date(time));
			holder.tvTime.setText(date);

			return convertView;
		}

	}

	private void initSchoolInfo() {
		// Shows the cached school info so the header has content while updateSchoolInfo runs.
		SchoolInfo schoolInfo = DatabaseHelper.getInstance()
				.getSchoolInfoFromDB();
		if (schoolInfo != null) {
			titleSchool.setText(schoolInfo.name);
			contentSchool.setText(schoolInfo.summary);
			ImageLoaders.setsendimg("http://source.kinder.example/" + schoolInfo.logo,
					schoolHeaderIcon);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves only when at least one article came from the server, so a session with only cached
		// or failed loads writes nothing.
		if (listNews != null && listNews.size() != 0) {
			DatabaseManager manager = new DatabaseManager(SchoolAnnoActivity.this,
					TApplication.db_name);
			manager.updateShoolAnno(listNews);
		}
	}

	@Override
	protected void doAgain(int type) {
		super.doAgain(type);
		// Beyond the base handling, only HTTPCONFIG_SCHOOLANNO_INFO triggers a retry here, by
		// re-running updateSchoolInfo.
		switch (type) {
		case Config.HTTPCONFIG_SCHOOLANNO_INFO:
			updateSchoolInfo();
			break;
		default:
			break;
		}
	}
}
