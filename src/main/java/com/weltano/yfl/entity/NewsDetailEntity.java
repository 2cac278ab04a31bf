/*
 * Carries the full detail of one news article: title, banner image address, author, source,
 * creation date, the HTML body in note, and a game id. It is a plain bean with no logic; the HTML
 * in note is kept exactly as assigned, and rendering it is left to the caller.
 */
package com.weltano.yfl.entity;

/**
 * 资讯详情
 */
public class NewsDetailEntity extends Entity {

	private String title;
	private String bannerurl;
	private String head;
	private String modifyby;// 作者
	private String source;
	private String createdate;
	private String note;// 正文(HTML)
	/**
	 * Primitive int, so it reads 0 when the response carried no game id.
	 */
	private int gameid;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setBannerurl(String bannerurl) {
		this.bannerurl = bannerurl;
	}

	public String getBannerurl() {
		return bannerurl;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getHead() {
		return head;
	}

	public void setModifyby(String modifyby) {
		this.modifyby = modifyby;
	}

	public String getModifyby() {
		return modifyby;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public int getGameid() {
		return gameid;
	}
}
