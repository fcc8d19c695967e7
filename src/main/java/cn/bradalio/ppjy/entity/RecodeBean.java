/*
 * Plain holder for one purchase record: an item name and its price as a double.
 */
package cn.bradalio.ppjy.entity;

/**
 * 购买记录
 */
public class RecodeBean {
	private String name;
	private double price;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
