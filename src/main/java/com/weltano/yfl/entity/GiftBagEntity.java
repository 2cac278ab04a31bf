/*
 * Holds the summary of one gift bag: title, balance, text, total and remaining counts, a status
 * code, a view state, and the linked game's id and logo. It is a plain holder whose methods only
 * set or return fields.
 */
package com.weltano.yfl.entity;

public class GiftBagEntity extends Entity {
	private String title;
	private int giftbalance;
	private String content;
	private int giftbagcount;
	private int remaincount;
	private int status;// 0:未登录;1:未领取;2:已领取;3:已领完;4:未开始;5:已结束;
	/**
	 * Any int is stored; the code does not limit it to the two values its comment lists.
	 */
	private int viewstate;//0不显示开礼盒，1显示开礼盒
	private int gameid;
	private String gamelogo;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setGiftbalance(int giftbalance) {
		this.giftbalance = giftbalance;
	}

	public int getGiftbalance() {
		return giftbalance;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public int getGameid() {
		return gameid;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public void setGamelogo(String gamelogo) {
		this.gamelogo = gamelogo;
	}

	public String getGamelogo() {
		return gamelogo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGiftbagcount() {
		return giftbagcount;
	}

	public void setGiftbagcount(int giftbagcount) {
		this.giftbagcount = giftbagcount;
	}

	public int getRemaincount() {
		return remaincount;
	}

	public void setRemaincount(int remaincount) {
		this.remaincount = remaincount;
	}

	public void setViewstate(int viewstate) {
		this.viewstate = viewstate;
	}

	public int getViewstate() {
		return viewstate;
	}
}
