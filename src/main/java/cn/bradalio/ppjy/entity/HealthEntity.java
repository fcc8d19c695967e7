/*
 * Parses a server JSON array of morning temperature checks into records, one per element and in
 * array order. Each record holds the date parts, the temperature, the check time and the image
 * keys. Fields are set only inside getListHealthEntity, so the getters are read-only.
 */
package cn.bradalio.ppjy.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 晨检（体温）记录
 */
public class HealthEntity {
	private int year;
	private int month;
	private int day;
	/** 体温，单位0.1℃ */
	private int temperature;
	/** 检查时间（毫秒） */
	private long time;
	/** 图片key */
	private String[] path;

	public static List<HealthEntity> getListHealthEntity(JSONArray array) {
		List<HealthEntity> list = new ArrayList<HealthEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			HealthEntity health = new HealthEntity();
			health.year = obj.optInt("year");
			health.month = obj.optInt("month");
			health.day = obj.optInt("day");
			health.temperature = obj.optInt("temperature");
			health.time = obj.optLong("time");
			String path = obj.optString("path");
			// 多张图片以#分隔
			health.path = path.length() == 0 ? new String[0] : path.split("#");
			list.add(health);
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

	public int getTemperature() {
		return temperature;
	}

	public long getTime() {
		return time;
	}

	public String[] getPath() {
		return path;
	}
}
