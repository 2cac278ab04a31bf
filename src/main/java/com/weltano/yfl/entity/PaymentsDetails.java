/*
 * One row of an income-and-expense history: an integer amount, a note, creation and sign times,
 * and the username, nickname and phone of the account. It is a plain bean with no logic.
 */
package com.weltano.yfl.entity;

/**
 * 收支明细
 */
public class PaymentsDetails extends Entity {

	/**
	 * An int, so only whole amounts are held.
	 */
	private int money;
	private String note;
	private String createdate;
	private String signtime;
	private String username;
	private String nickname;
	private String mobilephone;

	public void setMoney(int money) {
		this.money = money;
	}

	public int getMoney() {
		return money;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}

	public String getSigntime() {
		return signtime;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getMobilephone() {
		return mobilephone;
	}
}
