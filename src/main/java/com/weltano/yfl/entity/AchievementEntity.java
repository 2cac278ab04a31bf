/*
 * Holds one achievement record as plain fields, each with a setter and a getter. No method checks,
 * converts or links these values, so any range rules for type, times, counts, money or levels are
 * kept by the code that fills these objects.
 */
package com.weltano.yfl.entity;

/**
 * @descri:成就
 */
public class AchievementEntity extends Entity {

	private String name;
	private String note;
	private int type;
	private int times;
	private int counts;
	private int money;
	private int levels;
	/**
	 * The accessors pass the raw int through, so values other than 1 are stored and returned
	 * unchanged.
	 */
	private int isreceive; // 1:已经领取

	public void setIsreceive(int isreceive) {
		this.isreceive = isreceive;
	}

	public int getIsreceive() {
		return isreceive;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getTimes() {
		return times;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public int getCounts() {
		return counts;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getMoney() {
		return money;
	}

	public void setLevels(int levels) {
		this.levels = levels;
	}

	public int getLevels() {
		return levels;
	}

}
