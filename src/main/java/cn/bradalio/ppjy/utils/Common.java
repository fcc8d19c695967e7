/*
 * Reads this app's version name and version code from the PackageManager, falling back to "" and
 * -1 when the package info cannot be found.
 */
package cn.bradalio.ppjy.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class Common {

	/**
	 * 版本名，取不到时返回""
	 */
	public static String getVerName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 版本号，取不到时返回-1
	 */
	public static int getVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? -1 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks only for the basic package info, which already carries versionName and
			// versionCode; a NameNotFoundException is logged and becomes null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			ExceptionUtil.handleException(e);
			return null;
		}
	}
}
