/*
 * Models a child bound to the current user, parsed from a server JSON array. getBabyInfo parses
 * only the first element, and getBabyInfoAllList parses every entry with audit 0; both go through
 * the shared parse method. The setters let callers edit a parsed record. The class is
 * Serializable, so an instance can be passed as an Intent extra.
 */
package cn.bradalio.ppjy.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 宝宝信息
 */
public class BabyInfo implements Serializable {
	private int id;
	private String name;
	/** 0 女孩，其他 男孩 */
	private int sex;
	/** 生日（毫秒） */
	private long birthday;
	/** 与宝宝的关系，R.array.RelationsWithBaby的下标 */
	private int relationship;
	private String className;
	private String gradeName;
	private String schoolName;
	private String avatar;
	/** 排序值，大的在前，第一个为当前宝宝 */
	private int major;

	/**
	 * 当前宝宝，没有宝宝时返回null
	 */
	public static BabyInfo getBabyInfo(JSONArray array) {
		// A null array and an empty array both yield null, so callers must handle the no-child
		// case.
		if (array == null || array.length() == 0) {
			return null;
		}
		// Takes index 0 without checking audit, following the major ordering in which the first
		// entry is the current child.
		return parse(array.optJSONObject(0));
	}

	/**
	 * 已绑定的宝宝（audit为0），待审核的见AuditBabyInfo
	 */
	public static ArrayList<BabyInfo> getBabyInfoAllList(JSONArray array) {
		ArrayList<BabyInfo> list = new ArrayList<BabyInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// optInt defaults to 0, so an entry with no audit key counts as bound.
			if (obj.optInt("audit") == 0) {
				list.add(parse(obj));
			}
		}
		return list;
	}

	/**
	 * Every field is filled with opt getters, so an absent key yields 0 or an empty string instead
	 * of throwing.
	 */
	private static BabyInfo parse(JSONObject obj) {
		BabyInfo info = new BabyInfo();
		info.id = obj.optInt("id");
		info.name = obj.optString("name");
		info.sex = obj.optInt("sex");
		info.birthday = obj.optLong("birthday");
		info.relationship = obj.optInt("relationship");
		info.className = obj.optString("className");
		info.gradeName = obj.optString("gradeName");
		info.schoolName = obj.optString("schoolName");
		info.avatar = obj.optString("avatar");
		info.major = obj.optInt("major");
		return info;
	}

	public int getId() {
		return id;
	}

	public int getMajor() {
		return major;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
