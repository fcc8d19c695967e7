/*
 * Builds the home tab: a list whose header is an image carousel and whose rows are seven feature
 * entries, each opening its screen when tapped, unless the user's role is "0" and no grade is
 * connected, in which case showConnectGradeDialog() runs instead. On view creation it also sends
 * three background requests for the current year and month (sign records, health records, school
 * banner), and on a status of 1 stores each result through the database helpers. The steps in
 * onCreateView depend on their order: initCalendar sets mYear and mMonth before the two requests
 * read them, inflateBanner builds the header before initListView attaches it, and initCartonDialog
 * creates the dialog before initConnectGrade may show it. The carousel timer is stopped and
 * restarted as the tab is paused, resumed, hidden or shown.
 */
package cn.bradalio.ppjy.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.activity.ChatMainActivity;
import cn.bradalio.ppjy.activity.ConnectGradeActivity;
import cn.bradalio.ppjy.activity.GradeNotificationActivity;
import cn.bradalio.ppjy.activity.SchoolAnnoActivity;
import cn.bradalio.ppjy.activity.SignActivity;
import cn.bradalio.ppjy.activity.TestActivity;
import cn.bradalio.ppjy.activity.WeekCookActivity;
import cn.bradalio.ppjy.adapter.ListGridAdapter;
import cn.bradalio.ppjy.application.DemoHelper;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.entity.GridItemInfo;
import cn.bradalio.ppjy.entity.ParameterEntity;
import cn.bradalio.ppjy.helper.DatabaseHelper;
import cn.bradalio.ppjy.helper.GridItemClickListener;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.helper.PreHelper;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.StringUtil;
import cn.bradalio.ppjy.view.CartonDialog;
import cn.bradalio.ppjy.view.MyImgScroll;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainTab01 extends BaseFragment {
	private View view;
	private RelativeLayout banner;
	private MyImgScroll myPager;
	private LinearLayout ovalLayout;    //效果图轮播时小圆点
	private Calendar calendar;
	private int mYear, mMonth;
	private CartonDialog cartonDialog;
	/**
	 * Times the connect-grade prompt has been answered, read from preferences; each dialog button
	 * stores this plus one.
	 */
	private int showCartonCount;//弹出提示框
	private List<GridItemInfo> gridItems = new ArrayList<>();
	List<String> bannerImages=new ArrayList<>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_main, null);
		initCalendar();
		updateSign();   //将该月所有的签到记录缓存到本地
		updateHealthManager();
		inflateBanner();
		initListView();
		initCartonDialog();
		initConnectGrade();
		updateBanner();
		return view;
	}
	
	/**
	 * 未关联成功弹出框
	 */
	private void initCartonDialog() {
		cartonDialog=new CartonDialog(getActivity());
		cartonDialog.setCartonListener(new CartonDialog.CartonListener() {
			@Override
			public void rightClick() {
				Log.i("showCount", "==>>"+showCartonCount);
				PreHelper.getInstance().putConnectCount(showCartonCount+1);
				startActivity(new Intent(getActivity(),ConnectGradeActivity.class));
			}
			
			@Override
			public void leftClick() {
				Log.i("showCount", "==>>"+showCartonCount);
				PreHelper.getInstance().putConnectCount(showCartonCount+1);
			}
		});
	}

	/**
	 * 日历
	 */
	private void initCalendar() {
		calendar=Calendar.getInstance();
		mYear=calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March gives 2 and mMonth becomes 3; the requests send
		// the month as 1 to 12.
		mMonth=calendar.get(Calendar.MONTH)+1;
	}

	/**
	 * 轮播图
	 */
	private void inflateBanner() {
		banner = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.header_view_banner, null);
		
	    myPager = (MyImgScroll) banner
				.findViewById(R.id.myvp);
		ovalLayout = (LinearLayout) banner.findViewById(R.id.vb);
	    String data = DatabaseHelper.getInstance().getSchoolBanner();
		String[] s = StringUtil.splitPath(data);
		bannerImages.clear();
		// If the stored banner string splits into nothing or into an empty first entry, the single
		// bundled image name is used, so the carousel always has at least one image.
		if(s.length < 1 || s[0].equals("")) {
			bannerImages.add("school1.jpg");
		}else {
			for (String string : s) {
				bannerImages.add(string);
			}
		}

		// The pager receives the image list, the value 4000, the dot container and the focused and
		// normal dot drawables; onPause, onResume and onHiddenChanged later stop and restart its
		// timer.
		myPager.start(getActivity(),
				bannerImages, 4000, ovalLayout, R.layout.ad_bottom_item,
				R.id.ad_item_v, R.drawable.dot_focused,
				R.drawable.dot_normal);  
	}

	private void updateBanner() {
		// Only the stored banner is updated: a status of 1 with a non-empty "data" array saves the
		// first element's "banner" string. The carousel already running is left as it is, and
		// request errors are ignored.
		OkHttpClientManager.getAsyn("http://www.app-server.example:3003/querySchoolBanner", new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {}

			@Override
			public void onResponse(String response) {
				System.out.println("学校banner" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					if(jsonObj.getInt("status") == 1) {
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						if(jsonArray == null || jsonArray.length() == 0) {
							return;
						}
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						String b = jsonObject.getString("banner");
						if(!TextUtils.isEmpty(b)) {
							DatabaseManager manager = new DatabaseManager(getActivity(), TApplication.db_name);
							manager.addSchoolBanner(b);
						}
					}
				} catch (Exception e) {
					// JSON errors, such as a missing "status" key, end up here, so a malformed
					// response stores nothing.
					ExceptionUtil.handleException(e);
				}
			}
		});
	}
	
		
      /**
       * 未关联年级时弹出提示框
       */
      private void initConnectGrade(){
		    if(TApplication.role.equals("0")&&!TApplication.isConnectGrade){
		      showCartonCount=PreHelper.getInstance().getConnectCount();
		      Log.i("showCount", "==>>"+showCartonCount);
		      // The prompt appears while the stored count is 5 or less; for example, a count of 5
		      // shows it, a button press stores 6, and from then on it no longer appears.
		      if(showCartonCount<=5){
		         cartonDialog.show();
			    }
		    }
      }
	
	/**
	 * list界面
	 */
	private void initListView() {
		// Cleared first so that a recreated view does not add the seven entries a second time;
		// their order sets the positions 0 to 6 handled in MyGridItemClickListener.
		gridItems.clear();
		gridItems.add(new GridItemInfo(R.drawable.school_info, "校园公告"));
		gridItems.add(new GridItemInfo(R.drawable.school_notice, "班级通知"));
		gridItems.add(new GridItemInfo(R.drawable.school_video, "看宝宝"));
		gridItems.add(new GridItemInfo(R.drawable.school_food, "一周食谱"));
		gridItems.add(new GridItemInfo(R.drawable.school_message, "班群"));
		gridItems.add(new GridItemInfo(R.drawable.school_sign, "签到"));
		gridItems.add(new GridItemInfo(R.drawable.school_health, "健康管理"));
		
		ListView lv = (ListView)view.findViewById(R.id.lv_main);
		// The banner header is added before setAdapter, which older Android versions require for
		// header views.
		lv.addHeaderView(banner); 
		ListGridAdapter gridAdapter = new ListGridAdapter(getActivity());
		gridAdapter.setData(gridItems);
		lv.setAdapter(gridAdapter);
		gridAdapter.setGridItemClick(new MyGridItemClickListener());	
	}
	
	class MyGridItemClickListener implements GridItemClickListener{

		@Override
		public void ClickItem(int postion) {
			
			// The same gate as initConnectGrade: users with role "0" and no connected grade reach
			// no feature screen from here.
			if (!TApplication.isConnectGrade&&TApplication.role.equals("0")) {
				showConnectGradeDialog();
			}else {
				Intent intent = new Intent();
				switch (postion) {
				case 0:
					intent.setClass(getActivity(), SchoolAnnoActivity.class);
					// Cases 0, 5 and 6 pass a "type" and a "title" extra; 5 and 6 open the same
					// SignActivity and differ only by type 1 for sign-in and 2 for health
					// management.
					intent.putExtra("type", 0);
					intent.putExtra("title", "校园公告");
					startActivity(intent);
					break;
				case 1:
					intent.setClass(getActivity(), GradeNotificationActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent.setClass(getActivity(), TestActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent.setClass(getActivity(), WeekCookActivity.class);
					startActivity(intent);
					break;
				case 4:
					// The chat avatar is set from the user's head icon path before the chat screen
					// opens, and only when that path is non-empty.
					if (!TextUtils.isEmpty(TApplication.currentUserHeadIcon)) {
						DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar("http://source.app-server.example/"+TApplication.currentUserHeadIcon);
					}
					intent.setClass(getActivity(), ChatMainActivity.class);
					startActivity(intent);
					break;
				case 5:
					intent.setClass(getActivity(), SignActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("title", "签到");
					startActivity(intent);
					break;
				case 6:
					intent.setClass(getActivity(), SignActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("title", "健康管理");
					startActivity(intent);
					break;
				case 7:
					Toast.makeText(getActivity(), "暂未开放", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}
	
	//查询签到签离
	public void updateSign(){
		ParameterEntity parameter = new ParameterEntity();
		parameter.add("year", mYear+"");
		parameter.add("month", mMonth+"");
		OkHttpClientManager.getAsyn("http://www.app-server.example:3003/queryBabySign" + StringUtil.encodeParameters(parameter), new OkHttpClientManager.ResultCallback<String>() {
			
			@Override
			public void onError(Request request, Exception e) {}
			
			@Override
			public void onResponse(String response) {
				System.out.println("签到情况"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					if(status == 1) {
						//添加数据
						DatabaseHelper.getInstance().updateSignData(response, mYear, mMonth);
					}
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
			}
		});
	}
	
	//健康管理
	public void updateHealthManager(){
		ParameterEntity parameter = new ParameterEntity();
		parameter.add("year", mYear+"");
		parameter.add("month", mMonth+"");
		OkHttpClientManager.getAsyn("http://www.app-server.example:3003/queryBabyHealth" + StringUtil.encodeParameters(parameter), new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {}

			@Override
			public void onResponse(String response) {
				System.out.println("签到情况"+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int status = jsonObject.getInt("status");
					if(status == 1) {
						//添加数据
						DatabaseHelper.getInstance().updateHealthManagerData(response, mYear, mMonth);
					}
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stopping the timer while the tab is paused keeps the carousel from advancing off-screen;
		// onResume restarts it.
		if (myPager != null) {
			myPager.stopTimer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (myPager != null) {
			myPager.startTimer();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding or showing a fragment in a transaction does not pause or resume it, so the
		// carousel timer is also toggled here.
		if (hidden) {
			if (myPager != null) {
				myPager.stopTimer();
			}
		} else {
			if (myPager != null) {
				myPager.startTimer();
			}
		}
	}
}
