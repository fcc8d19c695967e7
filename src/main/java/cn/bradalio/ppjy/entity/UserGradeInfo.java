/*
 * Write-only holder for a user's grade id and name; it has no getters.
 */
package cn.bradalio.ppjy.entity;

/**
 * 用户所在年级
 */
public class UserGradeInfo {
	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
