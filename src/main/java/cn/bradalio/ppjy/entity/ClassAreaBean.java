/*
 * Plain holder for one class or public area. It keeps the display name, the id, the owning grade
 * id, and two text fields, time and state, which are stored and returned without interpretation.
 */
package cn.bradalio.ppjy.entity;

/**
 * 班级或公共区
 */
public class ClassAreaBean {
	private String name;
	/** 班级id或公共区id */
	private int classId;
	/** 所属年级id */
	private int grade;
	private String time;
	private String state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
