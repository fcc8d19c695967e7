/*
 * Reports whether the active network is connected and whether it is Wi-Fi, using the
 * ConnectivityManager's active network. One variant also shows a toast when offline.
 */
package cn.bradalio.ppjy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

	/**
	 * 检查网络是否可用，不可用时提示用户
	 */
	public static boolean checkNetWorkStatus(Context context) {
		boolean result = checkNetWork(context);
		if (!result) {
			// A Toast needs a thread with a Looper, so call this variant from the UI thread.
			ToastUtil.show(context, "网络连接不可用，请检查网络设置");
		}
		return result;
	}

	/**
	 * 网络是否连接
	 */
	public static boolean checkNetWork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否为WIFI
	 */
	public static boolean isWifiActive(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A connected mobile network returns false here; only a connected Wi-Fi network passes.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both give null, which every caller treats
		// as offline.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
