/*
 * Holds one day's menu as five text fields: breakfast, breakfastAdd, lunch, lunchAdd and dinner.
 * Each is set and read through accessors with no parsing or checks, and each stays null until set.
 */
package cn.bradalio.ppjy.entity;

/**
 * 一天的食谱
 */
public class WeekCookEntity {
	private String breakfast;
	/** 早点 */
	private String breakfastAdd;
	private String lunch;
	/** 午点 */
	private String lunchAdd;
	private String dinner;

	public String getBreakfast() {
		return breakfast;
	}

	public void setBreakfast(String breakfast) {
		this.breakfast = breakfast;
	}

	public String getBreakfastAdd() {
		return breakfastAdd;
	}

	public void setBreakfastAdd(String breakfastAdd) {
		this.breakfastAdd = breakfastAdd;
	}

	public String getLunch() {
		return lunch;
	}

	public void setLunch(String lunch) {
		this.lunch = lunch;
	}

	public String getLunchAdd() {
		return lunchAdd;
	}

	public void setLunchAdd(String lunchAdd) {
		this.lunchAdd = lunchAdd;
	}

	public String getDinner() {
		return dinner;
	}

	public void setDinner(String dinner) {
		this.dinner = dinner;
	}
}
