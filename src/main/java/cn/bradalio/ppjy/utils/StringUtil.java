/*
 * Small static string helpers for building a URL query string, formatting and comparing times,
 * splitting '#'-joined paths, MD5 hashing and character filtering, plus screen width. The methods
 * don't depend on each other.
 */
package cn.bradalio.ppjy.utils;

import android.content.Context;

import cn.bradalio.ppjy.entity.ParameterEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * GET参数拼接为"?key=value&key=value"（按添加顺序，UTF-8 URL编码），直接接在路径后面
	 */
	public static String encodeParameters(ParameterEntity entity) {
		StringBuilder sb = new StringBuilder("?");
		try {
			for (Map.Entry<String, String> entry : entity.getParams().entrySet()) {
				// The builder starts as "?", so a length above 1 means a pair is already present
				// and '&' must come first. {a=1, b="x y"} gives "?a=1&b=x+y", and an empty map
				// gives just "?".
				if (sb.length() > 1) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			ExceptionUtil.handleException(e);
		}
		return sb.toString();
	}

	/**
	 * 毫秒时间转为"HH:mm"
	 */
	public static String toHour(long time) {
		// Uses the device's default time zone and locale; 0 ms shows as 08:00 on a UTC+8 device.
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/**
	 * 当前时间（毫秒）转为"HH:mm"
	 */
	public static String toCurrentHHmm(long time) {
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/**
	 * 毫秒时间转为"yyyy-MM-dd"
	 */
	public static String toDateYYMMDD(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * 按格式比较两个时间：a早于b返回-1，相同返回0，晚于b返回1
	 */
	public static int DateCompare(String a, String b, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			// Both strings are parsed with the same pattern, and signum squeezes compareTo into
			// -1, 0 or 1: "09:30" against "10:00" with "HH:mm" gives -1. Text that won't parse
			// becomes IllegalArgumentException.
			return Integer.signum(sdf.parse(a).compareTo(sdf.parse(b)));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 拆分以"#"连接的图片路径，空串得到长度为1的数组{""}
	 */
	public static String[] splitPath(String path) {
		if (path == null) {
			return new String[] { "" };
		}
		// String.split drops trailing empty pieces: "a.jpg#b.jpg" gives two paths, but "a.jpg#"
		// gives only one.
		return path.split("#");
	}

	/**
	 * MD5，小写十六进制
	 */
	public static String string2MD5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff gives 0 to 255, so each byte prints as exactly two hex digits and the
				// 16-byte digest becomes 32 characters. A null input fails inside the try and
				// returns "".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			ExceptionUtil.handleException(e);
			return "";
		}
	}

	/**
	 * 只保留中文、字母和数字
	 */
	public static String stringFilter(String str) {
		// "a b-1" becomes "ab1"; a null string throws NullPointerException.
		return str.replaceAll("[^a-zA-Z0-9\u4E00-\u9FA5]", "");
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowWidth(Context context) {
		// Pixel width in the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
