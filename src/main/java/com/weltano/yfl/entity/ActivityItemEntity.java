/*
 * Adds a type, a pin flag, a banner and a comment count to ActivityManagementEntity; the coded
 * values are stored as plain ints and are not checked here.
 */
package com.weltano.yfl.entity;

/**
 * 活动、公告列表项
 */
public class ActivityItemEntity extends ActivityManagementEntity {

	private int type;// 5:官方
	private int istop;// 1:置顶
	private String banner;
	private int commentcount;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setIstop(int istop) {
		this.istop = istop;
	}

	public int getIstop() {
		return istop;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getBanner() {
		return banner;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public int getCommentcount() {
		return commentcount;
	}
}
