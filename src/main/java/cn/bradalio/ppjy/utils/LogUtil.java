/*
 * Logging helpers. i logs at info level only when TApplication.isRelease is false. e always logs
 * at error level, under a tag made from the fixed prefix and the class of msg.
 */
package cn.bradalio.ppjy.utils;

import android.util.Log;

import cn.bradalio.ppjy.application.TApplication;

public class LogUtil {
	private static final String TAG = "童联";

	public static void i(String tag, Object object) {

		if (!TApplication.isRelease) {
			Log.i(tag, String.valueOf(object));
		}

	}

	public static void e(Object msg, String s) {
		// The tag is the prefix followed by the text of msg's class. For a String it reads "class
		// java.lang.String".
		Log.e(TAG + String.valueOf(msg.getClass()), s);
	}


}
