/*
 * Holds one of the user's own posted comments together with a summary of the item it was posted
 * on: the item's kind, id, title, logo and content, plus the comment text, its creation date and a
 * game score. It is a plain getter/setter bean with no logic, so each value is whatever the parser
 * or caller last assigned.
 */
package com.weltano.yfl.entity;

/**
 * 我的吐槽
 */
public class MyTucaoEntity extends Entity {

	private int type;// 1:游戏 2:资讯 3:专辑 4:圈子
	/**
	 * Id of the linked item; which kind of item it points to is given by type.
	 */
	private int linkid;
	private String linktitle;
	private String linklogo;
	private String linkcontent;
	private String content;
	private String createdate;
	/**
	 * Stored as a float, so fractional scores are kept.
	 */
	private float gamescore;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setLinkid(int linkid) {
		this.linkid = linkid;
	}

	public int getLinkid() {
		return linkid;
	}

	public void setLinktitle(String linktitle) {
		this.linktitle = linktitle;
	}

	public String getLinktitle() {
		return linktitle;
	}

	public void setLinklogo(String linklogo) {
		this.linklogo = linklogo;
	}

	public String getLinklogo() {
		return linklogo;
	}

	public void setLinkcontent(String linkcontent) {
		this.linkcontent = linkcontent;
	}

	public String getLinkcontent() {
		return linkcontent;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setGamescore(float gamescore) {
		this.gamescore = gamescore;
	}

	public float getGamescore() {
		return gamescore;
	}
}
