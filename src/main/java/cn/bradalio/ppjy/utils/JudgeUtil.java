/*
 * Validates phone numbers, passwords and nicknames with regular expressions that must match the
 * whole string; null always fails.
 */
package cn.bradalio.ppjy.utils;

import java.util.regex.Pattern;

/**
 * 输入格式判断
 */
public class JudgeUtil {

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean judgePhoneNums(String phoneNums) {
		// The second digit must be 3 to 9, so "12345678901" fails although it has 11 digits.
		return phoneNums != null && Pattern.matches("1[3-9]\\d{9}", phoneNums);
	}

	/**
	 * 密码：6-18位字母或数字
	 */
	public static boolean judgeIsCode(String code) {
		return code != null && Pattern.matches("[a-zA-Z0-9]{6,18}", code);
	}

	/**
	 * 设备昵称：中文、字母或数字
	 */
	public static boolean judgeMatchName(String name) {
		// An empty string fails because + needs at least one character; spaces and punctuation
		// fail too.
		return name != null && Pattern.matches("[a-zA-Z0-9\u4E00-\u9FA5]+", name);
	}
}
