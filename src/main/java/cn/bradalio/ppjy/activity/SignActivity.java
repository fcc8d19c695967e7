/*
 * Shows a month calendar of either sign records or temperature records for a child, chosen by the
 * type extra. Type 1 shows the sign calendar with its in and out detail panels; type 2 shows the
 * temperature calendar with its health panel. Tapping a date hands year, month and day strings to
 * a listener. That listener scans the list the calendar view currently holds for entries of that
 * day and fills the panels, including a tappable first photo that opens a pager over all of that
 * entry's images. The child's name comes from the first row of a local database table and is
 * written into every panel.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.HealthEntity;
import cn.bradalio.ppjy.entity.SignEntity;
import cn.bradalio.ppjy.helper.ClickDataListener;
import cn.bradalio.ppjy.helper.ImageLoaders;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.view.CalendarView;
import cn.bradalio.ppjy.view.HCalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SignActivity extends BaseActivity {
	private CalendarView sCalendarview;
	private HCalendarView hCalendarview;
	private final String TAG = SignActivity.class.getSimpleName();
	List<SignEntity> list;

	private Calendar calendar;
	/**
	 * Set to true when a sign-in or sign-out entry is found for the shown day; showSignDetail
	 * never sets them back to false.
	 */
	private boolean signIn = false;
	private boolean signOut = false;
	/**
	 * 1 selects the sign calendar and 2 the temperature calendar; the today button also reads it
	 * to decide which calendar to move back to the current month.
	 */
	private int type;
	private LinearLayout llHealth;
	private ImageView ivHealthPhoto;
	private TextView tvHealthTemperature;
	private TextView tvHealthTime;
	private TextView tvHealthRecord;
	private LinearLayout llHealthIn;
	private TextView tvHealthError;
	private TextView tvHealthBaby;
	private LinearLayout llSign1;
	private TextView tvSignError1;
	private LinearLayout llSignIn1;
	private TextView tvSignBaby1;
	private TextView tvSignTime1;
	private ImageView ivSignPhoto1;
	private LinearLayout llSign2;
	private TextView tvSignError2;
	private LinearLayout llSignIn2;
	private TextView tvSignBaby2;
	private TextView tvSignTime2;
	private ImageView ivSignPhoto2;
	private List<HealthEntity> listHealth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		calendar = Calendar.getInstance();
		final int mYear = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so one is added to get the 1-based month compared with
		// entity months, e.g. March gives 3.
		final int mMonth = calendar.get(Calendar.MONTH) + 1;
		final int mDay = calendar.get(Calendar.DAY_OF_MONTH);


        /*控件初始化*/
		sCalendarview = (CalendarView) findViewById(R.id.calendarview);
		hCalendarview = (HCalendarView) findViewById(R.id.calendarview2);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_sign);
		TextView tvToday = (TextView) findViewById(R.id.tv_today);
		ImageView ivHealth = (ImageView) findViewById(R.id.iv_health_list);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_return_sign);

		TextView tvErrorTips = (TextView) findViewById(R.id.tv_sign_error_tips);
		TextView tvNormalTips = (TextView) findViewById(R.id.tv_sign_normal_tips);
		ImageView ivErrorTips = (ImageView) findViewById(R.id.iv_sign_error_tips);
		ImageView ivNormalTips = (ImageView) findViewById(R.id.iv_sign_normal_tips);
		LinearLayout llWenduTips = (LinearLayout) this.findViewById(R.id.ll_wendu_tips);


		llSign1 = (LinearLayout) findViewById(R.id.ll1_sign);
		tvSignError1 = (TextView) findViewById(R.id.tv1_sign_error);
		llSignIn1 = (LinearLayout) findViewById(R.id.ll1_sign_in);
		tvSignBaby1 = (TextView) findViewById(R.id.tv1_sign_baby_name);
		tvSignTime1 = (TextView) findViewById(R.id.tv1_sign_time);
		ivSignPhoto1 = (ImageView) findViewById(R.id.iv1_sign_photo);
		llSign2 = (LinearLayout) findViewById(R.id.ll2_sign);
		tvSignError2 = (TextView) findViewById(R.id.tv2_sign_error);
		llSignIn2 = (LinearLayout) findViewById(R.id.ll2_sign_in);
		tvSignBaby2 = (TextView) findViewById(R.id.tv2_sign_baby_name);
		tvSignTime2 = (TextView) findViewById(R.id.tv2_sign_time);
		ivSignPhoto2 = (ImageView) findViewById(R.id.iv2_sign_photo);

		llHealth = (LinearLayout) findViewById(R.id.ll3_health);
		tvHealthError= (TextView) findViewById(R.id.tv3_health_error);
		llHealthIn = (LinearLayout) findViewById(R.id.ll3_health_in);
		tvHealthBaby = (TextView) findViewById(R.id.tv3_health_baby_name);
		tvHealthTime = (TextView) findViewById(R.id.tv3_health_time);
		tvHealthRecord = (TextView) findViewById(R.id.tv3_health_record);
		tvHealthTemperature = (TextView) findViewById(R.id.tv3_health_temperature);
		ivHealthPhoto = (ImageView) findViewById(R.id.iv3_health_photo);


		//初始化界面
		Intent intent = getIntent();
		// An Intent without extras would throw here. A type other than 1 or 2 matches neither
		// branch below, so the views keep the visibility the layout declares.
		type = intent.getExtras().getInt("type");
		String title = intent.getExtras().getString("title");
		tvTitle.setText(title);
		if (type == 1) {
			tvErrorTips.setText("签到异常");
			tvNormalTips.setText("已签到");
			ivErrorTips.setBackgroundResource(R.drawable.cal_sign_doubt_s);
			ivNormalTips.setBackgroundResource(R.drawable.cal_sign_s);
			ivHealth.setVisibility(View.GONE);
			llWenduTips.setVisibility(View.GONE);
			sCalendarview.setVisibility(View.VISIBLE);
			hCalendarview.setVisibility(View.GONE);
			llHealth.setVisibility(View.GONE);

			// Fills the sign panels for today at once, since no date has been tapped yet; the
			// values are plain numbers such as "5", not zero-padded.
			showSignDetail(mYear+"",mMonth+"",mDay+"");

		} else if (type == 2) {
			tvErrorTips.setText("温度正常");
			tvNormalTips.setText("温度异常");
			ivErrorTips.setBackgroundResource(R.drawable.cal_heat_n);
			ivNormalTips.setBackgroundResource(R.drawable.cal_heat_w);
			hCalendarview.setVisibility(View.VISIBLE);
			sCalendarview.setVisibility(View.GONE);
			llSign1.setVisibility(View.GONE);
			llSign2.setVisibility(View.GONE);
		}

		//健康记录
		ivHealth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(SignActivity.this,"尚未开放",Toast.LENGTH_SHORT).show();
			}
		});

		//签到日历日期按钮
		sCalendarview.setClickDataListener(new ClickDataListener() {
			@Override
			public void clickData(String year, String month, String date) {

				showSignDetail(year, month, date);

			}

		});

		//温度日历日期按钮
		hCalendarview.setClickDataListener(new ClickDataListener() {
			@Override
			public void clickData(String year, String month, String date) {
				// Resets to the no-record state first, so a date without an entry shows the error
				// text instead of the previous date's values.
				llHealthIn.setVisibility(View.GONE);
				tvHealthError.setVisibility(View.VISIBLE);
				ivHealthPhoto.setVisibility(View.GONE);
				// Reads whatever list the temperature calendar holds at tap time.
				listHealth = hCalendarview.getHealthListEntity();
				if (listHealth != null && listHealth.size() != 0) {
					for (int i = 0; i < listHealth.size(); i++) {
						HealthEntity healthEntity = listHealth.get(i);
						// Matching uses string equality of the unpadded numbers, so the listener's
						// strings must have the same form, "3" rather than "03". When several
						// entries match, the last one's values are the ones left on screen.
						if( (String.valueOf(healthEntity.getYear())).equals(year)
								&& (String.valueOf(healthEntity.getMonth())).equals(month)
								&& (String.valueOf(healthEntity.getDay())).equals(date) ){
							llHealthIn.setVisibility(View.VISIBLE);
							tvHealthError.setVisibility(View.GONE);
							llHealth.setVisibility(View.VISIBLE);
							// Temperature is kept in tenths of a degree: 368 becomes 36.8℃.
							tvHealthTemperature.setText((double)healthEntity.getTemperature()/10 + "℃");
							tvHealthTime.setText(getTimeShort(healthEntity.getTime()));
							final String[] images = healthEntity.getPath();
							if (images != null && images.length != 0) {
								ivHealthPhoto.setVisibility(View.VISIBLE);
								// Only the first image is shown as a thumbnail; the click listener
								// opens the pager at index 0 with the full URL list.
								ImageLoaders.setsendimg("http://img.example/" + images[0], ivHealthPhoto);
								final ArrayList<String> imagePaths = new ArrayList<>();
								for (String img :images) {
									imagePaths.add("http://img.example/" + img);
								}
								ivHealthPhoto.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(SignActivity.this, ImagePagerActivity.class);
										intent.putExtra("image_urls", imagePaths);
										intent.putExtra("image_index", 0);
										intent.putExtra("image_type", "internet");
										startActivity(intent);
									}
								});
							}

						}

					}
				}

			}

		});

		//回到当月
		tvToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the calendar that the type made visible is moved.
				if(type == 1)
					 sCalendarview.enterCurrentMonth(0);
				if(type == 2)
					hCalendarview.enterCurrentMonth(0);
			}
		});

		//返回
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//初始化宝贝个人信息
		initBabyInfo();
	}

	/**
	 * Puts both sign slots into the no-record state, then scans the sign calendar's list for
	 * entries of the given day. Photos are set INVISIBLE rather than GONE, so they keep their
	 * space. A state 0 entry fills the first slot with its time and photos, and a state 1 entry
	 * fills the second; any other state is ignored. Without a match, both slots keep showing the
	 * error text. Two entries with the same state on one day leave the later one shown.
	 */
	private void showSignDetail(String year, String month, String date) {
		llSign1.setVisibility(View.VISIBLE);
		llSign2.setVisibility(View.VISIBLE);
		tvSignError1.setVisibility(View.VISIBLE);
		llSignIn1.setVisibility(View.GONE);
		tvSignError2.setVisibility(View.VISIBLE);
		llSignIn2.setVisibility(View.GONE);
		ivSignPhoto1.setVisibility(View.INVISIBLE);
		ivSignPhoto2.setVisibility(View.INVISIBLE);
		list = sCalendarview.getSignListEntity();
		if (list != null && list.size() != 0) {
			System.out.print(list.size());
			for (int i = 0; i < list.size(); i++) {
				SignEntity signEntity = list.get(i);
				if( (String.valueOf(signEntity.getYear())).equals(year)
						&& (String.valueOf(signEntity.getMonth())).equals(month)
						&& (String.valueOf(signEntity.getDay())).equals(date) ){
					if (signEntity.getState() == 0) {
						signIn = true;
						tvSignError1.setVisibility(View.GONE);
						llSignIn1.setVisibility(View.VISIBLE);
						tvSignTime1.setText(getTimeShort(signEntity.getTime()));

						String[] imgs = signEntity.getImages();
						if (imgs != null && imgs.length != 0) {
							// Full URLs for every image are built before the listener is set, and
							// the listener captures that final list.
							final ArrayList<String> imagePaths = new ArrayList<>();
							for (String imagePath :imgs ) {
								imagePaths.add("http://img.example/" + imagePath);
							}
							ivSignPhoto1.setVisibility(View.VISIBLE);
							ImageLoaders.setsendimg("http://img.example/" + imgs[0], ivSignPhoto1);
							ivSignPhoto1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(SignActivity.this, ImagePagerActivity.class);
									intent.putExtra("image_urls", imagePaths);
									intent.putExtra("image_index", 0);
									intent.putExtra("image_type", "internet");
									startActivity(intent);
								}
							});
						}
					} else if (signEntity.getState() == 1) {
						signOut = true;
						tvSignError2.setVisibility(View.GONE);
						llSignIn2.setVisibility(View.VISIBLE);
						tvSignTime2.setText(getTimeShort(signEntity.getTime()));
						final String[] images = signEntity.getImages();
						if (images != null && images.length != 0) {
							final ArrayList<String> imagePaths = new ArrayList<>();
							for (String imagePath :images ) {
								imagePaths.add("http://img.example/" + imagePath);
							}
							ivSignPhoto2.setVisibility(View.VISIBLE);
							ImageLoaders.setsendimg("http://img.example/" + images[0], ivSignPhoto2);
							ivSignPhoto2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(SignActivity.this, ImagePagerActivity.class);
									intent.putExtra("image_urls", imagePaths);
									intent.putExtra("image_index", 0);
									intent.putExtra("image_type", "internet");
									startActivity(intent);
								}
							});
						}
					}
				}

			}
		}
	}

    /*查询数据库，初始化界面上的宝贝个人信息*/
	private void initBabyInfo() {
		// Only the first row of babyInfo is read, and only its name column; with no rows, the
		// three name labels keep their layout text. Any database error goes to the exception
		// handler and the screen still opens.
		try {
			DatabaseManager dbManager = new DatabaseManager(this, TApplication.db_name);
			SQLiteDatabase db = dbManager.getReadableDatabase();
			Cursor cursor = db.rawQuery("select * from babyInfo", null);
			if (cursor.moveToFirst()){
				String babyName = cursor.getString(cursor.getColumnIndex("name"));
				tvSignBaby1.setText(babyName);
				tvSignBaby2.setText(babyName);
				tvHealthBaby.setText(babyName);
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		}
	}

	/**
	 * 时间戳转换时间
	 */
	private String getTimeShort(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date currentTime = new Date(time);
		String dateString = formatter.format(currentTime);
		// The time is formatted as HH:mm:ss in the default time zone and the last three characters
		// are dropped, so the seconds are removed: 09:05:30 returns 09:05.
		dateString = dateString.substring(0, dateString.length() - 3);
		return dateString;
	}
}
