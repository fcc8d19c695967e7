/*
 * Holds a child whose join request is still pending. Entries are built from a server JSON array,
 * and only those with audit equal to 1 are kept.
 */
package cn.bradalio.ppjy.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 待审核的宝宝（申请加入班级，audit为1）
 */
public class AuditBabyInfo {
	private String name;
	/** 申请时选择的关系文字 */
	private String relation;

	/**
	 * Every entry whose audit is not 1 is skipped. A missing name or relation key becomes an empty
	 * string through optString.
	 */
	public static ArrayList<AuditBabyInfo> getAuditBabyInfoAllList(JSONArray array) {
		ArrayList<AuditBabyInfo> list = new ArrayList<AuditBabyInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj.optInt("audit") == 1) {
				AuditBabyInfo info = new AuditBabyInfo();
				info.name = obj.optString("name");
				info.relation = obj.optString("relation");
				list.add(info);
			}
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public String getRelation() {
		return relation;
	}
}
