/*
 * Parses a server JSON array of sign-in and sign-out records into entities, one per element and in
 * array order. Each entity holds the date parts, the state, the punch time and the image keys. The
 * fields can only be read after parsing.
 */
package cn.bradalio.ppjy.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到签离记录
 */
public class SignEntity {
	private int year;
	private int month;
	private int day;
	/** 0 签到，1 签离 */
	private int state;
	/** 打卡时间（毫秒） */
	private long time;
	/** 图片key */
	private String[] images;

	public static List<SignEntity> getListSignEntity(JSONArray array) {
		List<SignEntity> list = new ArrayList<SignEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			SignEntity sign = new SignEntity();
			sign.year = obj.optInt("year");
			sign.month = obj.optInt("month");
			sign.day = obj.optInt("day");
			sign.state = obj.optInt("state");
			sign.time = obj.optLong("time");
			String images = obj.optString("images");
			// 多张图片以#分隔
			sign.images = images.length() == 0 ? new String[0] : images.split("#");
			list.add(sign);
		}
		return list;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getState() {
		return state;
	}

	public long getTime() {
		return time;
	}

	public String[] getImages() {
		return images;
	}
}
