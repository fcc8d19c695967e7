/*
 * Common base for activities. It registers each created activity with the application and handles
 * server error codes. errorHandle reads errno: 1003 opens a password-error dialog, and 1011 logs
 * in again with the stored credentials. After a successful login it calls doAgain(type), which
 * subclasses override to repeat the request that the type code names.
 */
package cn.bradalio.ppjy.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.bradalio.ppjy.application.TApplication;
import cn.bradalio.ppjy.helper.OkHttpClientManager;
import cn.bradalio.ppjy.helper.OkHttpClientManager.Param;
import cn.bradalio.ppjy.helper.OkHttpClientManager.ResultCallback;
import cn.bradalio.ppjy.helper.UIHelper;
import cn.bradalio.ppjy.utils.ExceptionUtil;

import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass is registered here, as long as it calls super.onCreate.
		TApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Throws JSONException if errno is missing. Codes other than 1003 and 1011 are ignored.
	 */
	public void errorHandle(JSONObject jsonObj, final int type) throws JSONException {
		System.out.println("学校信息:201111111");
		int error = jsonObj.getInt("errno");
		switch (error) {
		// 密码错误
		case 1003:
			UIHelper.showPswErrorDialog(BaseActivity.this);
			break;
		case 1011:
			System.out.println("学校信息:101111111");
			/*
			 * session过期需要再次登录
			 */
			loginAgain(type);
			break;
		}
	}

	/**
	 * 再次登录
	 * 
	 * @param type
	 */
	private void loginAgain(final int type) {
		// The phone, password and role come from static fields on TApplication.
		Param[] params = new Param[] { new Param("phone", TApplication.user), new Param("password", TApplication.psw), new Param("role", TApplication.role) };

		OkHttpClientManager.postAsyn("http://www.app-server.example:3003/login", params, new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				ExceptionUtil.handleException(e);
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					int status = jsonObj.getInt("status"); // 状态
					// Only status 1 leads to a retry; any other login status ends without further
					// action.
					if (status == 1) {
						// 重新执行
						doAgain(type);
					}
				} catch (Exception e) {
					ExceptionUtil.handleException(e);
				}
			}

		});
	}
	
	/**
	 * Does nothing by default, so activities that do not override it never retry after a re-login.
	 */
	protected void doAgain(int type){
		/*
		 * 重新调用方法
		 */
	}
}
