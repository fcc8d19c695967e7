/*
 * Immutable pair of a resource id and a title for one home-page grid cell; the constructor fixes
 * both.
 */
package cn.bradalio.ppjy.entity;

/**
 * 首页功能格子
 */
public class GridItemInfo {
	private int resId;
	private String title;

	public GridItemInfo(int resId, String title) {
		this.resId = resId;
		this.title = title;
	}

	public int getResId() {
		return resId;
	}

	public String getTitle() {
		return title;
	}
}
