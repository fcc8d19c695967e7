/*
 * Home screen shown after login. It hosts four bottom tabs whose fragments are created on first
 * use and afterwards hidden or shown, never replaced. It also signs in to the chat service with
 * the logged-in account and loads the user's avatar once that sign-in succeeds. Back first
 * navigates the community tab's web view, then needs a second press within two seconds to leave,
 * and destroying the activity kills the process.
 */
package cn.bradalio.ppjy.activity;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.DemoHelper;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.entity.MyCamera;
import cn.bradalio.ppjy.fragment.CommunityFragment03;
import cn.bradalio.ppjy.fragment.HomeFragment;
import cn.bradalio.ppjy.fragment.MainTab01;
import cn.bradalio.ppjy.fragment.MainTab04;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.StringUtil;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private HomeFragment home02;
	private MainTab01 tab01;
	private MainTab04 tab04;
	private CommunityFragment03 community03;

	private FragmentManager fragmentManager;

	private LinearLayout ll1;
	private LinearLayout ll2;
	private LinearLayout ll3;
	private LinearLayout ll4;
	public String data;
	/**
	 * Time of the last back press that didn't exit; it starts at 0, so the first press only
	 * records a time.
	 */
	private long mExitTime;
	private final String TAG = MainActivity.class.getSimpleName();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		findViews();
		setListeners();
		
		fragmentManager = getFragmentManager();
		// Needs fragmentManager assigned just above; opens tab 0 by default.
		setTabSelection(0);
		
		// 初始化摄像头
		MyCamera.init();
		
		//登录聊天服务器
		loginChat();


    	//获取简单配置,是否有班级连着园长
    	TApplication.isConnectGrade = getSharedPreferences("saveInfo", MODE_PRIVATE).getBoolean("connectGrade", false);

	}
	
	/**
	 * 根据登录的账号直接登录聊天
	 */
	private void loginChat() {
		// Only accounts longer than six characters sign in. The chat id is db_name (phone + role),
		// and the password is the MD5 of the first six characters, e.g. "12345678901" uses the MD5
		// of "123456".
		if ((TApplication.user != null && TApplication.user.length() > 6)) {
			EMChatManager.getInstance().login(TApplication.db_name, StringUtil.string2MD5(TApplication.user.substring(0, 6)), new EMCallBack() {

				@Override
				public void onSuccess() {
					// The success work is posted to the UI thread through runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							// The current user name is set before the listeners are registered and
							// the local groups and conversations are loaded.
							DemoHelper.getInstance().setCurrentUserName(TApplication.db_name);

							DemoHelper.getInstance().registerGroupAndContactListener();
							// 加载本地群和会话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();

							boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(TApplication.currentUserNick.trim());
							if (!updatenick) {
								Log.e("LoginActivity", "update current user nick fail");
							}
							// The profile query is sent only after chat sign-in succeeds, because
							// its result is stored as the chat avatar.
							getUserData();
							DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
							
							Log.d("main", "登陆聊天服务器成功！");
							
						}
					});

				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					// A failure is only logged; nothing retries the sign-in.
					Log.d("main", "登陆聊天服务器失败！");
				}
			});
		}
	}

	private void setListeners() {
		// Each layout gets its own listener instance; all of them dispatch by view id.
		ll1.setOnClickListener(new MyOnClickListener());
		ll2.setOnClickListener(new MyOnClickListener());
		ll3.setOnClickListener(new MyOnClickListener());
		ll4.setOnClickListener(new MyOnClickListener());

	}

	private void findViews() {
		ll1 = (LinearLayout) findViewById(R.id.id_ll1_tab_bottom_kindergarten);
		ll2 = (LinearLayout) findViewById(R.id.id_ll2_tab_bottom_baby);
		ll3 = (LinearLayout) findViewById(R.id.id_ll3_tab_bottom_mine);
		ll4 = (LinearLayout) findViewById(R.id.id_ll4_tab_bottom_community);
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_ll1_tab_bottom_kindergarten:
				setTabSelection(0);
				break;
			case R.id.id_ll2_tab_bottom_baby:
				setTabSelection(1);
				break;
			case R.id.id_ll3_tab_bottom_mine:
				setTabSelection(2);
				break;
			case R.id.id_ll4_tab_bottom_community:
				setTabSelection(3);
				break;
			}
		}

	}

	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		resetBtn();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hidenFragments(transaction);
		switch (index) {
		case 0:
			((ImageButton) (ll1.findViewById(R.id.btn_tab_bottom_kindergarten)))
					.setImageResource(R.drawable.menu_kindergarten_light);
			((TextView) ll1.findViewById(R.id.tv1)).setTextColor(getResources().getColor(R.color.red_menu_set));
			if (tab01 == null) {
				tab01 = new MainTab01();
				transaction.add(R.id.id_content, tab01);
			} else {
				transaction.show(tab01);
			}
			break;
		case 1:
			((ImageButton) (ll2.findViewById(R.id.btn_tab_bottom_baby))).setImageResource(R.drawable.menu_house_light);
			((TextView) ll2.findViewById(R.id.tv2)).setTextColor(getResources().getColor(R.color.red_menu_set));
			if (home02 == null) {
				home02 = new HomeFragment();
				transaction.add(R.id.id_content, home02);
			} else {
				transaction.show(home02);
			}
			break;
		case 2:
			((ImageButton) (ll3.findViewById(R.id.btn_tab_bottom_mine))).setImageResource(R.drawable.menu_bbs_light);
			((TextView) ll3.findViewById(R.id.tv3)).setTextColor(getResources().getColor(R.color.red_menu_set));
			if (community03 == null) {
				community03 = new CommunityFragment03();
				transaction.add(R.id.id_content, community03);
			} else {
				transaction.show(community03);
			}
			break;
		case 3:
			((ImageButton) (ll4.findViewById(R.id.btn_tab_bottom_community))).setImageResource(R.drawable.menu_my_light);
			((TextView) ll4.findViewById(R.id.tv4)).setTextColor(getResources().getColor(R.color.red_menu_set));
			if (tab04 == null) {
				tab04 = new MainTab04();
				transaction.add(R.id.id_content, tab04);
			} else {
				transaction.show(tab04);
			}
			break;
		}
		transaction.commit();
	}

	@SuppressLint("NewApi")
	private void hidenFragments(FragmentTransaction transaction) {
		if (tab01 != null) {
			transaction.hide(tab01);
		}
		if (home02 != null) {
			transaction.hide(home02);
		}
		if (community03 != null) {
			transaction.hide(community03);
		}
		if (tab04 != null) {
			transaction.hide(tab04);
		}

	}

	/**
	 * Puts all four tabs back to their unselected icon and black label before one is highlighted.
	 */
	private void resetBtn() {
		((ImageButton) (ll1.findViewById(R.id.btn_tab_bottom_kindergarten))).setImageResource(R.drawable.menu_kindergarten);
		((ImageButton) (ll2.findViewById(R.id.btn_tab_bottom_baby))).setImageResource(R.drawable.menu_house);
		((ImageButton) (ll3.findViewById(R.id.btn_tab_bottom_mine))).setImageResource(R.drawable.menu_bbs);
		((ImageButton) (ll4.findViewById(R.id.btn_tab_bottom_community))).setImageResource(R.drawable.menu_my);
		((TextView) ll1.findViewById(R.id.tv1)).setTextColor(getResources().getColor(R.color.black));
		((TextView) ll2.findViewById(R.id.tv2)).setTextColor(getResources().getColor(R.color.black));
		((TextView) ll3.findViewById(R.id.tv3)).setTextColor(getResources().getColor(R.color.black));
		((TextView) ll4.findViewById(R.id.tv4)).setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Toast.makeText(getApplication(), "destroy", Toast.LENGTH_SHORT).show();
		// Ends the whole process, not just this activity.
		quit();

	}

	/**
	 * Clears the static camera and device lists on FamilyActivity, but only if the HomeFragment
	 * tab was ever opened.
	 */
	private void clearFamilyVideo() {
		if (home02 == null)
			return;
		if (FamilyActivity.CameraList != null && FamilyActivity.CameraList.size() != 0) {
			FamilyActivity.CameraList.clear();
		}
		if (FamilyActivity.DeviceList != null && FamilyActivity.DeviceList.size() != 0) {
			FamilyActivity.DeviceList.clear();
		}
	}

	private void quit() {
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a press at 10,000 ms records the time; a press at 11,500 ms (1,500 ms later)
		// exits, while one at 12,500 ms (2,500 ms later) only records again. Back is always
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When the community tab is visible and its web view has history, back steps the page
			// back instead.
			if (community03!=null&&community03.isAdded()&&!community03.isHidden()) {
				WebView wv = community03.getWebView();
				if(wv!=null&&wv.canGoBack()){
					wv.goBack();
				}
				else{
				
					if (System.currentTimeMillis() - mExitTime > 2000) {
						mExitTime = System.currentTimeMillis();
					} else {
						// 使程序在后台运行
						moveTaskToBack(false);
						// 清空集合
						clearFamilyVideo();
						TApplication.getInstance().exit();
					}
			}
			}else
			{
			
			if (System.currentTimeMillis() - mExitTime > 2000) {
				mExitTime = System.currentTimeMillis();
			} else {
				// Sends the task to the background without finishing it, then clears the video
				// lists and calls the application's exit.
				moveTaskToBack(false);
				// 清空集合
				clearFamilyVideo();
				TApplication.getInstance().exit();
			}
		}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks for the current user's profile. On status 1 the headImg of the last array entry becomes
	 * the avatar; an empty array leaves nothing appended to the base address. Request errors are
	 * ignored.
	 */
	public void getUserData() {
		OkHttpClientManager.postAsyn("http://www.school-app.example:3003/profileQueryByUid", 
				new OkHttpClientManager.Param[]{
				new OkHttpClientManager.Param("isMe", "true")},
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {

						System.out.println("查询个人："+response);

						try {
							JSONObject jsonObj = new JSONObject(response);
							int status = jsonObj.getInt("status");
							if (status == 1) {
								Log.i("user data", response);
								JSONArray array = jsonObj.getJSONArray("data");
								String headImg = "";
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									headImg = obj.getString("headImg");
									obj.getString("name");
								}
								TApplication.currentUserHeadIcon = headImg;
								DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar("http://source.school-app.example/" + TApplication.currentUserHeadIcon);
							}
						} catch (Exception e) {
							ExceptionUtil.handleException(e);
						}
					}

				});
	}
}
