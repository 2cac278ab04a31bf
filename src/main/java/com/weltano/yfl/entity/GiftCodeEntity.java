/*
 * Holds one gift code the user owns: title, description, the exchange window and validity date as
 * strings, the code itself, and the linked game's id and logo. Each method stores or returns one
 * field with no checks.
 */
package com.weltano.yfl.entity;

public class GiftCodeEntity extends Entity {
	private String title;
	private String content;
	private String exchangebegindate;
	private String exchangeenddate;
	private String validitydate;
	/**
	 * The code is returned exactly as it was set, so any formatting or masking for display is left
	 * to callers.
	 */
	private String activecode;
	private int gameid;
	private String gamelogo;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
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

	public String getValiditydate() {
		return validitydate;
	}

	public void setValiditydate(String validitydate) {
		this.validitydate = validitydate;
	}

	public void setActivecode(String activecode) {
		this.activecode = activecode;
	}

	public String getActivecode() {
		return activecode;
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
}
