/*
 * Logs any exception at error level under one tag, with its stack trace.
 */
package cn.bradalio.ppjy.utils;

import android.util.Log;

/**
 * 异常处理：记录异常信息
 */
public class ExceptionUtil {
	private static final String TAG = "ExceptionUtil";

	public static void handleException(Exception e) {
		// String.valueOf turns a null message into the text "null".
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
