/*
 * Holds one viewing plan as set through its setters. The price is an int in cents, so 1990 means
 * 19.90, and combo keeps the plan's raw JSON text. id, unit, online, on_time and off_time have
 * setters only, so nothing here reads them back.
 */
package cn.bradalio.ppjy.entity;

import java.util.List;

/**
 * 观看套餐
 */
public class TaoCan {
	private int id;
	private int unit;
	private int online;
	/** 价格（分） */
	private int price;
	private long on_time;
	private long off_time;
	private String title;
	private String content;
	/** 套餐的原始json */
	private String combo;
	/**
	 * Stays null until setImages is called.
	 */
	private List<String> images;

	public void setId(int id) {
		this.id = id;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setOn_time(long on_time) {
		this.on_time = on_time;
	}

	public void setOff_time(long off_time) {
		this.off_time = off_time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCombo() {
		return combo;
	}

	public void setCombo(String combo) {
		this.combo = combo;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
}
