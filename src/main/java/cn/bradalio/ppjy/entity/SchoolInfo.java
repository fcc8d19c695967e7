/*
 * Reads the school's name, summary and logo from the first element of a server JSON array into a
 * public-field record.
 */
package cn.bradalio.ppjy.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学校信息
 */
public class SchoolInfo {
	public String name;
	public String summary;
	public String logo;

	/**
	 * 取第一条，没有数据时返回null
	 */
	public static SchoolInfo parseSchoolInfo(JSONArray array) {
		if (array == null || array.length() == 0) {
			return null;
		}
		// Any later elements are ignored, and missing keys become empty strings.
		JSONObject obj = array.optJSONObject(0);
		SchoolInfo info = new SchoolInfo();
		info.name = obj.optString("name");
		info.summary = obj.optString("summary");
		info.logo = obj.optString("logo");
		return info;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
