/*
 * Shows the splash screen, then after three seconds routes to the guide on first run, or otherwise
 * to the home or login screen. init queues the delayed routing message, then getData synchronously
 * loads the last saved account row into TApplication's static user, psw and role. When handled,
 * that message reads these fields to choose between home and login. When credentials exist, a
 * background login request refreshes contact nicknames and avatars, the school and uid, and the
 * class-connection flag. Separately, sendDebugLog uploads a saved crash log when the "isPost"
 * preference is false and sets it back to true once any response arrives.
 */
package cn.bradalio.ppjy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.bradalio.ppjy.R;
import cn.bradalio.ppjy.application.DemoHelper;
import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.dao.DatabaseManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.utils.CyptoUtils;
import cn.bradalio.ppjy.utils.ExceptionUtil;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.squareup.okhttp.Request;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	
	boolean isFirstIn = false;
	
	/**
	 * These are the what-codes for the delayed message sent from init.
	 */
	private static final int GO_LOGIN = 1000;
	private static final int GO_GUIDE = 1001;
	// 延迟3秒
	private static final long SPLASH_DELAY_MILLIS = 3000;
	
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	
	private static final String SHAREDPREFERENCES_DEBUG_NAME = "debug_pref";
	
	private SharedPreferences preferences;
	/**
	 * The handler is created with the no-argument constructor during activity construction, so it
	 * runs on the main thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_LOGIN:
				// If any of the three fields is missing, for example when getData found no saved
				// account, the app goes to login.
				if(TApplication.role==null||TApplication.user==null||TApplication.psw==null){
					goLoginActivity();
				}else{
					if(TApplication.role.equals("0")){
						// Parent accounts (role "0") read a per-account flag from a preferences
						// file whose name includes db_name.
						TApplication.isParentGetCode =getSharedPreferences("general"+TApplication.db_name+"_pref",MODE_PRIVATE).getBoolean("getParentInviteCode", false);
					}
					if(TApplication.user != null&&TApplication.psw != null&&TApplication.role != null){
						//跳转主页
						goHomeActivity();
					}else{
						//跳转登录页
						goLoginActivity();
					}
				}
				break;
			case GO_GUIDE:
				goGuide();
				break;
			}
		}
	};
	
	/**
	 * This re-authenticates with the stored credentials only to refresh cached data. Navigation
	 * does not wait for it.
	 */
	private void login(String user,String psw,String role){
		String path = "http://www.app.example:3003/login";
		
		OkHttpClientManager.Param[] param = new OkHttpClientManager.Param[]{
				new OkHttpClientManager.Param("phone", user),
				new OkHttpClientManager.Param("password", psw),
				new OkHttpClientManager.Param("role", role)};

		OkHttpClientManager.postAsyn(path, param, new OkHttpClientManager.ResultCallback<String>(){

			@Override
			public void onError(Request request, Exception e) {
				ExceptionUtil.handleException(e);
			}

			@Override
			public void onResponse(String response) {
				
				System.out.println("splash login"+response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					int status = jsonObj.getInt("status");
					if (status == 1) {
						JSONObject data = jsonObj.getJSONObject("data");
						if(data==null)return;
						
						// Both arrays are required. getJSONArray throws if either is absent, and
						// that skips every update below.
						JSONArray array = data.getJSONArray("family");
						JSONArray teacherArray = data.getJSONArray("teacher");
						
						String school = "";
						// The school and classId keys are optional. If either is missing, it stays
						// "" and the stack trace is only printed.
						try {
							school = data.getString("school");
						} catch (Exception e) {
							e.printStackTrace();
						}
						String uid = data.getString("uid");
						
						String classId = "";
						try {
							classId = data.getString("classId");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Both branches persist connectGrade in "saveInfo" as well as the static
						// field, so the value survives a restart.
						if (TextUtils.isEmpty(classId)) {
							TApplication.isConnectGrade=false;
							getSharedPreferences("saveInfo", MODE_PRIVATE).edit().putBoolean("connectGrade", false).commit();
						}else{
							TApplication.isConnectGrade=true;
							//保存连接班级
							SharedPreferences sp = getSharedPreferences("saveInfo", MODE_PRIVATE);
							sp.edit().putBoolean("connectGrade", TApplication.isConnectGrade).commit();
							
						}
						
						if(array!= null && array.length()!=0){
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								String headImg = obj.getString("headImg");
								String babyName = obj.getString("babyName");
								String mobile = obj.getString("mobile");
								int utype = obj.getInt("utype");
								// relationIndex indexes TApplication.relationName. The nickname is
								// the baby name plus that label, and an index outside the array
								// throws and ends all processing.
								int relationIndex = obj.getInt("relation");
								
								//更新好友头像和昵称
								DatabaseManager manager = new DatabaseManager(SplashActivity.this,TApplication.db_name);
								// The chat contact key is mobile joined with utype. For example,
								// mobile "123" with utype 2 gives "1232".
								manager.updateChatIconAndNickName(babyName+TApplication.relationName[relationIndex], "http://source.app.example/"+headImg, mobile+utype);
								
							}
						}
						
						if(teacherArray!= null && teacherArray.length()!=0){
							for (int i = 0; i < teacherArray.length(); i++) {
								JSONObject obj = teacherArray.getJSONObject(i);
								String headImg = obj.getString("headImg");
								String name = obj.getString("name");
								int utype = obj.getInt("utype");
								String mobile = obj.getString("mobile");
								
								//更新好友头像和昵称
								DatabaseManager manager = new DatabaseManager(SplashActivity.this,TApplication.db_name);
								manager.updateChatIconAndNickName(name, "http://source.app.example/"+headImg, mobile+utype);
							}
						}
						
						//更新用户的学校主页ID
						DatabaseManager manager = new DatabaseManager(SplashActivity.this,TApplication.db_name);
						manager.updateUserSchoolAndUid(school, uid);
						
					}
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
			
			}
			
			});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		init();
		
		// 发送debug日志
		sendDebugLog();
		
	}
	
	private void sendDebugLog(){
		preferences = getSharedPreferences(SHAREDPREFERENCES_DEBUG_NAME,
				MODE_PRIVATE);
		// The default is true, so an upload happens only after something has stored false under
		// "isPost".
		boolean isPost = preferences.getBoolean("isPost", true);
		if(!isPost){
			File file = new File("/sdcard/crash/tonglian/crash-debug.txt");
			if (file.exists()) {
				
				String debugLog = readFromFile(file.getAbsolutePath());
				if (debugLog == null || debugLog == "") {
					
				} else {
					postExceptionFile(debugLog);
				}
			}
		}
		
	}
	
	
	 /**
     * 读取文件中的内容
     * @param file_name 文件的绝对路径 例 :/data/data/package/data.txt
     * @return
     */
    public String readFromFile(String file_name)
    {
        BufferedInputStream in = null;
        byte[] buffer = new byte[10 * 1024];
        
        String read_data="";
        try {
            in = new BufferedInputStream(new FileInputStream(file_name));
            int nReadBytes = -1;
            
            while ((nReadBytes = in.read(buffer)) != -1) {
            	read_data += new String(buffer, 0, nReadBytes);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            read_data="";
        } catch (IOException e) {
            e.printStackTrace();
            read_data="";
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
        return read_data;
    }

    private void postExceptionFile(String debugLog) {
		Log.e("上传debug", "debug");
		// This builds text such as {Product_Model:"X",version:"Y"} from the device model and OS
		// release.
		String phoneInfo = "{Product_Model:" + "\"" + Build.MODEL
				+ "\"" + ",version:" + "\"" + Build.VERSION.RELEASE
				+ "\"" + "}";
		String path = "http://www.app.example:3003/uploadLog";
		OkHttpClientManager.Param[] param = new OkHttpClientManager.Param[] {
				new OkHttpClientManager.Param("content", debugLog),
				new OkHttpClientManager.Param("device_info", phoneInfo),
				new OkHttpClientManager.Param("platform", "1") };

		OkHttpClientManager.postAsyn(path, param,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						// The flag is reset on any response, whatever the server status. A request
						// error leaves it false, so the upload is tried again on the next launch.
						SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_DEBUG_NAME, 
								MODE_PRIVATE);
						preferences.edit().putBoolean("isPost", true).commit();
					}

				});

	}
	
	private void init() {
		
		preferences = getSharedPreferences(SHAREDPREFERENCES_NAME,
				MODE_PRIVATE);
		// The default is true, so a fresh install always goes to the guide.
		isFirstIn = preferences.getBoolean("isFirstIn", true);
		if(isFirstIn){
			// The message cannot be handled until onCreate returns, so getData below always fills
			// the static fields before routing reads them.
			handler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
		}else{
			handler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);
		}
		getData();
	}
	private void getData() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			SharedPreferences pres = getSharedPreferences("account_pref",MODE_PRIVATE);
			// With no saved db_name, the method returns early without setting role, user or psw,
			// which sends routing to login.
			TApplication.db_name = pres.getString("db_name", null);
			if(TApplication.db_name==null)return;
			
			DatabaseManager manager = new DatabaseManager(this,TApplication.db_name);
			db = manager.queryUser();
			cursor = db.rawQuery("select * from users", null);
			String user = null;
			String psw = null;
			String role = null;
			// If the users table has several rows, the loop keeps the values from the last one.
			while (cursor.moveToNext()) {
				user = cursor.getString(cursor.getColumnIndex("user_name"));
				psw = cursor.getString(cursor.getColumnIndex("password"));
				role = cursor.getString(cursor.getColumnIndex("role"));
				
			}
			cursor.close();
			db.close();
			
			TApplication.role = role; 
			TApplication.user = user; 
			// The stored password is encoded, and it is decoded here before it is sent or kept in
			// memory.
			TApplication.psw = CyptoUtils.decode("CRYPTO_KEY_PLACEHOLDER",psw); 
			
			if(TApplication.user != null&&TApplication.psw != null&&TApplication.role != null){
				login(TApplication.user, TApplication.psw, TApplication.role);
			}
			
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
		} finally {
			// This releases the handles on the exception path as well.
			if (db != null) {
				db.close();
				db = null;
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}
	
	/**
	 * 导航页面
	 */
	protected void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 跳转到主页
	 */
	protected void goHomeActivity() {
		// The chat session is reloaded on a background thread, so starting MainActivity is not
		// delayed.
		loginChat();
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转到登录页面
	 */
	protected void goLoginActivity() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		// The login screen receives an empty "user" extra rather than no extra.
		intent.putExtra("user", "");
		startActivity(intent);
		finish();
	}
	/**
	 * 登录chat
	 */
	protected void loginChat() {
		new Thread(new Runnable() {
			public void run() {
				// Groups and conversations are loaded into memory only when the chat SDK already
				// has a logged-in session.
				if (DemoHelper.getInstance().isLoggedIn()) {
					// 免登陆情况 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				}
			}
		}).start();
	}
}
