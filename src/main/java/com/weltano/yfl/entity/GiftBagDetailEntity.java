/*
 * Holds the full detail of one gift bag: title, cost type and balance, counts, a status code, the
 * claim and exchange windows, the times of the user's own claim and exchange, usage text and the
 * linked game. Every method only stores or returns a field.
 */
package com.weltano.yfl.entity;

public class GiftBagDetailEntity extends Entity {
	private String title;
	private int gifttype;// 0：免费；1：10积分；
	private int giftbalance;
	private String content;
	private int giftbagcount;
	/**
	 * remaincount and giftbagcount are set independently; nothing keeps remaincount at or below
	 * giftbagcount, or at or above 0.
	 */
	private int remaincount;
	/**
	 * Its codes go up to 7, past the 0 to 5 listed for GiftBagEntity.status, so code shared
	 * between the two classes must also handle 6 and 7.
	 */
	private int status;// 0:未登录;1:未领取;2:已领取;3:已领完;4:未开始;5:已结束;6:已兑完;7:已消费完
	/**
	 * All window and event times are kept as unparsed strings. Deciding whether the current time
	 * falls between a begin and an end date is left to callers, and a null date is stored as null.
	 */
	private String getbegindate;
	private String getenddate;
	private String exchangebegindate;
	private String exchangeenddate;
	private String getdate;
	private String exchangedate;
	private String usemethod;
	private int gameid;
	private String gamelogo;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setGifttype(int gifttype) {
		this.gifttype = gifttype;
	}

	public int getGifttype() {
		return gifttype;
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

	public void setGiftbagcount(int giftbagcount) {
		this.giftbagcount = giftbagcount;
	}

	public int getGiftbagcount() {
		return giftbagcount;
	}

	public void setRemaincount(int remaincount) {
		this.remaincount = remaincount;
	}

	public int getRemaincount() {
		return remaincount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setGetbegindate(String getbegindate) {
		this.getbegindate = getbegindate;
	}

	public String getGetbegindate() {
		return getbegindate;
	}

	public void setGetenddate(String getenddate) {
		this.getenddate = getenddate;
	}

	public String getGetenddate() {
		return getenddate;
	}

	public void setExchangebegindate(String exchangebegindate) {
		this.exchangebegindate = exchangebegindate;
	}

	public String getExchangebegindate() {
		return exchangebegindate;
	}

	public void setExchangeenddate(String exchangeenddate) {
		this.exchangeenddate = exchangeenddate;
	}

	public String getExchangeenddate() {
		return exchangeenddate;
	}

	public String getGetdate() {
		return getdate;
	}

	public void setGetdate(String getdate) {
		this.getdate = getdate;
	}

	public String getExchangedate() {
		return exchangedate;
	}

	public void setExchangedate(String exchangedate) {
		this.exchangedate = exchangedate;
	}

	public void setUsemethod(String usemethod) {
		this.usemethod = usemethod;
	}

	public String getUsemethod() {
		return usemethod;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public int getGameid() {
		return gameid;
	}

	public void setGamelogo(String gamelogo) {
		this.gamelogo = gamelogo;
	}

	public String getGamelogo() {
		return gamelogo;
	}
}
