/*
 * Logs the user out on two fronts: an empty form POST tells the app server to end the session, and
 * a separate call signs out of the chat account through DemoHelper. The two methods don't call
 * each other, so either can be used alone.
 */
package cn.bradalio.ppjy.helper;

import cn.bradalio.ppjy.application.DemoHelper;
import cn.bradalio.ppjy.utils.ExceptionUtil;
import cn.bradalio.ppjy.utils.GlobalConst;

import com.squareup.okhttp.Request;

/**
 * 注销帮助类
 */
public class RequestHelper {
	private static RequestHelper instance;

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized RequestHelper getInstance() {
		if (instance == null) {
			instance = new RequestHelper();
		}
		return instance;
	}

	/**
	 * 通知服务器注销当前账户
	 */
	public void setLogoutRequest() {
		// The empty Param array yields a POST with no fields; the session cookie that identifies
		// the account is attached by OkHttpClientManager's interceptor. Failures are only logged.
		OkHttpClientManager.postAsyn(GlobalConst.URI_BASE + GlobalConst.URI_LOGOUT, new OkHttpClientManager.Param[0],
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						ExceptionUtil.handleException(e);
					}

					@Override
					public void onResponse(String response) {
						System.out.println("注销：" + response);
					}
				});
	}

	/**
	 * 退出聊天账号
	 */
	public void setChatLogout() {
		DemoHelper.getInstance().logout();
	}
}
