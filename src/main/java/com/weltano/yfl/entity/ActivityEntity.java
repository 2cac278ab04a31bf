/*
 * Plain holder for an activity's editable fields plus the linked game id; values are set and read
 * as given, with no checks.
 */
package com.weltano.yfl.entity;

/**
 * 编辑活动时读取的活动信息
 */
public class ActivityEntity extends Entity {

	private String title;
	private String content;
	/**
	 * The begin and end dates stay strings, and no parsing or ordering check happens here.
	 */
	private String begindate;
	private String enddate;
	private String logo;// 关联游戏LOGO
	private int gameid;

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

	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}

	public String getBegindate() {
		return begindate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	public void setGameid(int gameid) {
		this.gameid = gameid;
	}

	public int getGameid() {
		return gameid;
	}
}
