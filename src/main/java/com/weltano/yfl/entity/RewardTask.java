/*
 * One reward task: its description, the integer amount it pays and an integer state code, held in
 * a plain getter/setter bean.
 */
package com.weltano.yfl.entity;

/**
 * 奖励任务
 */
public class RewardTask extends Entity {

	private String note;
	private int money;
	private int state;

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getMoney() {
		return money;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
