/*
 * Plain holder for one grade: a string id and a display name, both set and read through accessors
 * with no checks.
 */
package cn.bradalio.ppjy.entity;

/**
 * 年级
 */
public class GradeBean {
	private String id;
	private String gradeName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
}
